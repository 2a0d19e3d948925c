package io.gallero.sdk.ui.di.modules;

import io.gallero.sdk.ui.view.mrz.MrzScanningSession;

/**
 * Provides the MRZ scanning session of a screen.
 */
public class MrzModule {

    MrzScanningSession provideMrzScanningSession() {
        return new MrzScanningSession();
    }
}
