/*
 * Holds the current step and its scanner, set through setWorkflowStep, and builds one result per
 * frame that every registered result handler receives in turn. While disabled, or before a step
 * and a contour detector exist, a valid-licence frame is dropped without notifying anyone. The
 * handler list is copy-on-write, so handlers can be added or removed while a frame is being
 * delivered.
 */
package io.gallero.sdk.ui.view.workflow.camera

import android.content.Context
import android.graphics.PointF
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.SdkLicenseError
import io.gallero.sdk.camera.FrameHandler
import io.gallero.sdk.camera.FrameHandlerResult
import io.gallero.sdk.camera.GalleroCameraView
import io.gallero.sdk.core.contourdetector.DetectionResult
import io.gallero.sdk.ui.entity.workflow.WorkflowScanner
import io.gallero.sdk.ui.entity.workflow.WorkflowScannersFactory
import io.gallero.sdk.ui.entity.workflow.WorkflowStep
import io.gallero.sdk.ui.entity.workflow.WorkflowStepResult
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Runs the current workflow step on camera frames: outlines the document and, where the step has a
 * scanner, reads the frame with it. Without a valid licence every frame reports a licence failure,
 * also while the handler is disabled.
 */
class WorkflowFrameHandler private constructor(private val context: Context) : FrameHandler {

    interface ResultHandler {
        fun handle(result: FrameHandlerResult<DetectedFrameData, SdkLicenseError>): Boolean
    }

    /** Equal when step result and detection result are; the outline is left out. */
    data class DetectedFrameData(val workflowStepResult: WorkflowStepResult?, val detectionResult: DetectionResult) {
        /**
         * Not a constructor parameter, so copy() and toString() also leave it out, and a copy
         * starts with an empty list.
         */
        var polygon: List<PointF> = emptyList()
            internal set
    }

    private val resultHandlers = CopyOnWriteArrayList<ResultHandler>()
    private var enabled = true
    private var scannersFactory: WorkflowScannersFactory? = null
    private var workflowStep: WorkflowStep? = null
    private var scanner: WorkflowScanner? = null

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    fun addResultHandler(handler: ResultHandler) {
        resultHandlers.add(handler)
    }

    fun removeResultHandler(handler: ResultHandler) {
        resultHandlers.remove(handler)
    }

    fun setWorkflowScannersFactory(factory: WorkflowScannersFactory) {
        scannersFactory = factory
    }

    /**
     * The factory must be set before the step, or the step gets no scanner. Each call creates a
     * new scanner, even for the same step.
     */
    fun setWorkflowStep(step: WorkflowStep) {
        workflowStep = step
        scanner = scannersFactory?.createScanner(step)
    }

    override fun handleFrame(previewFrame: FrameHandler.Frame): Boolean {
        val result: FrameHandlerResult<DetectedFrameData, SdkLicenseError> =
            if (!GalleroSDK(context).licenseInfo.isValid) FrameHandlerResult.Failure(SdkLicenseError("licence invalid"))
            else {
                val step = workflowStep
                val detector = scannersFactory?.contourDetector
                // Returning here skips the handlers entirely, unlike a licence failure, which
                // reaches them.
                if (!enabled || step == null || detector == null) return false
                // A null detection is reported as nothing detected.
                val detection = detector.detect(previewFrame.image) ?: DetectionResult.ERROR_NOTHING_DETECTED
                // The step's scanner reads every frame, and steps without one get a null read.
                // Frame results never carry a captured page.
                FrameHandlerResult.Success(DetectedFrameData(WorkflowStepResult(step, null, scanner?.scan(previewFrame.image)), detection)
                    .apply { polygon = detector.polygonF ?: emptyList() })
            }
        resultHandlers.forEach { it.handle(result) }
        return false
    }

    companion object {
        @JvmStatic
        fun attach(cameraView: GalleroCameraView): WorkflowFrameHandler =
            WorkflowFrameHandler(cameraView.context).also { cameraView.addFrameHandler(it) }
    }
}
