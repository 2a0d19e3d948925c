/*
 * Fills the finder rectangle with a translucent tint while the latest frame carries a scanner
 * read. The result handler only compares that read with found and posts a change, so found is
 * written and drawn on the view's own thread.
 */
package io.gallero.sdk.ui.view.workflow

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import androidx.core.graphics.ColorUtils
import io.gallero.sdk.SdkLicenseError
import io.gallero.sdk.camera.FrameHandlerResult
import io.gallero.sdk.ui.camera.FinderOverlayView
import io.gallero.sdk.ui.view.workflow.camera.WorkflowFrameHandler

/**
 * Finder of workflow steps that keep an aspect ratio; the window lights up while the step's scanner
 * reads something in the frame.
 */
class WorkflowFinderOverlayView(context: Context, attrs: AttributeSet) : FinderOverlayView(context, attrs) {

    private var found = false
    private val paint = Paint()

    val workflowResultHandler = object : WorkflowFrameHandler.ResultHandler {
        override fun handle(result: FrameHandlerResult<WorkflowFrameHandler.DetectedFrameData, SdkLicenseError>): Boolean {
            // A licence failure, or a frame with no step result or no read, counts as nothing
            // found.
            val read = result is FrameHandlerResult.Success && result.value.workflowStepResult?.scanResult != null
            // Posting only on a change keeps a stream of identical frames from queuing redraws.
            if (read != found) post {
                found = read
                invalidate()
            }
            return false
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Nothing extra is drawn until the base class has a finder rectangle.
        val finder = finderRect ?: return
        if (found) {
            // Stroke colour at alpha 0x40 out of 0xFF, about a quarter opacity.
            paint.color = ColorUtils.setAlphaComponent(strokeColor, 0x40)
            canvas.drawRect(finder, paint)
        }
    }
}
