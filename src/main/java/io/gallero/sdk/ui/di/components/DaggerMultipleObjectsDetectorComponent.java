/*
 * Supplies the multiple objects detector screen. build() needs a NavigatorModule and the parent
 * SDKUIComponent, and each inject call then gives the fragment a permission use case, a presenter
 * and the parent's detector. The presenter takes the most inputs: a detect-and-save use case built
 * from four parent objects, the navigator, and a background and a UI scheduler. Only the Navigator
 * is cached per component. Everything else is asked of the parent or built anew on each injection.
 */
package io.gallero.sdk.ui.di.components;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import io.gallero.sdk.ui.di.modules.NavigatorModule;
import io.gallero.sdk.ui.di.modules.NavigatorModule_ProvidesNavigatorFactory;
import io.gallero.sdk.ui.utils.navigator.Navigator;
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase;
import io.gallero.sdk.ui.view.interactor.DetectSaveMultipleObjectsUseCase;
import io.gallero.sdk.ui.view.multiple_objects.BaseMultipleObjectsDetectorFragment_MembersInjector;
import io.gallero.sdk.ui.view.multiple_objects.MultipleObjectsDetectorFragment;
import io.gallero.sdk.ui.view.multiple_objects.MultipleObjectsDetectorPresenter;

import javax.inject.Provider;

public final class DaggerMultipleObjectsDetectorComponent implements MultipleObjectsDetectorComponent {
  private Provider<Navigator> providesNavigatorProvider;

  private final SDKUIComponent sDKUIComponent;

  private DaggerMultipleObjectsDetectorComponent(NavigatorModule navigatorModuleParam,
      SDKUIComponent sDKUIComponentParam) {
    this.sDKUIComponent = sDKUIComponentParam;
    initialize(navigatorModuleParam, sDKUIComponentParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  private CheckCameraPermissionUseCase checkCameraPermissionUseCase() {
    return new CheckCameraPermissionUseCase(Preconditions.checkNotNullFromComponent(sDKUIComponent.provideContext()));
  }

  private DetectSaveMultipleObjectsUseCase detectSaveMultipleObjectsUseCase() {
    // Each of the four arguments must come back non-null from the parent. The first null throws
    // NullPointerException, and no use case is built.
    return new DetectSaveMultipleObjectsUseCase(Preconditions.checkNotNullFromComponent(sDKUIComponent.pageProcessor()), Preconditions.checkNotNullFromComponent(sDKUIComponent.pageFileStorage()), Preconditions.checkNotNullFromComponent(sDKUIComponent.imageProcessor()), Preconditions.checkNotNullFromComponent(sDKUIComponent.multipleObjectsDetector()));
  }

  private MultipleObjectsDetectorPresenter multipleObjectsDetectorPresenter() {
    // Both schedulers come from the parent. Building this presenter also builds a new permission
    // use case and a new detect-and-save use case.
    return new MultipleObjectsDetectorPresenter(checkCameraPermissionUseCase(), detectSaveMultipleObjectsUseCase(), providesNavigatorProvider.get(), Preconditions.checkNotNullFromComponent(sDKUIComponent.provideBackgroundTaskScheduler()), Preconditions.checkNotNullFromComponent(sDKUIComponent.provideUiScheduler()));
  }

  private void initialize(final NavigatorModule navigatorModuleParam,
      final SDKUIComponent sDKUIComponentParam) {
    // The Navigator is made at most once per component, so repeated inject calls share it.
    this.providesNavigatorProvider = DoubleCheck.provider(NavigatorModule_ProvidesNavigatorFactory.create(navigatorModuleParam));
  }

  @Override
  public void inject(MultipleObjectsDetectorFragment fragment) {
    injectMultipleObjectsDetectorFragment(fragment);
  }

  private MultipleObjectsDetectorFragment injectMultipleObjectsDetectorFragment(
      MultipleObjectsDetectorFragment instance) {
    BaseMultipleObjectsDetectorFragment_MembersInjector.injectCheckCameraPermissionUseCase(instance, checkCameraPermissionUseCase());
    BaseMultipleObjectsDetectorFragment_MembersInjector.injectPresenter(instance, multipleObjectsDetectorPresenter());
    // The detector is fetched from the parent again here, separately from the fetch made for the
    // use case, so the parent is queried for it twice per injection.
    BaseMultipleObjectsDetectorFragment_MembersInjector.injectMultipleObjectsDetector(instance, Preconditions.checkNotNullFromComponent(sDKUIComponent.multipleObjectsDetector()));
    return instance;
  }

  public static final class Builder {
    private NavigatorModule navigatorModule;

    private SDKUIComponent sDKUIComponent;

    private Builder() {
    }

    public Builder navigatorModule(NavigatorModule navigatorModule) {
      this.navigatorModule = Preconditions.checkNotNull(navigatorModule);
      return this;
    }

    public Builder sDKUIComponent(SDKUIComponent sDKUIComponent) {
      this.sDKUIComponent = Preconditions.checkNotNull(sDKUIComponent);
      return this;
    }

    public MultipleObjectsDetectorComponent build() {
      // Throws IllegalStateException if navigatorModule or sDKUIComponent was never set.
      Preconditions.checkBuilderRequirement(navigatorModule, NavigatorModule.class);
      Preconditions.checkBuilderRequirement(sDKUIComponent, SDKUIComponent.class);
      return new DaggerMultipleObjectsDetectorComponent(navigatorModule, sDKUIComponent);
    }
  }
}
