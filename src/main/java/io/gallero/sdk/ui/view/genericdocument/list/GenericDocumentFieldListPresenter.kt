/*
 * Keeps the view's state in step with a document scanning session and turns the view's clicks into
 * calls on that session. `resume` registers this presenter as the view's listener and creates a
 * default state only if there is none yet. It then subscribes to recognition results and to the
 * scan-ready signal. Each pushes values into that state's processors. `pause` drops those
 * subscriptions, so every `resume` should be matched by a `pause` to avoid duplicate subscribers.
 * Submitting stores every scanned document in the result repository and navigates with the
 * returned wrappers.
 */
package io.gallero.sdk.ui.view.genericdocument.list

import io.reactivex.disposables.CompositeDisposable
import io.gallero.genericdocument.entity.GenericDocument
import io.gallero.sdk.ui.result.ResultRepository
import io.gallero.sdk.ui.result.ResultWrapper
import io.gallero.sdk.ui.utils.CrossViewStatePresenter
import io.gallero.sdk.ui.utils.navigator.Navigator
import io.gallero.sdk.ui.view.genericdocument.DocumentRecognitionState
import io.gallero.sdk.ui.view.genericdocument.DocumentRecognitionStep
import io.gallero.sdk.ui.view.genericdocument.GenericDocumentScanningSession
import io.gallero.sdk.ui.view.genericdocument.list.IGenericDocumentFieldListView.Listener
import io.gallero.sdk.ui.view.genericdocument.list.IGenericDocumentFieldListView.State
import io.gallero.sdk.util.log.LoggerProvider

import javax.inject.Inject
import javax.inject.Named

class GenericDocumentFieldListPresenter @Inject constructor(
    private val navigator: Navigator,
    private val scanningSession: GenericDocumentScanningSession,
    @Named("GenericDocument") private val resultRepository: ResultRepository<Any>
) : CrossViewStatePresenter<State, IGenericDocumentFieldListView>(),
    Listener {

    private var savePhotoImageAllowed = false
    private var saveSignatureImageAllowed = false

    data class DocumentScanningFinished(val resultDocumentIds: List<ResultWrapper<GenericDocument>>)

    private val subscriptions = CompositeDisposable()

    override fun resume(view: IGenericDocumentFieldListView) {
        super.resume(view)
        view.setListener(this)

        /**
         * The state is kept across views, so a later resume keeps the documents and step already
         * shown instead of resetting them.
         */
        if (state == null) {
            updateState(State.DEFAULT)
        }

        scanningSession.observeDocumentRecognitionResults().subscribe(
            this::processRecognitionResult,
            LoggerProvider.getLogger()::logException
        ).let { subscriptions.add(it) }

        scanningSession.observeScanReadyState().subscribe(
            this::processScanningState,
            LoggerProvider.getLogger()::logException
        ).let { subscriptions.add(it) }
    }

    private fun processScanningState(started: Boolean) {
        state?.apply {
            // Only the move from NOT_READY to INITIAL is driven here: a ready signal after
            // recognition has advanced changes nothing, and a false signal never moves the step
            // back.
            if (scanningStep.value == DocumentRecognitionStep.NOT_READY && started) {
                scanningStep.onNext(DocumentRecognitionStep.INITIAL)
            }
        }
    }

    private fun processRecognitionResult(newItem: DocumentRecognitionState) {
        state?.apply {
            averageConfidence.onNext(newItem.averageConfidence)
            scanningStep.onNext(newItem.step)
            // The list follows the iteration order of the session's documents map.
            documents.onNext(newItem.documents.values.toList())
        }
    }

    override fun pause() {
        super.pause()
        // `clear` disposes the current subscriptions but leaves the container usable, so the next
        // resume can add new ones.
        subscriptions.clear()
    }

    override fun submitButtonClick() {
        // Every document is added before navigation, and the wrappers keep the order of
        // `allDocuments`.
        val results = scanningSession.allDocuments.map {
            resultRepository.addResult(it) as ResultWrapper<GenericDocument>
        }
        // Without a state the repository additions have still happened, but no navigation follows.
        state?.let {
            navigator.navigate(DocumentScanningFinished(results))
        }
    }

    override fun clearClick() {
        scanningSession.clear()
    }

    /**
     * Scanning is paused while a document's details are open and resumed when they close.
     */
    override fun detailsOpened() {
        scanningSession.pushScanningPausedState(true)
    }

    override fun detailsClosed() {
        scanningSession.pushScanningPausedState(false)
    }

    fun setSavePhotoImageAllowed(allowed: Boolean) {
        savePhotoImageAllowed = allowed
    }

    fun setSaveSignatureImageAllowed(allowed: Boolean) {
        saveSignatureImageAllowed = allowed
    }
}
