package io.gallero.sdk.ui.view.genericdocument

import io.gallero.genericdocument.entity.GenericDocument
import io.gallero.sdk.genericdocument.GenericDocumentRecognitionResult
import io.gallero.sdk.genericdocument.GenericDocumentRecognizer
import io.reactivex.Flowable
import io.reactivex.processors.BehaviorProcessor

/** How far the scan of a document's sides has come. */
enum class DocumentRecognitionStep { NOT_READY, INITIAL, FRONT_DONE, BACK_DONE, ALL_DONE }

/** The documents recognized so far, by type, with the step reached and the fields' average confidence. */
data class DocumentRecognitionState(
    val step: DocumentRecognitionStep,
    val documents: Map<String, GenericDocument>,
    val averageConfidence: Double
)

/**
 * One scan with the generic document recognizer, shared by the camera and the field list: the
 * documents recognized (the latest of each type), and whether scanning is ready or paused.
 */
class GenericDocumentScanningSession(val recognizer: GenericDocumentRecognizer) {

    private val documents = LinkedHashMap<String, GenericDocument>()
    private val recognitionResults = BehaviorProcessor.create<DocumentRecognitionState>()
    private val scanReady = BehaviorProcessor.createDefault(false)
    private val scanningPaused = BehaviorProcessor.createDefault(false)

    val allDocuments: List<GenericDocument>
        get() = documents.values.toList()

    fun pushNewDocumentRecognitionResult(result: GenericDocumentRecognitionResult) {
        val document = result.document ?: return
        documents[document.type.normalizedName] = document
        publish()
    }

    fun observeDocumentRecognitionResults(): Flowable<DocumentRecognitionState> = recognitionResults

    fun pushScanReadyState(ready: Boolean) = scanReady.onNext(ready)

    fun observeScanReadyState(): Flowable<Boolean> = scanReady

    fun pushScanningPausedState(paused: Boolean) = scanningPaused.onNext(paused)

    fun observeScanningPausedState(): Flowable<Boolean> = scanningPaused

    fun clear() {
        documents.clear()
        publish()
    }

    private fun publish() {
        val front = documents.keys.any { it.endsWith("Front") }
        val back = documents.keys.any { it.endsWith("Back") }
        val step = when {
            documents.isEmpty() -> DocumentRecognitionStep.INITIAL
            front && !back -> DocumentRecognitionStep.FRONT_DONE
            back && !front -> DocumentRecognitionStep.BACK_DONE
            else -> DocumentRecognitionStep.ALL_DONE
        }
        val confidences = documents.values.flatMap { fieldsOf(it) }.mapNotNull { it.value?.confidence }
        recognitionResults.onNext(DocumentRecognitionState(step, LinkedHashMap(documents), confidences.average().takeIf { !it.isNaN() } ?: 0.0))
    }

    private fun fieldsOf(document: GenericDocument): List<io.gallero.genericdocument.entity.Field> =
        document.fields + document.children.flatMap { fieldsOf(it) }
}
