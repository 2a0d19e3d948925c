/*
 * Builds the dependency graph for the NFC passport scanner fragment. A builder collects three
 * modules and a parent SDKUIComponent, the constructor wires cached providers from the modules,
 * and inject() fills the fragment's fields. Navigator, MrzScanningSession and
 * PassportPhotoSaveCallback are each created once per component instance and then reused, so the
 * MRZ camera presenter and the NFC passport presenter receive the same session object. Use cases
 * and presenters are built fresh on every call. Everything else comes from the parent component,
 * and a null from the parent throws NullPointerException.
 */
package io.gallero.sdk.ui.di.components;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import io.gallero.sdk.ui.di.modules.MrzModule;
import io.gallero.sdk.ui.di.modules.MrzModule_ProvideMrzScanningSession$rtu_ui_bundle_releaseFactory;
import io.gallero.sdk.ui.di.modules.NavigatorModule;
import io.gallero.sdk.ui.di.modules.NavigatorModule_ProvidesNavigatorFactory;
import io.gallero.sdk.ui.di.modules.NfcPassportModule;
import io.gallero.sdk.ui.di.modules.NfcPassportModule_ProvidePassportPhotoSaveCallback$rtu_ui_bundle_releaseFactory;
import io.gallero.sdk.ui.utils.navigator.Navigator;
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase;
import io.gallero.sdk.ui.view.mrz.MRZCameraPresenter;
import io.gallero.sdk.ui.view.mrz.MrzScanningSession;
import io.gallero.sdk.ui.view.nfc.BaseNfcPassportFragment_MembersInjector;
import io.gallero.sdk.ui.view.nfc.NfcPassportPresenter;
import io.gallero.sdk.ui.view.nfc.NfcPassportScannerFragment;
import io.gallero.sdk.ui.view.nfc.PassportPhotoSaveCallback;
import io.gallero.sdk.ui.view.nfc.interactor.CheckNfcStateUseCase;
import io.gallero.sdk.ui.view.nfc.interactor.ProcessNfcTagUseCase;
import io.gallero.sdk.ui.view.nfc.interactor.SaveNfcPassportImageUseCase;

import javax.inject.Provider;

public final class DaggerNfcPassportComponent implements NfcPassportComponent {
  /**
   * Assigned once in initialize() and wrapped by DoubleCheck, so every get() after the first
   * returns the same Navigator, which both presenters receive.
   */
  private Provider<Navigator> providesNavigatorProvider;

  /**
   * Cached session that both MRZCameraPresenter and NfcPassportPresenter read through this one
   * provider, so both hold the same MrzScanningSession instance.
   */
  private Provider<MrzScanningSession> provideMrzScanningSession$rtu_ui_bundle_releaseProvider;

  private Provider<PassportPhotoSaveCallback> providePassportPhotoSaveCallback$rtu_ui_bundle_releaseProvider;

  /**
   * Parent that supplies the context, scanners, storage and scheduler; each helper asks it again
   * on every call rather than caching the result here.
   */
  private final SDKUIComponent sDKUIComponent;

