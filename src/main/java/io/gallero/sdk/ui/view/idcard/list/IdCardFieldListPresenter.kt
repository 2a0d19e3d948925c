/*
 * Presents the ID card field list. While resumed, it follows the shared scanning session and turns
 * each field update into the list contents and a step that picks the tip shown. On submit it saves
 * the allowed images, collects the text fields by type name and navigates with an
 * IdCardScanningFinished, which the fragment's navigator turns into the activity result. Clear
 * empties the session, and that change flows back into the list.
 */
package io.gallero.sdk.ui.view.idcard.list

import io.gallero.sdk.idcardscanner.IdScanResult
import io.gallero.sdk.idcardscanner.IdScanResult.Field.Type
import io.gallero.sdk.ui.utils.CrossViewStatePresenter
import io.gallero.sdk.ui.utils.navigator.Navigator
import io.gallero.sdk.ui.view.idcard.IdCardScanningSession
import io.gallero.sdk.ui.view.idcard.entity.IdCardImagesResult
import io.gallero.sdk.ui.view.idcard.entity.IdCardTextFieldResult
import io.gallero.sdk.ui.view.idcard.interactor.SaveIdCardImagesUseCase
import io.gallero.sdk.util.log.LoggerProvider
import io.reactivex.disposables.CompositeDisposable

/**
 * Shows what the ID card scan has read and ends it on submit: the text fields, and the photo and
 * signature images where saving them is allowed.
 */
class IdCardFieldListPresenter(
    private val navigator: Navigator,
    private val scanningSession: IdCardScanningSession,
    private val saveIdCardImagesUseCase: SaveIdCardImagesUseCase
) : CrossViewStatePresenter<IdCardFieldListView.State, IdCardFieldListView>(), IdCardFieldListView.Listener {

    data class IdCardScanningFinished(val fields: HashMap<String, IdCardTextFieldResult>, val images: IdCardImagesResult)

    var savePhotoImageAllowed = false
    var saveSignatureImageAllowed = false
    var acceptedDocumentTypes = ArrayList(IdScanResult.DocumentType.values().toList())

    private val subscriptions = CompositeDisposable()
    private val currentState = IdCardFieldListView.State()

    init {
        updateState(currentState)
    }

    override fun resume(view: IdCardFieldListView) {
        view.setListener(this)
        super.resume(view)
        subscriptions.add(scanningSession.observeFields().subscribe({ fields ->
            val scanned = scanningSession.scannedSides
            // The step comes from the sides read. Any scanned DePassport, or all accepted
            // non-passport types, gives ALL_DONE. Otherwise, DeIdFront among the scanned sides
            // gives FRONT_DONE, and any other incomplete set gives BACK_DONE.
            currentState.step.onNext(when {
                scanned.isEmpty() -> IdCardFieldListView.Step.INITIAL
                scanned.containsAll(acceptedDocumentTypes.filter { it != IdScanResult.DocumentType.DePassport }) ||
                    IdScanResult.DocumentType.DePassport in scanned -> IdCardFieldListView.Step.ALL_DONE
                IdScanResult.DocumentType.DeIdFront in scanned -> IdCardFieldListView.Step.FRONT_DONE
                else -> IdCardFieldListView.Step.BACK_DONE
            })
            currentState.fields.onNext(fields)
        }, LoggerProvider.getLogger()::logException))
    }

    override fun pause() {
        // Subscriptions are cleared before the base pause, so session updates stop reaching the
        // state while paused.
        subscriptions.clear()
        super.pause()
    }

    override fun submitButtonClick() {
        val fields = scanningSession.allFields
        // Each image field is passed only when saving it is allowed and the field exists;
        // otherwise null is passed. Text results keep only fields without an image, keyed by type
        // name, with confidence as a Float.
        subscriptions.add(saveIdCardImagesUseCase.saveIdCardFields(
            fields.firstOrNull { it.type == Type.Photo }.takeIf { savePhotoImageAllowed },
            fields.firstOrNull { it.type == Type.Signature }.takeIf { saveSignatureImageAllowed }
        ).subscribe({ images ->
            val texts = HashMap(fields.filter { it.visualSource == null }
                .associate { it.type.name to IdCardTextFieldResult(it.value, it.confidence.toFloat()) })
            navigator.navigate(IdCardScanningFinished(texts, images))
        }, LoggerProvider.getLogger()::logException))
    }

    override fun clearClick() = scanningSession.clear()
}
