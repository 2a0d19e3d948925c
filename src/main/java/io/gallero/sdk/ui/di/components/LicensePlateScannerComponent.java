package io.gallero.sdk.ui.di.components;

import io.gallero.sdk.ui.view.licenseplate.LicensePlateScannerFragment;

/**
 * Injects the licence plate camera fragment.
 */
public interface LicensePlateScannerComponent {
    void inject(LicensePlateScannerFragment licensePlateScannerFragment);
}
