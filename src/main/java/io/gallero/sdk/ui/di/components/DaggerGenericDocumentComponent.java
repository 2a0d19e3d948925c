/*
 * Builds the objects for the generic-document scanning screen from a navigator module, a
 * GenericDocumentModule and the parent SDK UI component. initialize() chains providers in three
 * steps. The parent's recognizer passes through the module and is cached. The module builds the
 * scanning session from that cached recognizer. The module also derives one result repository from
 * a set of repositories the parent supplies. inject() fills one fragment with a permission use
 * case, the recognizer, a camera presenter and a field-list presenter. The two presenters are new
 * on each injection but get the same cached navigator and session, so both work on one scanning
 * session.
 */
package io.gallero.sdk.ui.di.components;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import io.gallero.sdk.genericdocument.GenericDocumentRecognizer;
import io.gallero.sdk.ui.di.modules.GenericDocumentModule;
import io.gallero.sdk.ui.di.modules.GenericDocumentModule_ProvideGenericDocumentRecognizer$rtu_ui_bundle_releaseFactory;
import io.gallero.sdk.ui.di.modules.GenericDocumentModule_ProvideGenericDocumentResultRepository$rtu_ui_bundle_releaseFactory;
import io.gallero.sdk.ui.di.modules.GenericDocumentModule_ProvideGenericDocumentSession$rtu_ui_bundle_releaseFactory;
import io.gallero.sdk.ui.di.modules.NavigatorModule;
import io.gallero.sdk.ui.di.modules.NavigatorModule_ProvidesNavigatorFactory;
import io.gallero.sdk.ui.result.ResultRepository;
import io.gallero.sdk.ui.utils.navigator.Navigator;
import io.gallero.sdk.ui.view.genericdocument.BaseGenericDocumentCameraFragment_MembersInjector;
import io.gallero.sdk.ui.view.genericdocument.GenericDocumentCameraFragment;
import io.gallero.sdk.ui.view.genericdocument.GenericDocumentCameraPresenter;
import io.gallero.sdk.ui.view.genericdocument.GenericDocumentScanningSession;
import io.gallero.sdk.ui.view.genericdocument.list.GenericDocumentFieldListPresenter;
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase;

import java.util.Set;

import javax.inject.Provider;

public final class DaggerGenericDocumentComponent implements GenericDocumentComponent {
  /**
   * Holds the parent's full set of repositories. Only the single repository the module derives
   * from it reaches the field-list presenter.
   */
  private Provider<Set<ResultRepository<Object>>> genericDocumentResultRepositoryProvider;

  /**
   * Uncached pass-through to the parent. The rest of the graph uses the module-wrapped provider
   * below, never this one directly.
   */
  private Provider<GenericDocumentRecognizer> genericDocumentRecognizerProvider;

  /**
   * Cached wrapper around the module's provider method. The fragment's recognizer and the
   * session's input both come from this provider, so they share one cached recognizer.
   */
  private Provider<GenericDocumentRecognizer> provideGenericDocumentRecognizer$rtu_ui_bundle_releaseProvider;

  private Provider<Navigator> providesNavigatorProvider;

  /**
   * Cached per component, so the camera presenter and the field-list presenter share a single
   * session, even across several injections.
   */
  private Provider<GenericDocumentScanningSession> provideGenericDocumentSession$rtu_ui_bundle_releaseProvider;

  private Provider<ResultRepository<Object>> provideGenericDocumentResultRepository$rtu_ui_bundle_releaseProvider;

  private final SDKUIComponent sDKUIComponent;

