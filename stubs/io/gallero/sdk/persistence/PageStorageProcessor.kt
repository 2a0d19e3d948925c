// Stand-in for the scanner SDK core: finishes stored pages (limits the document image size).
package io.gallero.sdk.persistence

import android.graphics.Bitmap
import java.io.Serializable
import kotlin.math.min
import kotlin.math.roundToInt

class PageStorageProcessor(private val pageFileStorage: PageFileStorage) {

    class Configuration(val documentImageSizeLimit: Size?) {
        class Size(val width: Int, val height: Int) : Serializable
    }

    fun process(page: Page, configuration: Configuration): Page {
        val limit = configuration.documentImageSizeLimit ?: return page
        val image = pageFileStorage.getImage(page.pageId, PageFileStorage.PageFileType.DOCUMENT) ?: return page
        val scale = min(limit.width.toFloat() / image.width, limit.height.toFloat() / image.height)
        if (scale < 1f) {
            pageFileStorage.write(page.pageId, PageFileStorage.PageFileType.DOCUMENT, Bitmap.createScaledBitmap(image,
                (image.width * scale).roundToInt().coerceAtLeast(1), (image.height * scale).roundToInt().coerceAtLeast(1), true))
        }
        return page
    }
}
