// Stand-in for the scanner SDK core: detects the document on a stored page and writes its cropped document image.
package io.gallero.sdk.docprocessing

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import io.gallero.sdk.core.contourdetector.ContourDetector
import io.gallero.sdk.core.contourdetector.DetectionResult
import io.gallero.sdk.entity.RotationType
import io.gallero.sdk.persistence.Page
import io.gallero.sdk.persistence.PageFileStorage
import io.gallero.sdk.persistence.PageFileStorage.PageFileType
import io.gallero.sdk.util.PolygonHelper
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.roundToInt

class PageProcessor(private val pageFileStorage: PageFileStorage) {

    fun detectDocument(page: Page): Page {
        val original = pageFileStorage.getImage(page.pageId, PageFileType.ORIGINAL) ?: return page
        val detector = ContourDetector()
        val result = detector.detect(original) ?: DetectionResult.ERROR_NOTHING_DETECTED
        val polygon = detector.polygonF ?: emptyList()
        return cropAndRotate(page.copy(result = result), RotationType.ROTATION_0, polygon)
    }

    /** Writes the page's document image: the original cut to the polygon (the whole image if empty), then rotated. */
    fun cropAndRotate(page: Page, rotation: RotationType, polygon: List<PointF>): Page {
        val original = pageFileStorage.getImage(page.pageId, PageFileType.ORIGINAL) ?: return page
        val quad = polygon.ifEmpty { PolygonHelper.getFullPolygon() }.map { PointF(it.x * original.width, it.y * original.height) }
        val width = max(1, ((hypot(quad[1].x - quad[0].x, quad[1].y - quad[0].y) + hypot(quad[2].x - quad[3].x, quad[2].y - quad[3].y)) / 2).roundToInt())
        val height = max(1, ((hypot(quad[3].x - quad[0].x, quad[3].y - quad[0].y) + hypot(quad[2].x - quad[1].x, quad[2].y - quad[1].y)) / 2).roundToInt())
        val transform = Matrix()
        transform.setPolyToPoly(quad.flatMap { listOf(it.x, it.y) }.toFloatArray(), 0,
            floatArrayOf(0f, 0f, width.toFloat(), 0f, width.toFloat(), height.toFloat(), 0f, height.toFloat()), 0, 4)
        var document = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        Canvas(document).drawBitmap(original, transform, Paint(Paint.FILTER_BITMAP_FLAG))
        if (rotation != RotationType.ROTATION_0) {
            val rotate = Matrix().apply { postRotate(rotation.degrees.toFloat()) }
            document = Bitmap.createBitmap(document, 0, 0, width, height, rotate, true)
        }
        pageFileStorage.write(page.pageId, PageFileType.DOCUMENT, document)
        return page.copy(polygon = polygon)
    }
}
