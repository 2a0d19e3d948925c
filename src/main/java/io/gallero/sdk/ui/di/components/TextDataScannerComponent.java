package io.gallero.sdk.ui.di.components;

import io.gallero.sdk.ui.view.generictext.TextDataScannerFragment;

/**
 * Injects the text data camera fragment.
 */
public interface TextDataScannerComponent {
    void inject(TextDataScannerFragment textDataScannerFragment);
}
