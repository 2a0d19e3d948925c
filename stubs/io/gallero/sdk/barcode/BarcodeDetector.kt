// Stand-in for the scanner SDK core: the barcode detector and its frame handler; there is no barcode decoding engine here, so no code is ever read.
package io.gallero.sdk.barcode

import android.graphics.Bitmap
import io.gallero.sdk.SdkLicenseError
import io.gallero.sdk.barcode.entity.BarcodeItem
import io.gallero.sdk.camera.FrameHandler
import io.gallero.sdk.camera.FrameHandlerResult
import io.gallero.sdk.camera.GalleroCameraView
import io.gallero.sdk.camera.RecognizerFrameHandler

class BarcodeDetector {
    fun detect(image: Bitmap): List<BarcodeItem> = emptyList()
}

class BarcodeDetectorFrameHandler private constructor(cameraView: GalleroCameraView, private val detector: BarcodeDetector) :
    RecognizerFrameHandler<List<BarcodeItem>, BarcodeDetectorFrameHandler.ResultHandler>(cameraView.context, { h, r -> h.handle(r) }) {

    interface ResultHandler {
        fun handle(result: FrameHandlerResult<List<BarcodeItem>, SdkLicenseError>): Boolean
    }

    override fun recognize(frame: FrameHandler.Frame) = detector.detect(frame.image)

    companion object {
        @JvmStatic
        fun attach(cameraView: GalleroCameraView, detector: BarcodeDetector): BarcodeDetectorFrameHandler =
            BarcodeDetectorFrameHandler(cameraView, detector).also { cameraView.addFrameHandler(it) }
    }
}
