/*
 * Draws a round shutter as a ring plus a smaller filled disc. It uses one pair of colours in auto
 * mode and another in manual mode, and starts in manual mode. showAutoButton and showManualButton
 * switch the mode. Each colour setter, including the setShutterButton wrappers that go through the
 * properties, redraws the view.
 */
package io.gallero.sdk.ui.camera

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import kotlin.math.min

/**
 * Round shutter: a ring and an inner disc, coloured for auto-snapping or manual mode.
 */
class ShutterButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    var outerColorAuto = Color.WHITE
        set(value) { field = value; invalidate() }
    /**
     * White at alpha 0x66, so the default auto disc is translucent.
     */
    var innerColorAuto = 0x66FFFFFF
        set(value) { field = value; invalidate() }
    var outerColorManual = Color.WHITE
        set(value) { field = value; invalidate() }
    var innerColorManual = Color.WHITE
        set(value) { field = value; invalidate() }

    private var auto = false
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    init {
        isClickable = true
    }

    fun setShutterButtonAutoOuterColor(color: Int) { outerColorAuto = color }

    fun setShutterButtonAutoInnerColor(color: Int) { innerColorAuto = color }

    fun setShutterButtonManualOuterColor(color: Int) { outerColorManual = color }

    fun setShutterButtonManualInnerColor(color: Int) { innerColorManual = color }

    fun showAutoButton() {
        auto = true
        invalidate()
    }

    fun showManualButton() {
        auto = false
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val radius = min(width, height) / 2f
        paint.alpha = 255
        paint.style = Paint.Style.STROKE
        // Example: a 100 px view gives radius 50 and a 6 px ring drawn at radius 47, so the ring's
        // outer edge meets the view's edge. The inner disc has radius 35.
        paint.strokeWidth = radius * 0.12f
        paint.color = if (auto) outerColorAuto else outerColorManual
        canvas.drawCircle(width / 2f, height / 2f, radius - paint.strokeWidth / 2, paint)
        paint.style = Paint.Style.FILL
        paint.color = if (auto) innerColorAuto else innerColorManual
        canvas.drawCircle(width / 2f, height / 2f, radius * 0.7f, paint)
    }
}
