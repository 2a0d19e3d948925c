/*
 * Draws the detected document outline over the camera preview and traces the auto-snapping
 * progress along it. Detector results arrive through the result handler and progress through the
 * StateListener callback. Each posts its change to the view's thread before invalidating, so those
 * fields are written where onDraw reads them. The style setters change one value and redraw
 * through update. onDraw scales the polygon to the view, fills and strokes it in the OK or normal
 * colours, then overdraws the finished share of its perimeter.
 */
package io.gallero.sdk.ui.camera

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.CornerPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.PointF
import android.util.AttributeSet
import android.view.View
import io.gallero.sdk.SdkLicenseError
import io.gallero.sdk.camera.FrameHandlerResult
import io.gallero.sdk.contourdetector.ContourDetectorFrameHandler
import io.gallero.sdk.contourdetector.DocumentAutoSnappingController
import io.gallero.sdk.core.contourdetector.DetectionResult

/**
 * Draws the document outline found in the camera preview, and the auto-snapping progress along it.
 */
class DocumentPolygonView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs), DocumentAutoSnappingController.StateListener {

    /**
     * Points are fractions of the view's width and height, since onDraw multiplies them by those.
     * A list of fewer than four points draws nothing.
     */
    private var polygon: List<PointF> = emptyList()
    /**
     * True when the last detection result was OK; selects the OK fill and stroke colours.
     */
    private var ok = false
    /**
     * Share of the perimeter to trace, taken as a fraction of its length by onDraw. At 0 or below,
     * no progress path is drawn.
     */
    private var progress = 0f
    private var strokeColor = Color.WHITE
    private var strokeColorOK = Color.GREEN
    private var strokeWidth = 3 * resources.displayMetrics.density
    private var cornerRadius = 0f
    private var fillColor = Color.TRANSPARENT
    private var fillColorOK = Color.TRANSPARENT
    private var progressColor = Color.WHITE
    private var progressLineWidth = 3 * resources.displayMetrics.density
    private var progressEnabled = true
    private var drawShadows = false
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    val contourDetectorResultHandler = object : ContourDetectorFrameHandler.ResultHandler {
        override fun handle(result: FrameHandlerResult<ContourDetectorFrameHandler.DetectedFrame, SdkLicenseError>): Boolean {
            // Failure results are ignored, so the last polygon stays on screen.
            if (result is FrameHandlerResult.Success) {
                post {
                    polygon = result.value.polygon
                    ok = result.value.detectionResult == DetectionResult.OK
                    invalidate()
                }
            }
            return false
        }
    }

    override fun onAutoSnappingProgress(progress: Float) {
        post {
            this.progress = progress
            invalidate()
        }
    }

    fun setStrokeColor(color: Int) = update { strokeColor = color }

    fun setStrokeColorOK(color: Int) = update { strokeColorOK = color }

    fun setStrokeWidth(width: Int) = update { strokeWidth = width.toFloat() }

    fun setCornerRadius(radius: Int) = update { cornerRadius = radius.toFloat() }

    fun setFillColor(color: Int) = update { fillColor = color }

    fun setFillColorOK(color: Int) = update { fillColorOK = color }

    fun setProgressColor(color: Int) = update { progressColor = color }

    fun setProgressLineWidth(width: Int) = update { progressLineWidth = width.toFloat() }

    fun setProgressEnabled(enabled: Boolean) = update { progressEnabled = enabled }

    fun setDrawShadows(drawShadows: Boolean) = update { this.drawShadows = drawShadows }

    private fun update(change: () -> Unit) {
        change()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        if (polygon.size < 4) return
        val path = Path()
        polygon.forEachIndexed { i, point ->
            if (i == 0) path.moveTo(point.x * width, point.y * height) else path.lineTo(point.x * width, point.y * height)
        }
        path.close()
        // CornerPathEffect rounds the corners of the fill, the stroke and the progress path alike.
        // A radius of 0 clears any effect the shared paint kept from an earlier draw.
        paint.pathEffect = if (cornerRadius > 0) CornerPathEffect(cornerRadius) else null
        paint.style = Paint.Style.FILL
        paint.color = if (ok) fillColorOK else fillColor
        // The shared paint may still carry the stroke's shadow from the previous frame, so the
        // fill clears it.
        paint.clearShadowLayer()
        canvas.drawPath(path, paint)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = strokeWidth
        paint.color = if (ok) strokeColorOK else strokeColor
        // The shadow blur equals the stroke width and has no offset, so it surrounds the outline
        // evenly. It stays set for the progress path drawn next.
        if (drawShadows) paint.setShadowLayer(strokeWidth, 0f, 0f, Color.BLACK)
        canvas.drawPath(path, paint)
        if (progressEnabled && progress > 0) {
            val measure = PathMeasure(path, true)
            val done = Path()
            // Example: a 1000 px perimeter at progress 0.25 copies the first 250 px of the outline
            // into done, starting at the first polygon point.
            measure.getSegment(0f, measure.length * progress, done, true)
            paint.strokeWidth = progressLineWidth
            paint.color = progressColor
            canvas.drawPath(done, paint)
        }
    }
}
