// Stand-in for the scanner SDK core: the MRZ scanner and its frame handler; there is no OCR engine here, so no machine readable zone is ever read.
package io.gallero.sdk.mrzscanner

import android.graphics.Bitmap
import io.gallero.mrzscanner.model.MRZRecognitionResult
import io.gallero.sdk.camera.FrameHandler
import io.gallero.sdk.camera.FrameHandlerResult
import io.gallero.sdk.camera.GalleroCameraView
import io.gallero.sdk.camera.RecognizerFrameHandler
import io.gallero.sdk.SdkLicenseError

class MRZScanner {
    fun recognize(image: Bitmap): MRZRecognitionResult = MRZRecognitionResult(false)
}

class MRZScannerFrameHandler private constructor(cameraView: GalleroCameraView, private val scanner: MRZScanner) :
    RecognizerFrameHandler<MRZRecognitionResult, MRZScannerFrameHandler.ResultHandler>(cameraView.context, { h, r -> h.handle(r) }) {

    interface ResultHandler {
        fun handle(result: FrameHandlerResult<MRZRecognitionResult, SdkLicenseError>): Boolean
    }

    override fun recognize(frame: FrameHandler.Frame) = scanner.recognize(frame.image)

    companion object {
        @JvmStatic
        fun attach(cameraView: GalleroCameraView, scanner: MRZScanner): MRZScannerFrameHandler =
            MRZScannerFrameHandler(cameraView, scanner).also { cameraView.addFrameHandler(it) }
    }
}
