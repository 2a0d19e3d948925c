// Stand-in for the scanner SDK core: runs document detection on camera frames for licensed use; without a licence every frame reports a licence failure.
package io.gallero.sdk.contourdetector

import android.content.Context
import android.graphics.PointF
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.SdkLicenseError
import io.gallero.sdk.camera.FrameHandler
import io.gallero.sdk.camera.FrameHandlerResult
import io.gallero.sdk.camera.GalleroCameraView
import io.gallero.sdk.core.contourdetector.ContourDetector
import io.gallero.sdk.core.contourdetector.DetectionResult
import java.util.concurrent.CopyOnWriteArrayList

class ContourDetectorFrameHandler private constructor(
    private val context: Context,
    private val detector: ContourDetector
) : FrameHandler {

    interface ResultHandler {
        fun handle(result: FrameHandlerResult<DetectedFrame, SdkLicenseError>): Boolean
    }

    class DetectedFrame(val detectionResult: DetectionResult, val polygon: List<PointF>)

    private val resultHandlers = CopyOnWriteArrayList<ResultHandler>()
    private var enabled = true

    var acceptedAngleScore: Double
        get() = detector.acceptedAngleScore
        set(value) { detector.acceptedAngleScore = value }

    var acceptedSizeScore: Double
        get() = detector.acceptedSizeScore
        set(value) { detector.acceptedSizeScore = value }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    fun addResultHandler(handler: ResultHandler) {
        resultHandlers.add(handler)
    }

    override fun handleFrame(previewFrame: FrameHandler.Frame): Boolean {
        // The licence failure is reported even while detection is switched off.
        val result: FrameHandlerResult<DetectedFrame, SdkLicenseError> =
            if (!GalleroSDK(context).licenseInfo.isValid) FrameHandlerResult.Failure(SdkLicenseError("licence invalid"))
            else if (!enabled) return false
            else {
                val detection = detector.detect(previewFrame.image) ?: DetectionResult.ERROR_NOTHING_DETECTED
                FrameHandlerResult.Success(DetectedFrame(detection, detector.polygonF ?: emptyList()))
            }
        resultHandlers.forEach { it.handle(result) }
        return false
    }

    companion object {
        @JvmStatic
        fun attach(cameraView: GalleroCameraView, detector: ContourDetector): ContourDetectorFrameHandler =
            ContourDetectorFrameHandler(cameraView.context, detector).also { cameraView.addFrameHandler(it) }
    }
}
