/*
 * Wires the ID card camera screen by filling an IdCardCameraFragment with a permission use case,
 * the parent's ID card scanner, a camera presenter and a field list presenter. The Builder takes a
 * NavigatorModule, an IdCardModule and the parent SDKUIComponent, and all three are required. The
 * Navigator and the IdCardScanningSession are each created once per component and handed to both
 * presenters, so the camera presenter and the field list presenter see the same session object.
 * Use cases and presenters are built anew on each inject call, drawing context, scanner, storage
 * and file processing objects from the parent component.
 */
package io.gallero.sdk.ui.di.components;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import io.gallero.sdk.ui.di.modules.IdCardModule;
import io.gallero.sdk.ui.di.modules.IdCardModule_ProvideIdCardScanningSession$rtu_ui_bundle_releaseFactory;
import io.gallero.sdk.ui.di.modules.NavigatorModule;
import io.gallero.sdk.ui.di.modules.NavigatorModule_ProvidesNavigatorFactory;
import io.gallero.sdk.ui.utils.navigator.Navigator;
import io.gallero.sdk.ui.view.idcard.BaseIdCardCameraFragment_MembersInjector;
import io.gallero.sdk.ui.view.idcard.IdCardCameraFragment;
import io.gallero.sdk.ui.view.idcard.IdCardCameraPresenter;
import io.gallero.sdk.ui.view.idcard.IdCardScanningSession;
import io.gallero.sdk.ui.view.idcard.interactor.SaveIdCardImagesUseCase;
import io.gallero.sdk.ui.view.idcard.list.IdCardFieldListPresenter;
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase;

import javax.inject.Provider;

public final class DaggerIdCardCameraComponent implements IdCardCameraComponent {
  /**
   * Holds one session per component through DoubleCheck. This shared instance links the camera
   * presenter to the field list presenter, both within one injection and across repeated
   * injections.
   */
  private Provider<IdCardScanningSession> provideIdCardScanningSession$rtu_ui_bundle_releaseProvider;

  private Provider<Navigator> providesNavigatorProvider;

  private final SDKUIComponent sDKUIComponent;

  private DaggerIdCardCameraComponent(NavigatorModule navigatorModuleParam,
      IdCardModule idCardModuleParam, SDKUIComponent sDKUIComponentParam) {
    this.sDKUIComponent = sDKUIComponentParam;
    initialize(navigatorModuleParam, idCardModuleParam, sDKUIComponentParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  private CheckCameraPermissionUseCase checkCameraPermissionUseCase() {
    return new CheckCameraPermissionUseCase(Preconditions.checkNotNullFromComponent(sDKUIComponent.provideContext()));
  }

  private IdCardCameraPresenter idCardCameraPresenter() {
    // The navigator and session come from memoised providers, so they are the same objects that
    // idCardFieldListPresenter() receives.
    return new IdCardCameraPresenter(checkCameraPermissionUseCase(), providesNavigatorProvider.get(), provideIdCardScanningSession$rtu_ui_bundle_releaseProvider.get());
  }

  private SaveIdCardImagesUseCase saveIdCardImagesUseCase() {
    // Both dependencies must come back non-null from the parent component, or construction fails
    // with NullPointerException.
    return new SaveIdCardImagesUseCase(Preconditions.checkNotNullFromComponent(sDKUIComponent.idCardFileStorage()), Preconditions.checkNotNullFromComponent(sDKUIComponent.imageFileIOProcessor()));
  }

  private IdCardFieldListPresenter idCardFieldListPresenter() {
    return new IdCardFieldListPresenter(providesNavigatorProvider.get(), provideIdCardScanningSession$rtu_ui_bundle_releaseProvider.get(), saveIdCardImagesUseCase());
  }

  private void initialize(final NavigatorModule navigatorModuleParam,
      final IdCardModule idCardModuleParam, final SDKUIComponent sDKUIComponentParam) {
    // The order of these two lines does not matter. Neither provider calls get() during setup, so
    // nothing is built until the first injection.
    this.providesNavigatorProvider = DoubleCheck.provider(NavigatorModule_ProvidesNavigatorFactory.create(navigatorModuleParam));
    this.provideIdCardScanningSession$rtu_ui_bundle_releaseProvider = DoubleCheck.provider(IdCardModule_ProvideIdCardScanningSession$rtu_ui_bundle_releaseFactory.create(idCardModuleParam));
  }

  @Override
  public void inject(IdCardCameraFragment idCardCameraFragment) {
    injectIdCardCameraFragment(idCardCameraFragment);
  }

  private IdCardCameraFragment injectIdCardCameraFragment(IdCardCameraFragment instance) {
    BaseIdCardCameraFragment_MembersInjector.injectCheckCameraPermissionUseCase(instance, checkCameraPermissionUseCase());
    BaseIdCardCameraFragment_MembersInjector.injectIdCardScanner(instance, Preconditions.checkNotNullFromComponent(sDKUIComponent.idCardScanner()));
    BaseIdCardCameraFragment_MembersInjector.injectIdCardCameraPresenter(instance, idCardCameraPresenter());
    // Built after the camera presenter. By then the session provider already holds its instance,
    // so this presenter gets the same one.
    BaseIdCardCameraFragment_MembersInjector.injectIdCardFieldListPresenter(instance, idCardFieldListPresenter());
    return instance;
  }

  public static final class Builder {
    private NavigatorModule navigatorModule;

    private IdCardModule idCardModule;

    private SDKUIComponent sDKUIComponent;

    private Builder() {
    }

    public Builder navigatorModule(NavigatorModule navigatorModule) {
      this.navigatorModule = Preconditions.checkNotNull(navigatorModule);
      return this;
    }

    public Builder idCardModule(IdCardModule idCardModule) {
      this.idCardModule = Preconditions.checkNotNull(idCardModule);
      return this;
    }

    public Builder sDKUIComponent(SDKUIComponent sDKUIComponent) {
      this.sDKUIComponent = Preconditions.checkNotNull(sDKUIComponent);
      return this;
    }

    public IdCardCameraComponent build() {
      Preconditions.checkBuilderRequirement(navigatorModule, NavigatorModule.class);
      Preconditions.checkBuilderRequirement(idCardModule, IdCardModule.class);
      Preconditions.checkBuilderRequirement(sDKUIComponent, SDKUIComponent.class);
      return new DaggerIdCardCameraComponent(navigatorModule, idCardModule, sDKUIComponent);
    }
  }
}