  private DaggerNfcPassportComponent(
      NavigatorModule navigatorModuleParam,
      MrzModule mrzModuleParam,
      NfcPassportModule nfcPassportModuleParam,
      SDKUIComponent sDKUIComponentParam) {
    this.sDKUIComponent = sDKUIComponentParam;
    // Must run in the constructor, because the private helpers below dereference the provider
    // fields that it assigns.
    initialize(navigatorModuleParam, mrzModuleParam, nfcPassportModuleParam, sDKUIComponentParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Returns a new use case on every call, so the fragment and the MRZ presenter each get their own
   * instance, both built from the parent's Context.
   */
  private CheckCameraPermissionUseCase checkCameraPermissionUseCase() {
    return new CheckCameraPermissionUseCase(
        Preconditions.checkNotNullFromComponent(sDKUIComponent.provideContext()));
  }

  private MRZCameraPresenter mRZCameraPresenter() {
    return new MRZCameraPresenter(
        checkCameraPermissionUseCase(),
        providesNavigatorProvider.get(),
        provideMrzScanningSession$rtu_ui_bundle_releaseProvider.get());
  }

  private CheckNfcStateUseCase checkNfcStateUseCase() {
    return new CheckNfcStateUseCase(
        Preconditions.checkNotNullFromComponent(sDKUIComponent.provideContext()));
  }

  private ProcessNfcTagUseCase processNfcTagUseCase() {
    return new ProcessNfcTagUseCase(
        Preconditions.checkNotNullFromComponent(sDKUIComponent.passportNfcScanner()));
  }

  private SaveNfcPassportImageUseCase saveNfcPassportImageUseCase() {
    return new SaveNfcPassportImageUseCase(
        Preconditions.checkNotNullFromComponent(sDKUIComponent.nfcPassportFileStorage()),
        Preconditions.checkNotNullFromComponent(sDKUIComponent.imageFileIOProcessor()));
  }

  /**
   * Arguments in constructor order are the shared navigator, the parent's background scheduler,
   * three fresh use cases, then the two cached module objects; the session passed here is the same
   * instance given to MRZCameraPresenter.
   */
  private NfcPassportPresenter nfcPassportPresenter() {
    return new NfcPassportPresenter(
        providesNavigatorProvider.get(),
        Preconditions.checkNotNullFromComponent(sDKUIComponent.provideBackgroundTaskScheduler()),
        checkNfcStateUseCase(),
        processNfcTagUseCase(),
        saveNfcPassportImageUseCase(),
        providePassportPhotoSaveCallback$rtu_ui_bundle_releaseProvider.get(),
        provideMrzScanningSession$rtu_ui_bundle_releaseProvider.get());
  }

  /**
   * Each factory is wrapped in DoubleCheck.provider, so its module method runs at most once, on
   * the first get(), and later calls reuse that result.
   */
  @SuppressWarnings("unchecked")
  private void initialize(
      final NavigatorModule navigatorModuleParam,
      final MrzModule mrzModuleParam,
      final NfcPassportModule nfcPassportModuleParam,
      final SDKUIComponent sDKUIComponentParam) {
    this.providesNavigatorProvider =
        DoubleCheck.provider(NavigatorModule_ProvidesNavigatorFactory.create(navigatorModuleParam));
    this.provideMrzScanningSession$rtu_ui_bundle_releaseProvider =
        DoubleCheck.provider(
            MrzModule_ProvideMrzScanningSession$rtu_ui_bundle_releaseFactory.create(
                mrzModuleParam));
    this.providePassportPhotoSaveCallback$rtu_ui_bundle_releaseProvider =
        DoubleCheck.provider(
            NfcPassportModule_ProvidePassportPhotoSaveCallback$rtu_ui_bundle_releaseFactory.create(
                nfcPassportModuleParam));
  }

  @Override
  public void inject(NfcPassportScannerFragment nfcPassportFragment) {
    injectNfcPassportScannerFragment(nfcPassportFragment);
  }

  private NfcPassportScannerFragment injectNfcPassportScannerFragment(
      NfcPassportScannerFragment instance) {
    // Each injector call builds its own dependencies, so injecting twice gives the fragment new
    // use cases and presenters but the same cached navigator and session.
    BaseNfcPassportFragment_MembersInjector.injectCheckCameraPermissionUseCase(
        instance, checkCameraPermissionUseCase());
    BaseNfcPassportFragment_MembersInjector.injectMrzCameraPresenter(
        instance, mRZCameraPresenter());
    BaseNfcPassportFragment_MembersInjector.injectNfcPassportPresenter(
        instance, nfcPassportPresenter());
    // The MRZ scanner is fetched from the parent at injection time; a null result throws after the
    // three earlier fields have already been set.
    BaseNfcPassportFragment_MembersInjector.injectMrzScanner(
        instance, Preconditions.checkNotNullFromComponent(sDKUIComponent.mrzScanner()));
    return instance;
  }

  /**
   * Each setter rejects null at once with NullPointerException, and build() rejects any unset
   * field with IllegalStateException, so the component never holds a null module or parent.
   */
  public static final class Builder {
    private NavigatorModule navigatorModule;

    private MrzModule mrzModule;

    private NfcPassportModule nfcPassportModule;

    private SDKUIComponent sDKUIComponent;

    private Builder() {}

    public Builder navigatorModule(NavigatorModule navigatorModule) {
      this.navigatorModule = Preconditions.checkNotNull(navigatorModule);
      return this;
    }

    public Builder mrzModule(MrzModule mrzModule) {
      this.mrzModule = Preconditions.checkNotNull(mrzModule);
      return this;
    }

    public Builder nfcPassportModule(NfcPassportModule nfcPassportModule) {
      this.nfcPassportModule = Preconditions.checkNotNull(nfcPassportModule);
      return this;
    }

    public Builder sDKUIComponent(SDKUIComponent sDKUIComponent) {
      this.sDKUIComponent = Preconditions.checkNotNull(sDKUIComponent);
      return this;
    }

    /**
     * The checks run in a fixed order, so when several parts are missing the message names the
     * first one; with only sDKUIComponent set, it reads the NavigatorModule canonical name
     * followed by " must be set".
     */
    public NfcPassportComponent build() {
      if (navigatorModule == null) {
        throw new IllegalStateException(
            NavigatorModule.class.getCanonicalName() + " must be set");
      }
      if (mrzModule == null) {
        throw new IllegalStateException(MrzModule.class.getCanonicalName() + " must be set");
      }
      if (nfcPassportModule == null) {
        throw new IllegalStateException(NfcPassportModule.class.getCanonicalName() + " must be set");
      }
      if (sDKUIComponent == null) {
        throw new IllegalStateException(SDKUIComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerNfcPassportComponent(navigatorModule, mrzModule, nfcPassportModule, sDKUIComponent);
    }
  }
}
