/*
 * Dagger factory that calls GenericDocumentModule for a recognizer on each get, passing along
 * whatever the wrapped provider returns. It caches nothing, so each get yields the provider's
 * current value as returned by the module. Instances come only from create, since the constructor
 * is private.
 */
package io.gallero.sdk.ui.di.modules;

import dagger.internal.Factory;
import javax.inject.Provider;

import io.gallero.sdk.genericdocument.GenericDocumentRecognizer;

public final class GenericDocumentModule_ProvideGenericDocumentRecognizer$rtu_ui_bundle_releaseFactory implements Factory<GenericDocumentRecognizer> {

    private final GenericDocumentModule module;
    private final Provider<GenericDocumentRecognizer> provider;

    private GenericDocumentModule_ProvideGenericDocumentRecognizer$rtu_ui_bundle_releaseFactory(GenericDocumentModule module, Provider<GenericDocumentRecognizer> provider) {
        this.module = module;
        this.provider = provider;
    }

    @Override
    public GenericDocumentRecognizer get() {
        return module.provideGenericDocumentRecognizer(provider.get());
    }

    public static GenericDocumentModule_ProvideGenericDocumentRecognizer$rtu_ui_bundle_releaseFactory create(GenericDocumentModule module, Provider<GenericDocumentRecognizer> provider) {
        return new GenericDocumentModule_ProvideGenericDocumentRecognizer$rtu_ui_bundle_releaseFactory(module, provider);
    }
}
