// Stand-in for the scanner SDK core: finds the outline of a document (a brighter or darker quadrilateral) in an image.
package io.gallero.sdk.core.contourdetector

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PointF
import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

enum class DetectionResult {
    OK, OK_BUT_BAD_ANGLES, OK_BUT_TOO_SMALL, OK_BUT_BAD_ASPECT_RATIO, OK_OFF_CENTER,
    ERROR_NOTHING_DETECTED, ERROR_TOO_DARK, ERROR_TOO_NOISY
}

data class Line2D(val start: PointF, val end: PointF)

class ContourDetector {

    /** Corners of the last document found, relative to the image size: top left, top right, bottom right, bottom left. */
    var polygonF: List<PointF>? = null
        private set
    var horizontalLines: List<Line2D>? = null
        private set
    var verticalLines: List<Line2D>? = null
        private set

    var acceptedAngleScore = 75.0
    var acceptedSizeScore = 80.0

    fun detect(image: Bitmap): DetectionResult? {
        polygonF = null
        horizontalLines = null
        verticalLines = null
        val scale = min(1f, SAMPLE_SIZE / max(image.width, image.height).toFloat())
        val w = max(1, (image.width * scale).roundToInt())
        val h = max(1, (image.height * scale).roundToInt())
        val pixels = IntArray(w * h)
        Bitmap.createScaledBitmap(image, w, h, true).getPixels(pixels, 0, w, 0, 0, w, h)
        val luma = IntArray(pixels.size) {
            (Color.red(pixels[it]) * 299 + Color.green(pixels[it]) * 587 + Color.blue(pixels[it]) * 114) / 1000
        }
        if (luma.average() < DARK_LUMA) return DetectionResult.ERROR_TOO_DARK
        val threshold = otsuThreshold(luma)
        var border = 0
        var brightBorder = 0
        for (y in 0 until h) for (x in 0 until w) {
            if (x == 0 || y == 0 || x == w - 1 || y == h - 1) {
                border++
                if (luma[y * w + x] > threshold) brightBorder++
            }
        }
        // The background is what mostly touches the border; the document is the other side of the threshold.
        val documentIsBright = brightBorder * 2 < border
        var count = 0
        val corners = Array(4) { PointF() }
        var minSum = Int.MAX_VALUE
        var maxSum = Int.MIN_VALUE
        var minDiff = Int.MAX_VALUE
        var maxDiff = Int.MIN_VALUE
        for (y in 0 until h) for (x in 0 until w) {
            if ((luma[y * w + x] > threshold) != documentIsBright) continue
            count++
            if (x + y < minSum) { minSum = x + y; corners[0].set(x + .5f, y + .5f) }
            if (x - y > maxDiff) { maxDiff = x - y; corners[1].set(x + .5f, y + .5f) }
            if (x + y > maxSum) { maxSum = x + y; corners[2].set(x + .5f, y + .5f) }
            if (x - y < minDiff) { minDiff = x - y; corners[3].set(x + .5f, y + .5f) }
        }
        if (count < pixels.size * MIN_DOCUMENT_SHARE) return DetectionResult.ERROR_NOTHING_DETECTED
        val polygon = corners.map { PointF(it.x / w, it.y / h) }
        polygonF = polygon
        horizontalLines = listOf(Line2D(polygon[0], polygon[1]), Line2D(polygon[3], polygon[2]))
        verticalLines = listOf(Line2D(polygon[0], polygon[3]), Line2D(polygon[1], polygon[2]))

        val sides = (0..3).map { distance(corners[it], corners[(it + 1) % 4]) }
        var area = 0f
        for (i in 0..3) area += corners[i].x * corners[(i + 1) % 4].y - corners[(i + 1) % 4].x * corners[i].y
        // A document filling half of the image has the full size score.
        val sizeScore = min(100.0, abs(area) / 2.0 / pixels.size * 200)
        val angleScore = 100.0 * (1 - (0..3).maxOf { angleDeviation(corners, it) } / 90.0)
        val aspectRatio = max(sides[0] + sides[2], sides[1] + sides[3]) / max(1f, min(sides[0] + sides[2], sides[1] + sides[3]))
        return when {
            sizeScore < acceptedSizeScore -> DetectionResult.OK_BUT_TOO_SMALL
            angleScore < acceptedAngleScore -> DetectionResult.OK_BUT_BAD_ANGLES
            aspectRatio > MAX_ASPECT_RATIO -> DetectionResult.OK_BUT_BAD_ASPECT_RATIO
            hypot(polygon.sumOf { it.x.toDouble() } / 4 - .5, polygon.sumOf { it.y.toDouble() } / 4 - .5) > MAX_CENTER_OFFSET ->
                DetectionResult.OK_OFF_CENTER
            else -> DetectionResult.OK
        }
    }

    private fun distance(a: PointF, b: PointF) = hypot(a.x - b.x, a.y - b.y)

    /** How far the corner's angle is from a right angle, in degrees. */
    private fun angleDeviation(corners: Array<PointF>, i: Int): Double {
        val p = corners[i]
        val a = corners[(i + 3) % 4]
        val b = corners[(i + 1) % 4]
        val lengths = distance(a, p) * distance(b, p)
        if (lengths == 0f) return 90.0
        val cos = ((a.x - p.x) * (b.x - p.x) + (a.y - p.y) * (b.y - p.y)) / lengths
        return abs(Math.toDegrees(acos(cos.coerceIn(-1f, 1f).toDouble())) - 90)
    }

    private fun otsuThreshold(luma: IntArray): Int {
        val histogram = IntArray(256)
        luma.forEach { histogram[it]++ }
        val total = luma.size.toDouble()
        val sum = (0..255).sumOf { it.toDouble() * histogram[it] }
        var backgroundSum = 0.0
        var backgroundCount = 0.0
        var best = 0.0
        var threshold = 0
        for (t in 0..255) {
            backgroundCount += histogram[t]
            if (backgroundCount == 0.0 || backgroundCount == total) continue
            backgroundSum += t.toDouble() * histogram[t]
            val meanLow = backgroundSum / backgroundCount
            val meanHigh = (sum - backgroundSum) / (total - backgroundCount)
            val variance = backgroundCount * (total - backgroundCount) * (meanLow - meanHigh) * (meanLow - meanHigh)
            if (variance > best) {
                best = variance
                threshold = t
            }
        }
        return threshold
    }

    companion object {
        private const val SAMPLE_SIZE = 200f
        private const val DARK_LUMA = 40
        private const val MIN_DOCUMENT_SHARE = 0.05
        private const val MAX_ASPECT_RATIO = 2.0f
        /** How far the document's centre may lie from the image centre, as a share of the image. */
        private const val MAX_CENTER_OFFSET = 0.2
    }
}
