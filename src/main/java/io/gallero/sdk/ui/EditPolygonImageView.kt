/*
 * Every draw and touch maps the stored relative corners through imageRect: the drawable's bounds
 * after the image matrix, shifted by padding. Because of this, the polygon follows the image when
 * the view resizes. A touch down grabs the nearest corner within the touch radius, moves keep that
 * corner clamped inside the image, and lifting the finger reports a copy of the finished polygon.
 * Each edge's colour is chosen by testing both of its ends against the detected lines.
 */
package io.gallero.sdk.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatImageView
import io.gallero.sdk.core.contourdetector.Line2D
import io.gallero.sdk.util.PolygonHelper
import kotlin.math.abs
import kotlin.math.hypot

/**
 * Shows a page image with a four-corner polygon whose corners can be dragged. Corners are relative
 * to the image (0..1); an edge lying on a detected line is drawn in the "on line" colour.
 */
class EditPolygonImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {

    var polygon: List<PointF> = PolygonHelper.getFullPolygon()
        set(value) {
            // Every point is copied, so later drags change this view's own list and not the
            // caller's. An empty list falls back to the full polygon.
            field = value.ifEmpty { PolygonHelper.getFullPolygon() }.map { PointF(it.x, it.y) }
            invalidate()
        }
    var horizontalLines: List<Line2D> = emptyList()
        set(value) { field = value; invalidate() }
    var verticalLines: List<Line2D> = emptyList()
        set(value) { field = value; invalidate() }

    /** Told the final polygon when a corner is let go. */
    var onPolygonChanged: ((List<PointF>) -> Unit)? = null

    /** Told where (in view coordinates) a corner is being dragged, and null when it is let go. */
    var onCornerMoved: ((PointF?) -> Unit)? = null

    private var edgeColor = Color.WHITE
    private var anchorPointsColor = Color.WHITE
    private var edgeColorOnLine = Color.GREEN
    /**
     * Density-scaled: on a 3x screen the default edge is 6px wide and the corner circles, at four
     * times the edge width, have a 24px radius. setEdgeWidth takes raw pixels.
     */
    private var edgeWidth = 2 * resources.displayMetrics.density
    /**
     * Grab radius in pixels, for example 96px on a 3x screen. It is fixed at construction.
     */
    private val touchRadius = 32 * resources.displayMetrics.density
    /**
     * Index of the corner being dragged, or -1 when no corner is held. onTouchEvent's return value
     * follows it.
     */
    private var draggedCorner = -1
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    init {
        scaleType = ScaleType.FIT_CENTER
    }

    fun setEdgeColor(color: Int) {
        edgeColor = color
        invalidate()
    }

    fun setAnchorPointsColor(color: Int) {
        anchorPointsColor = color
        invalidate()
    }

    fun setEdgeColorOnLine(color: Int) {
        edgeColorOnLine = color
        invalidate()
    }

    fun setEdgeWidth(width: Int) {
        edgeWidth = width.toFloat()
        invalidate()
    }

    private fun imageRect(): RectF? {
        // Returns null when there is no drawable, so drawing the polygon and touch handling both
        // do nothing.
        val image = drawable ?: return null
        val rect = RectF(0f, 0f, image.intrinsicWidth.toFloat(), image.intrinsicHeight.toFloat())
        // mapRect applies the FIT_CENTER scale and offset. For example, a 1000x500 image in a
        // 500x500 content area becomes 500x250 with its top at 125. Padding is added because the
        // image matrix works inside the content area.
        imageMatrix.mapRect(rect)
        rect.offset(paddingLeft.toFloat(), paddingTop.toFloat())
        return rect
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val rect = imageRect() ?: return
        // For example, with that rect and no padding, a corner at (0.5, 0.5) lands at (250, 250).
        val corners = polygon.map { PointF(rect.left + it.x * rect.width(), rect.top + it.y * rect.height()) }
        paint.strokeWidth = edgeWidth
        for (i in corners.indices) {
            // The modulo closes the shape by joining the last corner back to the first.
            val next = (i + 1) % corners.size
            // The test uses the relative corners, so the lines and the tolerance are compared in
            // the image's 0..1 space.
            paint.color = if (onDetectedLine(polygon[i], polygon[next])) edgeColorOnLine else edgeColor
            canvas.drawLine(corners[i].x, corners[i].y, corners[next].x, corners[next].y, paint)
        }
        paint.color = anchorPointsColor
        corners.forEach { canvas.drawCircle(it.x, it.y, edgeWidth * 4, paint) }
    }

    /**
     * An edge counts as on a line only when both of its ends lie within the tolerance of the same
     * line, horizontal or vertical.
     */
    private fun onDetectedLine(a: PointF, b: PointF) = (horizontalLines + verticalLines).any { line ->
        distanceToLine(a, line) < LINE_TOLERANCE && distanceToLine(b, line) < LINE_TOLERANCE
    }

    private fun distanceToLine(p: PointF, line: Line2D): Float {
        val length = hypot(line.end.x - line.start.x, line.end.y - line.start.y)
        // A line whose two ends coincide is treated as a point, which avoids dividing by zero.
        if (length == 0f) return hypot(p.x - line.start.x, p.y - line.start.y)
        // Cross product divided by length gives the distance to the infinite line through both
        // ends, so points past the segment's ends can still match. For example, the line
        // (0,0)-(1,0) and the point (0.5,0.01) give 0.01, which is under 0.02.
        return abs((line.end.x - line.start.x) * (line.start.y - p.y) - (line.start.x - p.x) * (line.end.y - line.start.y)) / length
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // With no drawable every touch is refused, so this view receives nothing more of that
        // gesture.
        val rect = imageRect() ?: return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Picks the corner whose mapped position is nearest the finger, then keeps it only
                // if it lies within touchRadius. Otherwise the index becomes -1 and the gesture is
                // not taken.
                draggedCorner = polygon.indices.minByOrNull {
                    hypot(rect.left + polygon[it].x * rect.width() - event.x, rect.top + polygon[it].y * rect.height() - event.y)
                }?.takeIf {
                    hypot(rect.left + polygon[it].x * rect.width() - event.x, rect.top + polygon[it].y * rect.height() - event.y) < touchRadius
                } ?: -1
                return draggedCorner >= 0
            }
            MotionEvent.ACTION_MOVE -> if (draggedCorner >= 0) {
                // The corner is changed in place: the finger position is converted back to
                // relative units and clamped. For example, x=600 in a rect spanning 0..500 gives
                // 1.2, which is pinned to 1.
                polygon[draggedCorner].set(((event.x - rect.left) / rect.width()).coerceIn(0f, 1f),
                    ((event.y - rect.top) / rect.height()).coerceIn(0f, 1f))
                invalidate()
                // Reports the raw finger position, which is not clamped to the image.
                onCornerMoved?.invoke(PointF(event.x, event.y))
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (draggedCorner >= 0) {
                draggedCorner = -1
                onCornerMoved?.invoke(null)
                // A copy is sent, so listeners can keep it while later drags change the view's own
                // points.
                onPolygonChanged?.invoke(polygon.map { PointF(it.x, it.y) })
            }
        }
        // Returns true throughout a drag so the view keeps receiving the gesture. After up or
        // cancel the index is -1 and the result is false.
        return draggedCorner >= 0
    }

    companion object {
        /**
         * Measured in relative image units, so 0.02 is two percent of the image's width or height.
         */
        private const val LINE_TOLERANCE = 0.02f
    }
}
