// Stand-in for the scanner SDK core: the generic document recognizer, its result and frame handler; there is no document recognition engine here, so no document is ever recognized.
package io.gallero.sdk.genericdocument

import android.graphics.Bitmap
import io.gallero.genericdocument.entity.GenericDocument
import io.gallero.genericdocument.entity.RootDocumentType
import io.gallero.sdk.SdkLicenseError
import io.gallero.sdk.camera.FrameHandler
import io.gallero.sdk.camera.FrameHandlerResult
import io.gallero.sdk.camera.GalleroCameraView
import io.gallero.sdk.camera.RecognizerFrameHandler

class GenericDocumentRecognitionResult(val status: RecognitionStatus, val document: GenericDocument?) {
    enum class RecognitionStatus { Success, ErrorNothingFound, ErrorTooBlurry }
}

class GenericDocumentRecognizer {
    var acceptedSharpnessScore = 80f
    var acceptedDocumentTypes: List<RootDocumentType> = RootDocumentType.values().toList()

    fun recognize(image: Bitmap) = GenericDocumentRecognitionResult(GenericDocumentRecognitionResult.RecognitionStatus.ErrorNothingFound, null)
}

class GenericDocumentRecognizerFrameHandler private constructor(cameraView: GalleroCameraView, private val recognizer: GenericDocumentRecognizer) :
    RecognizerFrameHandler<GenericDocumentRecognitionResult, GenericDocumentRecognizerFrameHandler.ResultHandler>(cameraView.context, { h, r -> h.handle(r) }) {

    interface ResultHandler {
        fun handle(result: FrameHandlerResult<GenericDocumentRecognitionResult, SdkLicenseError>): Boolean
    }

    override fun recognize(frame: FrameHandler.Frame) = recognizer.recognize(frame.image)

    companion object {
        @JvmStatic
        fun attach(cameraView: GalleroCameraView, recognizer: GenericDocumentRecognizer): GenericDocumentRecognizerFrameHandler =
            GenericDocumentRecognizerFrameHandler(cameraView, recognizer).also { cameraView.addFrameHandler(it) }
    }
}
