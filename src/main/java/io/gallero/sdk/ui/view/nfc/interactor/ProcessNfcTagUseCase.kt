package io.gallero.sdk.ui.view.nfc.interactor

import android.nfc.Tag
import io.gallero.mrzscanner.model.MRZRecognitionResult
import io.gallero.sdk.nfcscanner.passport.PassportChipData
import io.gallero.sdk.nfcscanner.passport.PassportNfcScanner
import io.reactivex.Single

/**
 * Reads the passport chip found, unlocked with the keys of the zone read by the camera.
 */
class ProcessNfcTagUseCase(private val passportNfcScanner: PassportNfcScanner) {
    fun processTag(tag: Tag, mrz: MRZRecognitionResult): Single<PassportChipData> = Single.fromCallable { passportNfcScanner.readChip(tag, mrz) }
}
