/*
 * Wraps a document polygon view that fills this layout and passes each styling property on to it.
 * Each workflow frame result is repacked as a contour-detector frame, made of the detection result
 * and the polygon, so the outline is drawn the way the polygon view draws it for document frames.
 * Scanner reads are not passed on.
 */
package io.gallero.sdk.ui.view.workflow

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.FrameLayout
import io.gallero.sdk.SdkLicenseError
import io.gallero.sdk.camera.FrameHandlerResult
import io.gallero.sdk.contourdetector.ContourDetectorFrameHandler
import io.gallero.sdk.ui.camera.DocumentPolygonView
import io.gallero.sdk.ui.view.workflow.camera.WorkflowFrameHandler

/**
 * Outlines the document of free workflow steps, drawn by the document scanner's polygon view.
 */
class WorkflowPolygonView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {

    /**
     * Added in the initializer with both dimensions matching the parent, so it is the only child
     * and covers the whole layout.
     */
    private val polygonView = DocumentPolygonView(context).also { addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)) }

    /**
     * Each setter stores the value and pushes it to the polygon view at once. The initial values
     * here don't run the setters, so the polygon view keeps its own defaults until a property is
     * assigned.
     */
    var strokeColor = Color.WHITE
        set(value) { field = value; polygonView.setStrokeColor(value) }
    var strokeColorOK = Color.GREEN
        set(value) { field = value; polygonView.setStrokeColorOK(value) }
    var strokeWidth = 0
        set(value) { field = value; polygonView.setStrokeWidth(value) }
    var cornerRadius = 0
        set(value) { field = value; polygonView.setCornerRadius(value) }
    var fillColor = Color.TRANSPARENT
        set(value) { field = value; polygonView.setFillColor(value) }
    var fillColorOK = Color.TRANSPARENT
        set(value) { field = value; polygonView.setFillColorOK(value) }
    var drawShadows = false
        set(value) { field = value; polygonView.setDrawShadows(value) }
    var isAutoSnapProgressEnabled = true
        set(value) { field = value; polygonView.setProgressEnabled(value) }
    var autoSnappingProgressStrokeColor = Color.WHITE
        set(value) { field = value; polygonView.setProgressColor(value) }
    var autoSnappingProgressStrokeWidth = 0
        set(value) { field = value; polygonView.setProgressLineWidth(value) }

    val workflowResultHandler = object : WorkflowFrameHandler.ResultHandler {
        override fun handle(result: FrameHandlerResult<WorkflowFrameHandler.DetectedFrameData, SdkLicenseError>): Boolean {
            // Licence failures are not forwarded, so the polygon view gets no update for those
            // frames.
            if (result is FrameHandlerResult.Success) polygonView.contourDetectorResultHandler.handle(FrameHandlerResult.Success(
                ContourDetectorFrameHandler.DetectedFrame(result.value.detectionResult, result.value.polygon)))
            return false
        }
    }
}
