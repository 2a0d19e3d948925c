/*
 * Wires the MRZ camera screen. It builds an MRZCameraPresenter and a permission use case and gives
 * them, with the parent component's MRZ scanner, to an MRZCameraFragment. The Builder requires a
 * NavigatorModule, an MrzModule and the parent SDKUIComponent. Navigator and MrzScanningSession
 * come from memoising providers, so every presenter made by one component instance shares the same
 * pair. The presenter and use case themselves are rebuilt on each inject call.
 */
package io.gallero.sdk.ui.di.components;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import io.gallero.sdk.ui.di.modules.MrzModule;
import io.gallero.sdk.ui.di.modules.MrzModule_ProvideMrzScanningSession$rtu_ui_bundle_releaseFactory;
import io.gallero.sdk.ui.di.modules.NavigatorModule;
import io.gallero.sdk.ui.di.modules.NavigatorModule_ProvidesNavigatorFactory;
import io.gallero.sdk.ui.utils.navigator.Navigator;
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase;
import io.gallero.sdk.ui.view.mrz.BaseMRZCameraFragment_MembersInjector;
import io.gallero.sdk.ui.view.mrz.MRZCameraFragment;
import io.gallero.sdk.ui.view.mrz.MRZCameraPresenter;
import io.gallero.sdk.ui.view.mrz.MrzScanningSession;

import javax.inject.Provider;

public final class DaggerMRZCameraComponent implements MRZCameraComponent {
  /**
   * Because of the DoubleCheck wrapping, the session is created on first use and kept. Starting
   * with a new session needs a new component instance.
   */
  private Provider<MrzScanningSession> provideMrzScanningSession$rtu_ui_bundle_releaseProvider;

  private Provider<Navigator> providesNavigatorProvider;

  private final SDKUIComponent sDKUIComponent;

  /**
   * The parent reference is kept for the accessor methods, which query the parent on every call
   * rather than caching what it returns.
   */
  private DaggerMRZCameraComponent(NavigatorModule navigatorModuleParam, MrzModule mrzModuleParam,
      SDKUIComponent sDKUIComponentParam) {
    this.sDKUIComponent = sDKUIComponentParam;
    initialize(navigatorModuleParam, mrzModuleParam, sDKUIComponentParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  private CheckCameraPermissionUseCase checkCameraPermissionUseCase() {
    return new CheckCameraPermissionUseCase(Preconditions.checkNotNullFromComponent(sDKUIComponent.provideContext()));
  }

  private MRZCameraPresenter mRZCameraPresenter() {
    // Takes the memoised navigator and session, so a second presenter from this component gets the
    // same two objects.
    return new MRZCameraPresenter(checkCameraPermissionUseCase(), providesNavigatorProvider.get(), provideMrzScanningSession$rtu_ui_bundle_releaseProvider.get());
  }

  private void initialize(final NavigatorModule navigatorModuleParam, final MrzModule mrzModuleParam,
      final SDKUIComponent sDKUIComponentParam) {
    this.providesNavigatorProvider = DoubleCheck.provider(NavigatorModule_ProvidesNavigatorFactory.create(navigatorModuleParam));
    this.provideMrzScanningSession$rtu_ui_bundle_releaseProvider = DoubleCheck.provider(MrzModule_ProvideMrzScanningSession$rtu_ui_bundle_releaseFactory.create(mrzModuleParam));
  }

  @Override
  public void inject(MRZCameraFragment mrzCameraFragment) {
    injectMRZCameraFragment(mrzCameraFragment);
  }

  private MRZCameraFragment injectMRZCameraFragment(MRZCameraFragment instance) {
    BaseMRZCameraFragment_MembersInjector.injectCheckCameraPermissionUseCase(instance, checkCameraPermissionUseCase());
    // Here the presenter is set before the scanner. A null scanner from the parent therefore fails
    // only after the use case and presenter fields are already set.
    BaseMRZCameraFragment_MembersInjector.injectMrzCameraPresenter(instance, mRZCameraPresenter());
    BaseMRZCameraFragment_MembersInjector.injectMrzScanner(instance, Preconditions.checkNotNullFromComponent(sDKUIComponent.mrzScanner()));
    return instance;
  }

  public static final class Builder {
    private NavigatorModule navigatorModule;

    private MrzModule mrzModule;

    private SDKUIComponent sDKUIComponent;

    private Builder() {
    }

    public Builder navigatorModule(NavigatorModule navigatorModule) {
      this.navigatorModule = Preconditions.checkNotNull(navigatorModule);
      return this;
    }

    public Builder mrzModule(MrzModule mrzModule) {
      this.mrzModule = Preconditions.checkNotNull(mrzModule);
      return this;
    }

    public Builder sDKUIComponent(SDKUIComponent sDKUIComponent) {
      this.sDKUIComponent = Preconditions.checkNotNull(sDKUIComponent);
      return this;
    }

    public MRZCameraComponent build() {
      // Each of the three checks throws IllegalStateException if its setter was skipped.
      Preconditions.checkBuilderRequirement(navigatorModule, NavigatorModule.class);
      Preconditions.checkBuilderRequirement(mrzModule, MrzModule.class);
      Preconditions.checkBuilderRequirement(sDKUIComponent, SDKUIComponent.class);
      return new DaggerMRZCameraComponent(navigatorModule, mrzModule, sDKUIComponent);
    }
  }
}
