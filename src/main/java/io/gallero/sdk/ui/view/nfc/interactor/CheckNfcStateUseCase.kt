package io.gallero.sdk.ui.view.nfc.interactor

import android.content.Context
import android.nfc.NfcAdapter

/**
 * Tells whether the device can read NFC chips right now.
 */
class CheckNfcStateUseCase(private val context: Context) {
    fun isNfcEnabled(): Boolean = NfcAdapter.getDefaultAdapter(context)?.isEnabled == true
}
