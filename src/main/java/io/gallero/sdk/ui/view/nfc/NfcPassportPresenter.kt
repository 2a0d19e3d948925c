/*
 * Reads the passport chip once the MRZ is known. startChipReading picks HOLD_OVER_CHIP or
 * CHIP_DISABLED by NFC state, and each discovered tag is read on the background scheduler with the
 * MRZ from the shared scanning session. A successful read may save the photo, then notifies the
 * callback and navigates with a PassportRead. A failure sets an error step, from which retry
 * restarts at the NFC check.
 */
package io.gallero.sdk.ui.view.nfc

import android.net.Uri
import android.nfc.Tag
import io.gallero.sdk.nfcscanner.passport.PassportNfcScanner
import io.gallero.sdk.ui.di.BackgroundTaskScheduler
import io.gallero.sdk.ui.utils.CrossViewStatePresenter
import io.gallero.sdk.ui.utils.navigator.Navigator
import io.gallero.sdk.ui.view.base.ScannerCameraPresenter
import io.gallero.sdk.ui.view.mrz.MRZCameraPresenter
import io.gallero.sdk.ui.view.mrz.MrzScanningSession
import io.gallero.sdk.ui.view.nfc.interactor.CheckNfcStateUseCase
import io.gallero.sdk.ui.view.nfc.interactor.ProcessNfcTagUseCase
import io.gallero.sdk.ui.view.nfc.interactor.SaveNfcPassportImageUseCase
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

/**
 * Reads the passport chip once the camera has read the machine readable zone: waits for the chip,
 * reads it (saving the holder's photo where allowed) and ends the scan with what it read.
 */
class NfcPassportPresenter(
    private val navigator: Navigator,
    @BackgroundTaskScheduler private val backgroundTaskScheduler: Scheduler,
    private val checkNfcStateUseCase: CheckNfcStateUseCase,
    private val processNfcTagUseCase: ProcessNfcTagUseCase,
    private val saveNfcPassportImageUseCase: SaveNfcPassportImageUseCase,
    private val passportPhotoSaveCallback: PassportPhotoSaveCallback,
    private val mrzScanningSession: MrzScanningSession
) : CrossViewStatePresenter<NfcPassportView.State, NfcPassportView>(), NfcPassportView.Listener {

    /**
     * photoUri is null when saving is off or the chip has no photo.
     */
    data class PassportRead(val mrz: String, val photoUri: Uri?)

    private val subscriptions = CompositeDisposable()
    private val currentState = NfcPassportView.State()
    /**
     * Off unless configured, so by default the photo is neither saved nor reported.
     */
    private var savePhotoImageAllowed = false

    init {
        updateState(currentState)
    }

    fun setSavePhotoImageAllowed(allowed: Boolean) {
        savePhotoImageAllowed = allowed
    }

    override fun resume(view: NfcPassportView) {
        view.setListener(this)
        super.resume(view)
    }

    override fun pause() {
        // Disposes a chip read still in flight, so its result is not delivered after pause.
        subscriptions.clear()
        super.pause()
    }

    /** The zone is read: the chip can be read now, if NFC is on. */
    fun startChipReading() = currentState.step.onNext(
        if (checkNfcStateUseCase.isNfcEnabled()) NfcPassportView.Step.HOLD_OVER_CHIP else NfcPassportView.Step.CHIP_DISABLED)

    fun tagDiscovered(tag: Tag) {
        // With no MRZ in the session there are no keys for the chip, so the tag is ignored and the
        // step stays as it is.
        val mrz = mrzScanningSession.result ?: return
        currentState.step.onNext(NfcPassportView.Step.DOWNLOADING)
        // Errors map to steps: NoChipException to NO_CHIP, SecurityException to AUTH_ERROR,
        // anything else to DOWNLOAD_ERROR.
        subscriptions.add(processNfcTagUseCase.processTag(tag, mrz)
            .map { data ->
                val photoUri = data.photo?.takeIf { savePhotoImageAllowed }?.let { saveNfcPassportImageUseCase.savePhoto(it) }
                // Saving and the callback run on the background scheduler, inside the read, before
                // the result moves to the main thread.
                photoUri?.let { passportPhotoSaveCallback.onPassportPhotoSaved(it) }
                PassportRead(data.mrz, photoUri)
            }
            .subscribeOn(backgroundTaskScheduler)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ navigator.navigate(it) }, { error ->
                currentState.step.onNext(when (error) {
                    is PassportNfcScanner.NoChipException -> NfcPassportView.Step.NO_CHIP
                    is SecurityException -> NfcPassportView.Step.AUTH_ERROR
                    else -> NfcPassportView.Step.DOWNLOAD_ERROR
                })
            }))
    }

    override fun onRetryClicked() = startChipReading()

    override fun onCancelClicked() = navigator.navigate(ScannerCameraPresenter.NAVIGATE_CANCEL_SNAPPING)
}
