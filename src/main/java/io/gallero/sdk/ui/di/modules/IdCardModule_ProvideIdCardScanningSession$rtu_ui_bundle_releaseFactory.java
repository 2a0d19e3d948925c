/*
 * Dagger factory that calls the ID card module for a scanning session on every get(). That module
 * method constructs a new IdCardScanningSession each time, so each get() returns a fresh session
 * rather than a shared one.
 */
package io.gallero.sdk.ui.di.modules;

import dagger.internal.Factory;

import io.gallero.sdk.ui.view.idcard.IdCardScanningSession;

public final class IdCardModule_ProvideIdCardScanningSession$rtu_ui_bundle_releaseFactory implements Factory<IdCardScanningSession> {

    private final IdCardModule module;

    private IdCardModule_ProvideIdCardScanningSession$rtu_ui_bundle_releaseFactory(IdCardModule module) {
        this.module = module;
    }

    @Override
    public IdCardScanningSession get() {
        return module.provideIdCardScanningSession();
    }

    public static IdCardModule_ProvideIdCardScanningSession$rtu_ui_bundle_releaseFactory create(IdCardModule module) {
        return new IdCardModule_ProvideIdCardScanningSession$rtu_ui_bundle_releaseFactory(module);
    }
}
