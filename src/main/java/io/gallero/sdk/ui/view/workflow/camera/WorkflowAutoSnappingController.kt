/*
 * Counts consecutive frames whose detection is acceptable and takes one picture once the count
 * reaches a threshold set by sensitivity. attach registers the controller with a frame handler.
 * After a snap it disables itself, so setEnabled(true) must be called before it can snap again.
 */
package io.gallero.sdk.ui.view.workflow.camera

import io.gallero.sdk.SdkLicenseError
import io.gallero.sdk.camera.FrameHandlerResult
import io.gallero.sdk.camera.GalleroCameraView
import io.gallero.sdk.core.contourdetector.DetectionResult
import kotlin.math.roundToInt

/**
 * Takes a picture once the workflow frame handler has seen the document steadily.
 */
class WorkflowAutoSnappingController private constructor(private val cameraView: GalleroCameraView) :
    WorkflowFrameHandler.ResultHandler {

    private var enabled = true
    private var ignoreBadAspectRatio = false
    private var sensitivity = 0.66f
    /**
     * Reset by setEnabled and by every frame with an unacceptable detection. Licence failures and
     * frames while disabled leave it unchanged.
     */
    private var steadyFrames = 0

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
        steadyFrames = 0
    }

    fun setIgnoreBadAspectRatio(ignore: Boolean) {
        ignoreBadAspectRatio = ignore
    }

    /** 0..1: the higher, the fewer steady frames are needed before the picture is taken. */
    fun setSensitivity(sensitivity: Float) {
        // Out-of-range values are clamped, so 1.5 acts as 1.
        this.sensitivity = sensitivity.coerceIn(0f, 1f)
    }

    override fun handle(result: FrameHandlerResult<WorkflowFrameHandler.DetectedFrameData, SdkLicenseError>): Boolean {
        if (!enabled || result !is FrameHandlerResult.Success) return false
        val detection = result.value.detectionResult
        val ok = detection == DetectionResult.OK || (ignoreBadAspectRatio && detection == DetectionResult.OK_BUT_BAD_ASPECT_RATIO)
        steadyFrames = if (ok) steadyFrames + 1 else 0
        // Threshold examples: sensitivity 0.66 gives 0.34 × 15 = 5.1, rounded to 5 frames.
        // Sensitivity 1 gives 0, raised to 1, so the first acceptable frame snaps. Sensitivity 0
        // needs 15.
        if (steadyFrames >= ((1 - sensitivity) * MAX_STEADY_FRAMES).roundToInt().coerceAtLeast(1)) {
            // Disabling first resets the count and blocks further snaps while the picture is
            // taken.
            setEnabled(false)
            cameraView.takePicture(false)
        }
        return false
    }

    companion object {
        private const val MAX_STEADY_FRAMES = 15

        @JvmStatic
        fun attach(cameraView: GalleroCameraView, frameHandler: WorkflowFrameHandler): WorkflowAutoSnappingController =
            WorkflowAutoSnappingController(cameraView).also { frameHandler.addResultHandler(it) }
    }
}
