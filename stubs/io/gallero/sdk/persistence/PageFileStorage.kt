// Stand-in for the scanner SDK core: page images (original, document) and their previews as files under the app's files dir.
package io.gallero.sdk.persistence

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import java.io.File
import java.io.FileOutputStream
import java.util.UUID
import kotlin.math.max
import kotlin.math.roundToInt

class PageFileStorage(context: Context, private val settings: PageStorageSettings) {

    enum class PageFileType { DOCUMENT, ORIGINAL }

    private val root = File(context.filesDir, "gallero_pages")

    /** Stores the image as the original and, until a polygon is applied, as the document of a new page. */
    fun add(image: Bitmap): String {
        val pageId = UUID.randomUUID().toString()
        write(pageId, PageFileType.ORIGINAL, image)
        write(pageId, PageFileType.DOCUMENT, image)
        return pageId
    }

    fun getPreviewImageURI(pageId: String, type: PageFileType): Uri = Uri.fromFile(previewFile(pageId, type))

    fun getPreviewImage(pageId: String, type: PageFileType): Bitmap =
        decode(previewFile(pageId, type)) ?: throw IllegalStateException("no preview of page $pageId")

    internal fun getImage(pageId: String, type: PageFileType): Bitmap? = decode(imageFile(pageId, type))

    private fun decode(file: File): Bitmap? =
        if (file.exists()) file.readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) } else null

    internal fun write(pageId: String, type: PageFileType, image: Bitmap) {
        File(root, pageId).mkdirs()
        compress(image, imageFile(pageId, type))
        val scale = settings.previewTargetMax.toFloat() / max(image.width, image.height)
        compress(
            if (scale >= 1f) image
            else Bitmap.createScaledBitmap(image, (image.width * scale).roundToInt().coerceAtLeast(1),
                (image.height * scale).roundToInt().coerceAtLeast(1), true),
            previewFile(pageId, type)
        )
    }

    internal fun remove(pageId: String) = File(root, pageId).deleteRecursively()

    private fun compress(image: Bitmap, file: File) {
        FileOutputStream(file).use { image.compress(settings.imageFormat.compressFormat, settings.imageQuality, it) }
    }

    private fun imageFile(pageId: String, type: PageFileType) =
        File(File(root, pageId), "${type.name.lowercase()}.${settings.imageFormat.extension}")

    private fun previewFile(pageId: String, type: PageFileType) =
        File(File(root, pageId), "${type.name.lowercase()}_preview.${settings.imageFormat.extension}")
}
