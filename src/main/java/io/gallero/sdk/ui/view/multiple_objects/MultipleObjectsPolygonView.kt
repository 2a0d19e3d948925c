/*
 * Draws the objects found in camera frames as outlines over the preview. The frame handler posts
 * each successful result to the UI thread, swaps in the new polygons and redraws. onDraw scales
 * their points to the view and fills, then strokes, each one with a single shared Paint.
 */
package io.gallero.sdk.ui.view.multiple_objects

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.util.AttributeSet
import android.view.View
import io.gallero.sdk.SdkLicenseError
import io.gallero.sdk.camera.FrameHandlerResult
import io.gallero.sdk.multipleobjects.MultipleObjectsFrameHandler

/**
 * Outlines the objects the multiple objects detector finds in the camera preview.
 */
class MultipleObjectsPolygonView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    var strokeColor = Color.WHITE
        set(value) { field = value; invalidate() }
    /**
     * Three density-independent pixels converted to pixels, e.g. 6 at density 2.0.
     */
    var strokeWidth = (3 * resources.displayMetrics.density).toInt()
        set(value) { field = value; invalidate() }
    var fillColor = Color.TRANSPARENT
        set(value) { field = value; invalidate() }

    private var polygons: List<List<PointF>> = emptyList()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    val multipleObjectDetectorHandler = object : MultipleObjectsFrameHandler.ResultHandler {
        override fun handle(result: FrameHandlerResult<List<List<PointF>>, SdkLicenseError>): Boolean {
            // Only successes replace the outlines; an error result keeps the last ones on screen.
            // post moves the swap to the UI thread, where onDraw reads polygons.
            if (result is FrameHandlerResult.Success) post {
                polygons = result.value
                invalidate()
            }
            return false
        }
    }

    override fun onDraw(canvas: Canvas) {
        // Only four-point shapes are drawn. Points are scaled by the view size, so (0.5, 0.25) on
        // a 1080×1920 view lands at (540, 480).
        polygons.filter { it.size == 4 }.forEach { polygon ->
            val path = Path()
            polygon.forEachIndexed { i, p -> if (i == 0) path.moveTo(p.x * width, p.y * height) else path.lineTo(p.x * width, p.y * height) }
            path.close()
            paint.style = Paint.Style.FILL
            paint.color = fillColor
            canvas.drawPath(path, paint)
            // The outline is drawn after the fill so it stays on top.
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = strokeWidth.toFloat()
            paint.color = strokeColor
            canvas.drawPath(path, paint)
        }
    }
}
