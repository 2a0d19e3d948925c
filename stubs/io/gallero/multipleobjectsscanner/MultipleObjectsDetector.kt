// Stand-in for the scanner SDK core: finds documents in an image for licensed use (this stand-in finds at most one: the outline the contour detector sees, if its aspect ratio is in range).
package io.gallero.multipleobjectsscanner

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PointF
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.core.contourdetector.ContourDetector
import io.gallero.sdk.core.contourdetector.DetectionResult
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min

class MultipleObjectsDetector(private val context: Context) {

    /** Aspect ratios are long side to short side. */
    data class Params(val minimumAspectRatio: Double = 1.0, val maximumAspectRatio: Double = 4.0)

    var params = Params()

    /** Outlines of the objects found, relative to the image size; null without a valid licence. */
    fun detectOnBitmap(image: Bitmap): List<List<PointF>>? {
        if (!GalleroSDK(context).licenseInfo.isValid) return null
        val detector = ContourDetector()
        val result = detector.detect(image)
        val polygon = detector.polygonF
        if (result == null || result == DetectionResult.ERROR_NOTHING_DETECTED || polygon == null) return emptyList()
        val width = hypot((polygon[1].x - polygon[0].x) * image.width, (polygon[1].y - polygon[0].y) * image.height)
        val height = hypot((polygon[3].x - polygon[0].x) * image.width, (polygon[3].y - polygon[0].y) * image.height)
        val ratio = max(width, height) / max(1f, min(width, height))
        return if (ratio in params.minimumAspectRatio..params.maximumAspectRatio) listOf(polygon) else emptyList()
    }
}
