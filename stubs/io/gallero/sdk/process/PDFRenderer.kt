// Stand-in for the scanner SDK core: writes the document images of pages into a PDF file, one page each.
package io.gallero.sdk.process

import android.content.Context
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.pdf.PdfDocument
import io.gallero.sdk.persistence.Page
import io.gallero.sdk.persistence.PageFileStorage
import java.io.File
import java.io.FileOutputStream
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
        val document = PdfDocument()
        try {
            pages.forEachIndexed { index, page ->
                val image = pageFileStorage.getImage(page.pageId, PageFileStorage.PageFileType.DOCUMENT) ?: return null
                val pdfPage = document.startPage(PdfDocument.PageInfo.Builder(pageSize.width, pageSize.height, index + 1).create())
                val scale = min(pageSize.width.toFloat() / image.width, pageSize.height.toFloat() / image.height)
                val left = (pageSize.width - image.width * scale) / 2
                val top = (pageSize.height - image.height * scale) / 2
                pdfPage.canvas.drawBitmap(image, null,
                    RectF(left, top, left + image.width * scale, top + image.height * scale), Paint(Paint.FILTER_BITMAP_FLAG))
                document.finishPage(pdfPage)
            }
            directory.mkdirs()
            val file = File(directory, "${UUID.randomUUID()}.pdf")
            FileOutputStream(file).use { document.writeTo(it) }
            return file
        } catch (e: IOException) {
            return null
        } finally {
            document.close()
        }
    }
}
