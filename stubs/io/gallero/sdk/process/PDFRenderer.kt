// Stand-in for the scanner SDK core: writes the document images of pages into a PDF 1.4 file, one page each (JPEG images).
package io.gallero.sdk.process

import android.content.Context
import android.graphics.Bitmap
import io.gallero.sdk.persistence.Page
import io.gallero.sdk.persistence.PageFileStorage
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.util.UUID
import kotlin.math.min

enum class PDFPageSize(val width: Int, val height: Int) {
    FIXED_A4(595, 842)
}

class PDFRenderer(context: Context, private val pageFileStorage: PageFileStorage) {

    private val directory = File(context.filesDir, "gallero_pdfs")

    /** Returns null when there is no page, a page image is missing or the file can't be written. */
    fun renderDocumentFromPages(pages: List<Page>, pageSize: PDFPageSize): File? {
        if (pages.isEmpty()) return null
        val images = pages.map { pageFileStorage.getImage(it.pageId, PageFileStorage.PageFileType.DOCUMENT) ?: return null }
        return try {
            directory.mkdirs()
            File(directory, "${UUID.randomUUID()}.pdf").also { it.writeBytes(writePdf(images, pageSize)) }
        } catch (e: IOException) {
            null
        }
    }

    /** Objects: 1 catalog, 2 page tree, then per page: page, content stream, image. */
    private fun writePdf(images: List<Bitmap>, size: PDFPageSize): ByteArray {
        val out = ByteArrayOutputStream()
        val offsets = mutableListOf<Int>()
        fun ascii(text: String) = out.write(text.toByteArray(Charsets.ISO_8859_1))
        fun obj(body: String, stream: ByteArray? = null) {
            offsets += out.size()
            ascii("${offsets.size} 0 obj\n$body\n")
            if (stream != null) {
                ascii("stream\n"); out.write(stream); ascii("\nendstream\n")
            }
            ascii("endobj\n")
        }
        ascii("%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n")
        val kids = images.indices.joinToString(" ") { "${3 + it * 3} 0 R" }
        obj("<< /Type /Catalog /Pages 2 0 R >>")
        obj("<< /Type /Pages /Kids [$kids] /Count ${images.size} >>")
        images.forEachIndexed { index, image ->
            val first = 3 + index * 3
            val scale = min(size.width.toFloat() / image.width, size.height.toFloat() / image.height)
            val w = image.width * scale
            val h = image.height * scale
            val content = "q %.2f 0 0 %.2f %.2f %.2f cm /Im0 Do Q".format(java.util.Locale.US,
                w, h, (size.width - w) / 2, (size.height - h) / 2).toByteArray(Charsets.ISO_8859_1)
            val jpeg = ByteArrayOutputStream().also { image.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
            obj("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 ${size.width} ${size.height}] " +
                "/Resources << /XObject << /Im0 ${first + 2} 0 R >> >> /Contents ${first + 1} 0 R >>")
            obj("<< /Length ${content.size} >>", content)
            obj("<< /Type /XObject /Subtype /Image /Width ${image.width} /Height ${image.height} " +
                "/ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /DCTDecode /Length ${jpeg.size} >>", jpeg)
        }
        val xref = out.size()
        ascii("xref\n0 ${offsets.size + 1}\n0000000000 65535 f \n")
        offsets.forEach { ascii("%010d 00000 n \n".format(it)) }
        ascii("trailer\n<< /Size ${offsets.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        return out.toByteArray()
    }
}
