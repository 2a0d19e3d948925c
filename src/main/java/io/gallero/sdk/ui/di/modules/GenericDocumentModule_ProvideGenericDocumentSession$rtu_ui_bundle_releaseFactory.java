/*
 * Dagger factory for the generic document scanning session. Each get() asks its provider for a
 * GenericDocumentRecognizer and hands it to the module, which builds the session from it. The
 * recognizer is resolved on every call, not when the factory is made.
 */
package io.gallero.sdk.ui.di.modules;

import io.gallero.sdk.genericdocument.GenericDocumentRecognizer;
import dagger.internal.Factory;
import javax.inject.Provider;

import io.gallero.sdk.ui.view.genericdocument.GenericDocumentScanningSession;

public final class GenericDocumentModule_ProvideGenericDocumentSession$rtu_ui_bundle_releaseFactory implements Factory<GenericDocumentScanningSession> {

    private final GenericDocumentModule module;
    private final Provider<GenericDocumentRecognizer> provider;

    private GenericDocumentModule_ProvideGenericDocumentSession$rtu_ui_bundle_releaseFactory(GenericDocumentModule module, Provider<GenericDocumentRecognizer> provider) {
        this.module = module;
        this.provider = provider;
    }

    @Override
    public GenericDocumentScanningSession get() {
        return module.provideGenericDocumentSession(provider.get());
    }

    /**
     * This only stores the module and provider; with the constructor private, this is the way to
     * obtain an instance.
     */
    public static GenericDocumentModule_ProvideGenericDocumentSession$rtu_ui_bundle_releaseFactory create(GenericDocumentModule module, Provider<GenericDocumentRecognizer> provider) {
        return new GenericDocumentModule_ProvideGenericDocumentSession$rtu_ui_bundle_releaseFactory(module, provider);
    }
}