  private DaggerGenericDocumentComponent(NavigatorModule navigatorModuleParam,
      GenericDocumentModule genericDocumentModuleParam, SDKUIComponent sDKUIComponentParam) {
    // Kept for checkCameraPermissionUseCase(), which calls the parent directly on each use instead
    // of going through a Provider.
    this.sDKUIComponent = sDKUIComponentParam;
    initialize(navigatorModuleParam, genericDocumentModuleParam, sDKUIComponentParam);

  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private CheckCameraPermissionUseCase checkCameraPermissionUseCase() {
    return new CheckCameraPermissionUseCase(Preconditions.checkNotNullFromComponent(sDKUIComponent.provideContext()));
  }

  @SuppressWarnings("unchecked")
  private GenericDocumentCameraPresenter genericDocumentCameraPresenter() {
    // A new presenter is built on each call. The navigator and session come from cached providers,
    // so they are the same instances every time.
    return new GenericDocumentCameraPresenter(checkCameraPermissionUseCase(), providesNavigatorProvider.get(), provideGenericDocumentSession$rtu_ui_bundle_releaseProvider.get());
  }

  @SuppressWarnings("unchecked")
  private GenericDocumentFieldListPresenter genericDocumentFieldListPresenter() {
    // Shares its navigator and session with the camera presenter built in the same injection. The
    // repository here is the single cached one the module derives, not the parent's set.
    return new GenericDocumentFieldListPresenter(providesNavigatorProvider.get(), provideGenericDocumentSession$rtu_ui_bundle_releaseProvider.get(), provideGenericDocumentResultRepository$rtu_ui_bundle_releaseProvider.get());
  }

  @SuppressWarnings("unchecked")
  private void initialize(final NavigatorModule navigatorModuleParam,
      final GenericDocumentModule genericDocumentModuleParam,
      final SDKUIComponent sDKUIComponentParam) {
    // Each assignment uses only providers assigned above it. The recognizer wrapper needs the
    // pass-through provider, and the session needs the wrapped recognizer. Moving a line earlier
    // would pass a null provider into a module factory.
    this.genericDocumentRecognizerProvider = new GenericDocumentRecognizerProvider(sDKUIComponentParam);
    this.provideGenericDocumentRecognizer$rtu_ui_bundle_releaseProvider = DoubleCheck.provider(GenericDocumentModule_ProvideGenericDocumentRecognizer$rtu_ui_bundle_releaseFactory.create(genericDocumentModuleParam, genericDocumentRecognizerProvider));
    this.providesNavigatorProvider = DoubleCheck.provider(NavigatorModule_ProvidesNavigatorFactory.create(navigatorModuleParam));
    this.provideGenericDocumentSession$rtu_ui_bundle_releaseProvider = DoubleCheck.provider(GenericDocumentModule_ProvideGenericDocumentSession$rtu_ui_bundle_releaseFactory.create(genericDocumentModuleParam, provideGenericDocumentRecognizer$rtu_ui_bundle_releaseProvider));
    this.genericDocumentResultRepositoryProvider = new GenericDocumentResultRepositoryProvider(sDKUIComponentParam);
    // The repository set provider is assigned just before this line because the module's factory
    // receives it as its input.
    this.provideGenericDocumentResultRepository$rtu_ui_bundle_releaseProvider = DoubleCheck.provider(GenericDocumentModule_ProvideGenericDocumentResultRepository$rtu_ui_bundle_releaseFactory.create(genericDocumentModuleParam, genericDocumentResultRepositoryProvider));
  }

  @Override
  public void inject(GenericDocumentCameraFragment genericDocumentCameraFragment) {
    injectGenericDocumentCameraFragment(genericDocumentCameraFragment);
  }

  @SuppressWarnings("unchecked")
  private GenericDocumentCameraFragment injectGenericDocumentCameraFragment(
      GenericDocumentCameraFragment instance) {
    // The fields are set in this order, and each presenter is built at the moment it is injected.
    // The permission use case is built here and again inside genericDocumentCameraPresenter(), so
    // the fragment and its presenter hold separate instances.
    BaseGenericDocumentCameraFragment_MembersInjector.injectCheckCameraPermissionUseCase(instance, checkCameraPermissionUseCase());
    // Comes from the same cached provider that fed the session, so the fragment and the session
    // use one recognizer.
    BaseGenericDocumentCameraFragment_MembersInjector.injectDocumentRecognizer(instance, provideGenericDocumentRecognizer$rtu_ui_bundle_releaseProvider.get());
    BaseGenericDocumentCameraFragment_MembersInjector.injectCameraPresenter(instance, genericDocumentCameraPresenter());
    BaseGenericDocumentCameraFragment_MembersInjector.injectFieldListPresenter(instance, genericDocumentFieldListPresenter());
    return instance;
  }

  /**
   * Forwards to the parent on each get() without caching. A null from the parent becomes a
   * NullPointerException at that call.
   */
  private static class GenericDocumentRecognizerProvider implements Provider<GenericDocumentRecognizer> {
    private final SDKUIComponent sDKUIComponent;

    GenericDocumentRecognizerProvider(SDKUIComponent sDKUIComponent) {
      this.sDKUIComponent = sDKUIComponent;
    }

    @Override
    public GenericDocumentRecognizer get() {
      return Preconditions.checkNotNullFromComponent(sDKUIComponent.genericDocumentRecognizer());
    }
  }

  private static class GenericDocumentResultRepositoryProvider implements Provider<Set<ResultRepository<Object>>> {
    private final SDKUIComponent sDKUIComponent;

    GenericDocumentResultRepositoryProvider(SDKUIComponent sDKUIComponent) {
      this.sDKUIComponent = sDKUIComponent;
    }

    @Override
    public Set<ResultRepository<Object>> get() {
      // A null set from the parent fails here with a NullPointerException, before the module ever
      // sees it.
      return Preconditions.checkNotNullFromComponent(sDKUIComponent.genericDocumentResultRepository());
    }
  }

  public static final class Builder {
    private NavigatorModule navigatorModule;

    private GenericDocumentModule genericDocumentModule;

    private SDKUIComponent sDKUIComponent;

    private Builder() {
    }

    public Builder navigatorModule(NavigatorModule navigatorModule) {
      this.navigatorModule = Preconditions.checkNotNull(navigatorModule);
      return this;
    }

    public Builder genericDocumentModule(GenericDocumentModule genericDocumentModule) {
      this.genericDocumentModule = Preconditions.checkNotNull(genericDocumentModule);
      return this;
    }

    public Builder sDKUIComponent(SDKUIComponent sDKUIComponent) {
      this.sDKUIComponent = Preconditions.checkNotNull(sDKUIComponent);
      return this;
    }

    public GenericDocumentComponent build() {
      if (navigatorModule == null) {
        throw new IllegalStateException(NavigatorModule.class.getCanonicalName() + " must be set");
      }
      // Unlike the other two inputs, this module is optional. If no GenericDocumentModule was set,
      // a new one is built here with its no-argument constructor.
      if (genericDocumentModule == null) {
        this.genericDocumentModule = new GenericDocumentModule();
      }
      // The parent component is required. A missing one fails with an IllegalStateException whose
      // message is its canonical name followed by " must be set".
      if (sDKUIComponent == null) {
        throw new IllegalStateException(SDKUIComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerGenericDocumentComponent(navigatorModule, genericDocumentModule, sDKUIComponent);
    }
  }
}
