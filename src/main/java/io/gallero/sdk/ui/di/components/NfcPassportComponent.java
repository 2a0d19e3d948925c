package io.gallero.sdk.ui.di.components;

import io.gallero.sdk.ui.view.nfc.NfcPassportScannerFragment;

/**
 * Injects the passport scan fragment.
 */
public interface NfcPassportComponent {
    void inject(NfcPassportScannerFragment nfcPassportFragment);
}
