/*
 * Dagger factory that asks the MRZ module for a scanning session on every get(). The module builds
 * a new MrzScanningSession per call, so no two calls return the same session object.
 */
package io.gallero.sdk.ui.di.modules;

import dagger.internal.Factory;

import io.gallero.sdk.ui.view.mrz.MrzScanningSession;

public final class MrzModule_ProvideMrzScanningSession$rtu_ui_bundle_releaseFactory implements Factory<MrzScanningSession> {

    private final MrzModule module;

    private MrzModule_ProvideMrzScanningSession$rtu_ui_bundle_releaseFactory(MrzModule module) {
        this.module = module;
    }

    @Override
    public MrzScanningSession get() {
        return module.provideMrzScanningSession();
    }

    public static MrzModule_ProvideMrzScanningSession$rtu_ui_bundle_releaseFactory create(MrzModule module) {
        return new MrzModule_ProvideMrzScanningSession$rtu_ui_bundle_releaseFactory(module);
    }
}
