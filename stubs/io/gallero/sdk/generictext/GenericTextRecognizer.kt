// Stand-in for the scanner SDK core: the text line recognizer, its settings and frame handler; there is no OCR engine here, so no text is ever read.
package io.gallero.sdk.generictext

import android.graphics.Bitmap
import android.graphics.RectF
import io.gallero.sdk.SdkLicenseError
import io.gallero.sdk.camera.FrameHandler
import io.gallero.sdk.camera.FrameHandlerResult
import io.gallero.sdk.camera.RecognizerFrameHandler
import io.gallero.sdk.entity.Language
import io.gallero.sdk.ui.camera.IGalleroCameraView
import java.io.Serializable

enum class TextFilterStrategy : Serializable { Document, LcdDotMatrixDisplay, LicensePlateClassic, LicensePlateML }

/** wordBoxes: where characters were read, in frame coordinates. */
class GenericTextRecognitionResult(val rawText: String, val validationSuccessful: Boolean, val wordBoxes: List<RectF>) : Serializable

class GenericTextRecognizer {

    fun interface GenericTextValidationCallback : Serializable {
        fun validate(text: String): Boolean
    }

    fun interface CleanRecognitionResultCallback : Serializable {
        fun process(rawText: String): String
    }

    var matchSubstringForPattern = false
    var allowedSymbols: Set<Char> = emptySet()
    var textFilterStrategy = TextFilterStrategy.Document
    private var pattern = ""
    private var validationCallback: GenericTextValidationCallback? = null
    private var cleaner: CleanRecognitionResultCallback? = null
    private var minimumNumberOfRequiredFramesWithEqualRecognitionResult = 2
    private var maximumNumberOfAccumulatedFrames = 3
    private var supportedLanguages = setOf(Language.ENG, Language.DEU)
    private var ocrResolutionLimit = 0

    /** pattern: ? stands for any character, # for a digit; empty accepts any text. */
    fun setValidator(pattern: String, validationCallback: GenericTextValidationCallback?) {
        this.pattern = pattern
        this.validationCallback = validationCallback
    }

    fun setCleaner(cleaner: CleanRecognitionResultCallback?) {
        this.cleaner = cleaner
    }

    fun setMinimumNumberOfRequiredFramesWithEqualRecognitionResult(count: Int) {
        minimumNumberOfRequiredFramesWithEqualRecognitionResult = count
    }

    fun setMaximumNumberOfAccumulatedFrames(count: Int) {
        maximumNumberOfAccumulatedFrames = count
    }

    fun setSupportedLanguages(languages: Set<Language>) {
        supportedLanguages = languages
    }

    fun setOcrResolutionLimit(limit: Int) {
        ocrResolutionLimit = limit
    }

    fun recognize(image: Bitmap): GenericTextRecognitionResult {
        val raw = readText(image)
        val text = cleaner?.process(raw) ?: raw
        return GenericTextRecognitionResult(text, text.isNotEmpty() && matches(text) && validationCallback?.validate(text) != false, emptyList())
    }

    private fun matches(text: String): Boolean {
        if (pattern.isEmpty()) return true
        val regex = Regex(pattern.map { c -> when (c) { '?' -> "."; '#' -> "\\d"; else -> Regex.escape(c.toString()) } }.joinToString(""))
        return if (matchSubstringForPattern) regex.containsMatchIn(text) else regex.matches(text)
    }

    private fun readText(image: Bitmap): String = ""
}

class GenericTextRecognizerFrameHandler private constructor(cameraView: IGalleroCameraView, private val recognizer: GenericTextRecognizer) :
    RecognizerFrameHandler<GenericTextRecognitionResult, GenericTextRecognizerFrameHandler.ResultHandler>(cameraView.context, { h, r -> h.handle(r) }) {

    interface ResultHandler {
        fun handle(result: FrameHandlerResult<GenericTextRecognitionResult, SdkLicenseError>): Boolean
    }

    override fun recognize(frame: FrameHandler.Frame) = recognizer.recognize(frame.image)

    companion object {
        @JvmStatic
        fun attach(cameraView: IGalleroCameraView, recognizer: GenericTextRecognizer): GenericTextRecognizerFrameHandler =
            GenericTextRecognizerFrameHandler(cameraView, recognizer).also { cameraView.addFrameHandler(it) }
    }
}
