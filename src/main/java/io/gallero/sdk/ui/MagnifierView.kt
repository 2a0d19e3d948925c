/*
 * Draws a round loupe that shows an ImageView's bitmap at twice its size, centred on a touched
 * point. show maps that point from view coordinates back to bitmap pixels and keeps it in focus.
 * onDraw then clips to a circle and shifts and scales the canvas so the focus lands at the loupe's
 * centre. Last, it adds a white ring and crosshair on top.
 */
package io.gallero.sdk.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import kotlin.math.min

/**
 * A round loupe showing the image around the point being dragged, enlarged.
 */
class MagnifierView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private var source: Bitmap? = null
    private val focus = PointF()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

    init {
        visibility = INVISIBLE
    }

    /** point: where in imageView's coordinates to look; null hides the loupe. */
    fun show(imageView: ImageView, point: PointF?) {
        // Only a BitmapDrawable yields a bitmap; any other drawable leaves source null, so the
        // loupe is hidden.
        source = (imageView.drawable as? BitmapDrawable)?.bitmap
        if (point == null || source == null) {
            visibility = INVISIBLE
            return
        }
        val inverse = Matrix()
        // The image matrix maps bitmap pixels into the view's content area, so its inverse takes
        // the touch back to bitmap pixels. Padding is subtracted first because that content area
        // starts inside the padding.
        imageView.imageMatrix.invert(inverse)
        val mapped = floatArrayOf(point.x - imageView.paddingLeft, point.y - imageView.paddingTop)
        inverse.mapPoints(mapped)
        focus.set(mapped[0], mapped[1])
        visibility = VISIBLE
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val image = source ?: return
        val radius = min(width, height) / 2f
        canvas.save()
        canvas.clipPath(Path().apply { addCircle(width / 2f, height / 2f, radius, Path.Direction.CW) })
        // Example: a 200 px loupe with focus (50, 40) translates by (100 - 100, 100 - 80) = (0,
        // 20). After the 2x scale, bitmap pixel (50, 40) lands at the centre (100, 100).
        canvas.translate(width / 2f - focus.x * ZOOM, height / 2f - focus.y * ZOOM)
        canvas.scale(ZOOM, ZOOM)
        canvas.drawBitmap(image, 0f, 0f, paint)
        canvas.restore()
        paint.style = Paint.Style.STROKE
        paint.color = Color.WHITE
        // The stroke is 2 dp in pixels. The ring is inset by that width so it stays within the
        // view bounds.
        paint.strokeWidth = 2 * resources.displayMetrics.density
        canvas.drawCircle(width / 2f, height / 2f, radius - paint.strokeWidth, paint)
        // Each crosshair arm reaches a quarter of the radius either way from the centre.
        canvas.drawLine(width / 2f - radius / 4, height / 2f, width / 2f + radius / 4, height / 2f, paint)
        canvas.drawLine(width / 2f, height / 2f - radius / 4, width / 2f, height / 2f + radius / 4, paint)
        paint.style = Paint.Style.FILL
    }

    companion object {
        private const val ZOOM = 2f
    }
}
