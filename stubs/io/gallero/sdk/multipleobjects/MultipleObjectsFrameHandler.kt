// Stand-in for the scanner SDK core: outlines the objects found on camera frames for licensed use; without a licence every frame reports a licence failure.
package io.gallero.sdk.multipleobjects

import android.graphics.PointF
import io.gallero.multipleobjectsscanner.MultipleObjectsDetector
import io.gallero.sdk.SdkLicenseError
import io.gallero.sdk.camera.FrameHandler
import io.gallero.sdk.camera.FrameHandlerResult
import io.gallero.sdk.camera.GalleroCameraView
import java.util.concurrent.CopyOnWriteArrayList

class MultipleObjectsFrameHandler private constructor(private val detector: MultipleObjectsDetector) : FrameHandler {

    interface ResultHandler {
        fun handle(result: FrameHandlerResult<List<List<PointF>>, SdkLicenseError>): Boolean
    }

    private val resultHandlers = CopyOnWriteArrayList<ResultHandler>()
    var isEnabled = true

    fun addResultHandler(handler: ResultHandler) {
        resultHandlers.add(handler)
    }

    override fun handleFrame(previewFrame: FrameHandler.Frame): Boolean {
        val polygons = detector.detectOnBitmap(previewFrame.image)
        if (polygons != null && !isEnabled) return false
        val result: FrameHandlerResult<List<List<PointF>>, SdkLicenseError> =
            if (polygons == null) FrameHandlerResult.Failure(SdkLicenseError("licence invalid")) else FrameHandlerResult.Success(polygons)
        resultHandlers.forEach { it.handle(result) }
        return false
    }

    companion object {
        @JvmStatic
        fun attach(cameraView: GalleroCameraView, detector: MultipleObjectsDetector): MultipleObjectsFrameHandler? =
            MultipleObjectsFrameHandler(detector).also { cameraView.addFrameHandler(it) }
    }
}
