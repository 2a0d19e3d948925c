/*
 * Supplies the license plate scanner screen with its dependencies. A Builder gathers the
 * NavigatorModule and the parent SDKUIComponent, and build() stops unless both were set. Each
 * inject call creates a new permission use case and a new presenter, fetches the scanner from the
 * parent component, and sets all three on the fragment. The Navigator given to the presenter is
 * created at most once per component.
 */
package io.gallero.sdk.ui.di.components;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import io.gallero.sdk.ui.di.modules.NavigatorModule;
import io.gallero.sdk.ui.di.modules.NavigatorModule_ProvidesNavigatorFactory;
import io.gallero.sdk.ui.utils.navigator.Navigator;
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase;
import io.gallero.sdk.ui.view.licenseplate.BaseLicensePlateScannerFragment_MembersInjector;
import io.gallero.sdk.ui.view.licenseplate.LicensePlateScannerFragment;
import io.gallero.sdk.ui.view.licenseplate.LicensePlateScannerPresenter;

import javax.inject.Provider;

public final class DaggerLicensePlateScannerComponent implements LicensePlateScannerComponent {
  /**
   * Created lazily on the first get() and then cached, so a second fragment injected by the same
   * component reuses that Navigator.
   */
  private Provider<Navigator> providesNavigatorProvider;

  private final SDKUIComponent sDKUIComponent;

  private DaggerLicensePlateScannerComponent(NavigatorModule navigatorModuleParam,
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

  private LicensePlateScannerPresenter licensePlateScannerPresenter() {
    // Calls checkCameraPermissionUseCase() again, so the presenter's use case is a different
    // object from the one injected into the fragment.
    return new LicensePlateScannerPresenter(checkCameraPermissionUseCase(), providesNavigatorProvider.get());
  }

  private void initialize(final NavigatorModule navigatorModuleParam,
      final SDKUIComponent sDKUIComponentParam) {
    this.providesNavigatorProvider = DoubleCheck.provider(NavigatorModule_ProvidesNavigatorFactory.create(navigatorModuleParam));
  }

  @Override
  public void inject(LicensePlateScannerFragment fragment) {
    injectLicensePlateScannerFragment(fragment);
  }

  private LicensePlateScannerFragment injectLicensePlateScannerFragment(
      LicensePlateScannerFragment instance) {
    BaseLicensePlateScannerFragment_MembersInjector.injectCheckCameraPermissionUseCase(instance, checkCameraPermissionUseCase());
    // Throws NullPointerException here if the parent's licensePlateScanner() returns null. The use
    // case field has already been set by then.
    BaseLicensePlateScannerFragment_MembersInjector.injectLicensePlateScanner(instance, Preconditions.checkNotNullFromComponent(sDKUIComponent.licensePlateScanner()));
    BaseLicensePlateScannerFragment_MembersInjector.injectLicensePlateScannerPresenter(instance, licensePlateScannerPresenter());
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

    public LicensePlateScannerComponent build() {
      // A missing setter call shows up here as IllegalStateException rather than later during
      // injection.
      Preconditions.checkBuilderRequirement(navigatorModule, NavigatorModule.class);
      Preconditions.checkBuilderRequirement(sDKUIComponent, SDKUIComponent.class);
      return new DaggerLicensePlateScannerComponent(navigatorModule, sDKUIComponent);
    }
  }
}
