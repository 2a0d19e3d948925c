/*
 * Dagger factory for the passport photo save callback. Each get() calls the module again, which
 * returns a do-nothing callback when no class is configured, or reflectively builds a new instance
 * of that class. A failing constructor surfaces as IllegalStateException.
 */
package io.gallero.sdk.ui.di.modules;

import dagger.internal.Factory;

import io.gallero.sdk.ui.view.nfc.PassportPhotoSaveCallback;

public final class NfcPassportModule_ProvidePassportPhotoSaveCallback$rtu_ui_bundle_releaseFactory implements Factory<PassportPhotoSaveCallback> {

    private final NfcPassportModule module;

    private NfcPassportModule_ProvidePassportPhotoSaveCallback$rtu_ui_bundle_releaseFactory(NfcPassportModule module) {
        this.module = module;
    }

    @Override
    public PassportPhotoSaveCallback get() {
        return module.providePassportPhotoSaveCallback();
    }

    public static NfcPassportModule_ProvidePassportPhotoSaveCallback$rtu_ui_bundle_releaseFactory create(NfcPassportModule module) {
        return new NfcPassportModule_ProvidePassportPhotoSaveCallback$rtu_ui_bundle_releaseFactory(module);
    }
}
