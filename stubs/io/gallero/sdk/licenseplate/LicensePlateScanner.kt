// Stand-in for the scanner SDK core: the licence plate scanner, its settings and frame handler; there is no OCR engine here, so no plate is ever read.
package io.gallero.sdk.licenseplate

import android.graphics.Bitmap
import io.gallero.sdk.SdkLicenseError
import io.gallero.sdk.camera.FrameHandler
import io.gallero.sdk.camera.FrameHandlerResult
import io.gallero.sdk.camera.GalleroCameraView
import io.gallero.sdk.camera.RecognizerFrameHandler
import java.io.Serializable

enum class LicensePlateScanStrategy : Serializable { Classic, ML }

class LicensePlateScanResult(val validationSuccessful: Boolean, val licensePlate: String) : Serializable

class LicensePlateScanner {

    var maximumNumberOfAccumulatedFrames = 3
    var scanStrategy = LicensePlateScanStrategy.ML
    private var minimumNumberOfRequiredFramesWithEqualScanResult = 2
    private var shouldProvideCroppedImage = false
    private val recognitionQueue = ArrayDeque<String>()

    fun setShouldProvideCroppedImage(shouldProvideCroppedImage: Boolean) {
        this.shouldProvideCroppedImage = shouldProvideCroppedImage
    }

    fun setMinimumNumberOfRequiredFramesWithEqualScanResult(count: Int) {
        minimumNumberOfRequiredFramesWithEqualScanResult = count
    }

    fun cleanRecognitionQueue() = recognitionQueue.clear()

    /** A plate counts as read once enough of the last accumulated frames gave the same text. */
    fun scan(image: Bitmap): LicensePlateScanResult {
        val text = readPlate(image) ?: return LicensePlateScanResult(false, "")
        recognitionQueue.addLast(text)
        while (recognitionQueue.size > maximumNumberOfAccumulatedFrames) recognitionQueue.removeFirst()
        return LicensePlateScanResult(recognitionQueue.count { it == text } >= minimumNumberOfRequiredFramesWithEqualScanResult, text)
    }

    private fun readPlate(image: Bitmap): String? = null
}

class LicensePlateScannerFrameHandler private constructor(cameraView: GalleroCameraView, private val scanner: LicensePlateScanner) :
    RecognizerFrameHandler<LicensePlateScanResult, LicensePlateScannerFrameHandler.ResultHandler>(cameraView.context, { h, r -> h.handle(r) }) {

    interface ResultHandler {
        fun handle(result: FrameHandlerResult<LicensePlateScanResult, SdkLicenseError>): Boolean
    }

    override fun recognize(frame: FrameHandler.Frame) = scanner.scan(frame.image)

    companion object {
        @JvmStatic
        fun attach(cameraView: GalleroCameraView, scanner: LicensePlateScanner): LicensePlateScannerFrameHandler =
            LicensePlateScannerFrameHandler(cameraView, scanner).also { cameraView.addFrameHandler(it) }
    }
}
