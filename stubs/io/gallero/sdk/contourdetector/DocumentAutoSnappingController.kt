// Stand-in for the scanner SDK core: takes a picture once a document has been detected steadily (licensed use only).
package io.gallero.sdk.contourdetector

import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.camera.FrameHandler
import io.gallero.sdk.camera.GalleroCameraView
import io.gallero.sdk.core.contourdetector.ContourDetector
import io.gallero.sdk.core.contourdetector.DetectionResult
import kotlin.math.roundToInt

class DocumentAutoSnappingController private constructor(
    private val cameraView: GalleroCameraView,
    private val detector: ContourDetector
) : FrameHandler {

    /** Told how far the snap has come, from 0 (nothing steady) to 1 (picture taken). */
    interface StateListener {
        fun onAutoSnappingProgress(progress: Float)
    }

    private var stateListener: StateListener? = null
    private var enabled = true
    private var ignoreBadAspectRatio = false
    private var sensitivity = 0.66f
    private var steadyFrames = 0

    fun setStateListener(listener: StateListener) {
        stateListener = listener
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
        steadyFrames = 0
    }

    fun setIgnoreBadAspectRatio(ignore: Boolean) {
        ignoreBadAspectRatio = ignore
    }

    /** 0..1: the higher, the fewer steady frames are needed before the picture is taken. */
    fun setSensitivity(sensitivity: Float) {
        this.sensitivity = sensitivity.coerceIn(0f, 1f)
    }

    override fun handleFrame(previewFrame: FrameHandler.Frame): Boolean {
        if (!enabled || !GalleroSDK(cameraView.context).licenseInfo.isValid) return false
        val result = detector.detect(previewFrame.image)
        val ok = result == DetectionResult.OK || (ignoreBadAspectRatio && result == DetectionResult.OK_BUT_BAD_ASPECT_RATIO)
        steadyFrames = if (ok) steadyFrames + 1 else 0
        val needed = ((1 - sensitivity) * MAX_STEADY_FRAMES).roundToInt().coerceAtLeast(1)
        stateListener?.onAutoSnappingProgress(steadyFrames.coerceAtMost(needed) / needed.toFloat())
        if (steadyFrames >= needed) {
            setEnabled(false)
            cameraView.takePicture(false)
        }
        return false
    }

    companion object {
        private const val MAX_STEADY_FRAMES = 15

        @JvmStatic
        fun attach(cameraView: GalleroCameraView, detector: ContourDetector): DocumentAutoSnappingController =
            DocumentAutoSnappingController(cameraView, detector).also { cameraView.addFrameHandler(it) }
    }
}
