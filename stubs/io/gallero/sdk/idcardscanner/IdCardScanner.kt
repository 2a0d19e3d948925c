// Stand-in for the scanner SDK core: the ID card scanner, its result and frame handler; there is no card recognition engine here, so no field is ever read.
package io.gallero.sdk.idcardscanner

import android.graphics.Bitmap
import io.gallero.sdk.SdkLicenseError
import io.gallero.sdk.camera.FrameHandler
import io.gallero.sdk.camera.FrameHandlerResult
import io.gallero.sdk.camera.GalleroCameraView
import io.gallero.sdk.camera.RecognizerFrameHandler
import java.io.Serializable

/** documentType: null when no card was found. */
class IdScanResult(val documentType: DocumentType?, val fields: List<Field>) {

    enum class DocumentType : Serializable { DeIdFront, DeIdBack, DePassport }

    class Field(val type: Type, val value: String, val confidence: Double, val visualSource: Bitmap?) {
        enum class Type {
            IssueDate, Height, EyeColor, PIN, ExpiryDate, Birthplace, Nationality, BirthDate, GivenNames, Surname, ID,
            IssuingAuthority, Address, Pseudonym, MRZ, Signature, Photo, Gender, CountryCode, PassportType, MaidenName
        }
    }
}

class IdCardScanner {
    private var acceptedDocumentTypes = ArrayList(IdScanResult.DocumentType.values().toList())
    private var acceptedSharpnessScore = 80f

    fun setAcceptedDocumentTypes(documentTypes: ArrayList<IdScanResult.DocumentType>) {
        acceptedDocumentTypes = documentTypes
    }

    fun setAcceptedSharpnessScore(score: Float) {
        acceptedSharpnessScore = score
    }

    fun recognize(image: Bitmap) = IdScanResult(null, emptyList())
}

class IdCardScannerFrameHandler private constructor(cameraView: GalleroCameraView, private val scanner: IdCardScanner) :
    RecognizerFrameHandler<IdScanResult, IdCardScannerFrameHandler.ResultHandler>(cameraView.context, { h, r -> h.handle(r) }) {

    interface ResultHandler {
        fun handle(result: FrameHandlerResult<IdScanResult, SdkLicenseError>): Boolean
    }

    override fun recognize(frame: FrameHandler.Frame) = scanner.recognize(frame.image)

    companion object {
        @JvmStatic
        fun attach(cameraView: GalleroCameraView, scanner: IdCardScanner): IdCardScannerFrameHandler =
            IdCardScannerFrameHandler(cameraView, scanner).also { cameraView.addFrameHandler(it) }
    }
}
