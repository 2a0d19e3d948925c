/*
 * Builds the objects the camera screen needs. build() requires a navigator module and a parent SDK
 * UI component. The constructor keeps the parent and wraps the navigator factory in a caching
 * provider. Each inject() call fills a CameraFragment with a permission use case and a presenter.
 * The use cases and the presenter are built anew on every injection from objects the parent hands
 * out, while the navigator is created at most once per component instance and is then reused.
 */
package io.gallero.sdk.ui.di.components;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import io.gallero.sdk.ui.di.modules.NavigatorModule;
import io.gallero.sdk.ui.di.modules.NavigatorModule_ProvidesNavigatorFactory;
import io.gallero.sdk.ui.utils.navigator.Navigator;
import io.gallero.sdk.ui.view.camera.CameraFragment;
import io.gallero.sdk.ui.view.camera.CameraFragment_MembersInjector;
import io.gallero.sdk.ui.view.camera.CameraPresenter;
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase;
import io.gallero.sdk.ui.view.interactor.FilterDocumentPageUseCase;
import io.gallero.sdk.ui.view.interactor.FinalizePagesUseCase;
import io.gallero.sdk.ui.view.interactor.RemoveDraftPageUseCase;
import io.gallero.sdk.ui.view.interactor.SaveTakenPictureUseCase;

import javax.inject.Provider;

public final class DaggerCameraComponent implements CameraComponent {
  /**
   * Assigned in initialize() during construction, so cameraPresenter() can call get() on it
   * without a null check.
   */
  private Provider<Navigator> providesNavigatorProvider;

  private final SDKUIComponent sDKUIComponent;

  private DaggerCameraComponent(NavigatorModule navigatorModuleParam,
      SDKUIComponent sDKUIComponentParam) {
    // Kept so the per-injection factory methods can ask the parent for context, repositories,
    // processors and schedulers on each call.
    this.sDKUIComponent = sDKUIComponentParam;
    initialize(navigatorModuleParam, sDKUIComponentParam);

  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private CheckCameraPermissionUseCase checkCameraPermissionUseCase() {
    // checkNotNullFromComponent turns a null from the parent into a NullPointerException here,
    // instead of letting a null reach the use case.
    return new CheckCameraPermissionUseCase(Preconditions.checkNotNullFromComponent(sDKUIComponent.provideContext()));
  }

  @SuppressWarnings("unchecked")
  private SaveTakenPictureUseCase saveTakenPictureUseCase() {
    return new SaveTakenPictureUseCase(Preconditions.checkNotNullFromComponent(sDKUIComponent.draftPagesRepository()));
  }

  @SuppressWarnings("unchecked")
  private FilterDocumentPageUseCase filterDocumentPageUseCase() {
    return new FilterDocumentPageUseCase(Preconditions.checkNotNullFromComponent(sDKUIComponent.pageProcessor()));
  }

  @SuppressWarnings("unchecked")
  private RemoveDraftPageUseCase removeDraftPageUseCase() {
    return new RemoveDraftPageUseCase(Preconditions.checkNotNullFromComponent(sDKUIComponent.provideCleaner()));
  }

  @SuppressWarnings("unchecked")
  private FinalizePagesUseCase finalizePagesUseCase() {
    return new FinalizePagesUseCase(Preconditions.checkNotNullFromComponent(sDKUIComponent.pageStorageProcessor()));
  }

  @SuppressWarnings("unchecked")
  private CameraPresenter cameraPresenter() {
    // Argument order must match CameraPresenter's constructor: five use cases, then the navigator,
    // then the background scheduler, then the UI scheduler. Both schedulers have the same
    // Scheduler type, so swapping them would still compile.
    return new CameraPresenter(checkCameraPermissionUseCase(), saveTakenPictureUseCase(), filterDocumentPageUseCase(), removeDraftPageUseCase(), finalizePagesUseCase(), providesNavigatorProvider.get(), Preconditions.checkNotNullFromComponent(sDKUIComponent.provideBackgroundTaskScheduler()), Preconditions.checkNotNullFromComponent(sDKUIComponent.provideUiScheduler()));
  }

  @SuppressWarnings("unchecked")
  private void initialize(final NavigatorModule navigatorModuleParam,
      final SDKUIComponent sDKUIComponentParam) {
    // DoubleCheck caches the first navigator the module factory returns, so every presenter this
    // component builds gets the same Navigator instance.
    this.providesNavigatorProvider = DoubleCheck.provider(NavigatorModule_ProvidesNavigatorFactory.create(navigatorModuleParam));
  }

  @Override
  public void inject(CameraFragment cameraFragment) {
    injectCameraFragment(cameraFragment);
  }

  @SuppressWarnings("unchecked")
  private CameraFragment injectCameraFragment(CameraFragment instance) {
    // checkCameraPermissionUseCase() is called here and again inside cameraPresenter(), so the
    // fragment and its presenter hold two separate use case objects.
    CameraFragment_MembersInjector.injectCheckCameraPermissionUseCase(instance, checkCameraPermissionUseCase());
    CameraFragment_MembersInjector.injectCameraPresenter(instance, cameraPresenter());
    return instance;
  }

  public static final class Builder {
    private NavigatorModule navigatorModule;

    private SDKUIComponent sDKUIComponent;

    private Builder() {
    }

    public Builder navigatorModule(NavigatorModule navigatorModule) {
      // The setters reject null right away with a NullPointerException, so a null field at build()
      // means the setter was never called.
      this.navigatorModule = Preconditions.checkNotNull(navigatorModule);
      return this;
    }

    public Builder sDKUIComponent(SDKUIComponent sDKUIComponent) {
      this.sDKUIComponent = Preconditions.checkNotNull(sDKUIComponent);
      return this;
    }

    public CameraComponent build() {
      // Both inputs are required and have no default. A missing one fails with an
      // IllegalStateException whose message is the class's canonical name followed by " must be
      // set".
      if (navigatorModule == null) {
        throw new IllegalStateException(NavigatorModule.class.getCanonicalName() + " must be set");
      }
      if (sDKUIComponent == null) {
        throw new IllegalStateException(SDKUIComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerCameraComponent(navigatorModule, sDKUIComponent);
    }
  }
}
