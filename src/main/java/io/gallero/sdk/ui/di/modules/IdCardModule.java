package io.gallero.sdk.ui.di.modules;

import io.gallero.sdk.ui.view.idcard.IdCardScanningSession;

/**
 * Provides the ID card scanning session of a screen.
 */
public class IdCardModule {

    IdCardScanningSession provideIdCardScanningSession() {
        return new IdCardScanningSession();
    }
}
