/*
 * Dagger factory that builds the generic document result repository. On each get() it pulls the
 * current set of result repositories from its provider and passes that set to the module, which
 * picks what to return. The set is fetched on every call, not when the factory is created.
 */
package io.gallero.sdk.ui.di.modules;

import java.util.Set;
import dagger.internal.Factory;
import javax.inject.Provider;

import io.gallero.sdk.ui.result.ResultRepository;

public final class GenericDocumentModule_ProvideGenericDocumentResultRepository$rtu_ui_bundle_releaseFactory implements Factory<ResultRepository<Object>> {

    private final GenericDocumentModule module;
    private final Provider<Set<ResultRepository<Object>>> provider;

    private GenericDocumentModule_ProvideGenericDocumentResultRepository$rtu_ui_bundle_releaseFactory(GenericDocumentModule module, Provider<Set<ResultRepository<Object>>> provider) {
        this.module = module;
        this.provider = provider;
    }

    @Override
    public ResultRepository<Object> get() {
        return module.provideGenericDocumentResultRepository(provider.get());
    }

    /**
     * This is the only way to build one, since the constructor is private; nothing is resolved
     * here, only stored.
     */
    public static GenericDocumentModule_ProvideGenericDocumentResultRepository$rtu_ui_bundle_releaseFactory create(GenericDocumentModule module, Provider<Set<ResultRepository<Object>>> provider) {
        return new GenericDocumentModule_ProvideGenericDocumentResultRepository$rtu_ui_bundle_releaseFactory(module, provider);
    }
}
