/*
 * Overlay that draws the boxes passed to updateCharacters, given in camera frame coordinates, as
 * filled rectangles mapped onto the view. Frame width, height and orientation must be set before
 * anything shows; their setters do not redraw, only setColor and updateCharacters do.
 */
package io.gallero.sdk.ui.view.generictext

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.graphics.ColorUtils

/**
 * Highlights the characters the recognizer read, mapped from camera frame to view coordinates.
 */
class WordboxPreviewView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = ColorUtils.setAlphaComponent(Color.YELLOW, 0x60) }
    private var boxes: List<RectF> = emptyList()
    private var frameWidth = 0
    private var frameHeight = 0
    private var frameOrientation = 0

    fun setColor(color: Int) {
        paint.color = color
        invalidate()
    }

    fun setFrameWidth(width: Int) {
        frameWidth = width
    }

    fun setFrameHeight(height: Int) {
        frameHeight = height
    }

    fun setFrameOrientation(orientation: Int) {
        frameOrientation = orientation
    }

    fun updateCharacters(wordBoxes: List<RectF>) {
        boxes = wordBoxes
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // Nothing is drawn until both frame sizes are set, which also keeps the scale below from
        // dividing by zero.
        if (frameWidth == 0 || frameHeight == 0) return
        val turned = frameOrientation % 180 != 0
        val matrix = Matrix().apply {
            postRotate(frameOrientation.toFloat(), frameWidth / 2f, frameHeight / 2f)
            // Example: a 1280x720 frame at 90 degrees, rotated about (640, 360), spans x 280..1000
            // and y -280..1000; translating by (-280, 280) moves it to 0..720 by 0..1280, and a
            // 360x640 view then scales both axes by 0.5.
            if (turned) postTranslate((frameHeight - frameWidth) / 2f, (frameWidth - frameHeight) / 2f)
            postScale(width.toFloat() / (if (turned) frameHeight else frameWidth), height.toFloat() / (if (turned) frameWidth else frameHeight))
        }
        boxes.forEach { canvas.drawRect(RectF(it).also { rect -> matrix.mapRect(rect) }, paint) }
    }
}
