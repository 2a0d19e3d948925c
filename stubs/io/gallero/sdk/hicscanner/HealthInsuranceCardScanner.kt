// Stand-in for the scanner SDK core: the health insurance card scanner and its frame handler; there is no card recognition engine here, so no card is ever detected.
package io.gallero.sdk.hicscanner

import android.graphics.Bitmap
import io.gallero.hicscanner.HealthInsuranceCardValidationType
import io.gallero.hicscanner.model.HealthInsuranceCardRecognitionResult
import io.gallero.hicscanner.model.HealthInsuranceCardRecognitionResult.RecognitionStatus
import io.gallero.sdk.SdkLicenseError
import io.gallero.sdk.camera.FrameHandler
import io.gallero.sdk.camera.FrameHandlerResult
import io.gallero.sdk.camera.GalleroCameraView
import io.gallero.sdk.camera.RecognizerFrameHandler

class HealthInsuranceCardScanner {
    var validationType = HealthInsuranceCardValidationType.ALL

    fun recognize(image: Bitmap) = HealthInsuranceCardRecognitionResult(RecognitionStatus.FAILED_DETECTION)
}

class HealthInsuranceCardScannerFrameHandler private constructor(cameraView: GalleroCameraView, private val scanner: HealthInsuranceCardScanner) :
    RecognizerFrameHandler<HealthInsuranceCardRecognitionResult, HealthInsuranceCardScannerFrameHandler.ResultHandler>(cameraView.context, { h, r -> h.handle(r) }) {

    interface ResultHandler {
        fun handle(result: FrameHandlerResult<HealthInsuranceCardRecognitionResult, SdkLicenseError>): Boolean
    }

    override fun recognize(frame: FrameHandler.Frame) = scanner.recognize(frame.image)

    companion object {
        @JvmStatic
        fun attach(cameraView: GalleroCameraView, scanner: HealthInsuranceCardScanner): HealthInsuranceCardScannerFrameHandler =
            HealthInsuranceCardScannerFrameHandler(cameraView, scanner).also { cameraView.addFrameHandler(it) }
    }
}
