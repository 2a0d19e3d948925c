/*
 * Builds the dependency graph for TextDataScannerFragment from a NavigatorModule and the parent
 * SDKUIComponent. inject() sets three fields on the fragment: a camera permission use case, the
 * parent's GenericTextRecognizer, and a presenter built from a second permission use case and the
 * cached Navigator. The Navigator is created once per component and reused, while the use cases
 * and the presenter are new on every injection.
 */
package io.gallero.sdk.ui.di.components;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import io.gallero.sdk.ui.di.modules.NavigatorModule;
import io.gallero.sdk.ui.di.modules.NavigatorModule_ProvidesNavigatorFactory;
import io.gallero.sdk.ui.utils.navigator.Navigator;
import io.gallero.sdk.ui.view.generictext.BaseTextDataScannerFragment_MembersInjector;
import io.gallero.sdk.ui.view.generictext.TextDataScannerFragment;
import io.gallero.sdk.ui.view.generictext.TextDataScannerPresenter;
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase;

import javax.inject.Provider;

public final class DaggerTextDataScannerComponent implements TextDataScannerComponent {
  /**
   * The only cached state in this component; DoubleCheck makes the module's navigator method run
   * at most once, even across repeated injections.
   */
  private Provider<Navigator> providesNavigatorProvider;

  private final SDKUIComponent sDKUIComponent;

  private DaggerTextDataScannerComponent(
      NavigatorModule navigatorModuleParam, SDKUIComponent sDKUIComponentParam) {
    this.sDKUIComponent = sDKUIComponentParam;
    initialize(navigatorModuleParam, sDKUIComponentParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  private CheckCameraPermissionUseCase checkCameraPermissionUseCase() {
    return new CheckCameraPermissionUseCase(
        Preconditions.checkNotNullFromComponent(sDKUIComponent.provideContext()));
  }

  /**
   * Creates its own CheckCameraPermissionUseCase, so the presenter and the fragment hold different
   * instances built from the same parent Context.
   */
  private TextDataScannerPresenter textDataScannerPresenter() {
    return new TextDataScannerPresenter(checkCameraPermissionUseCase(), providesNavigatorProvider.get());
  }

  @SuppressWarnings("unchecked")
  private void initialize(
      final NavigatorModule navigatorModuleParam, final SDKUIComponent sDKUIComponentParam) {
    this.providesNavigatorProvider =
            DoubleCheck.provider(NavigatorModule_ProvidesNavigatorFactory.create(navigatorModuleParam));
  }

  @Override
  public void inject(TextDataScannerFragment textDataScannerFragment) {
    injectTextDataScannerFragment(textDataScannerFragment);
  }

  private TextDataScannerFragment injectTextDataScannerFragment(TextDataScannerFragment instance) {
    BaseTextDataScannerFragment_MembersInjector.injectCheckCameraPermissionUseCase(
        instance, checkCameraPermissionUseCase());
    // A null recognizer from the parent throws NullPointerException here, after the permission use
    // case has already been set on the fragment.
    BaseTextDataScannerFragment_MembersInjector.injectGenericTextRecognizer(
        instance, Preconditions.checkNotNullFromComponent(sDKUIComponent.genericTextRecognizer()));
    BaseTextDataScannerFragment_MembersInjector.injectTextDataScannerPresenter(
        instance, textDataScannerPresenter());
    return instance;
  }

  public static final class Builder {
    private NavigatorModule navigatorModule;

    private SDKUIComponent sDKUIComponent;

    private Builder() {}

    public Builder navigatorModule(NavigatorModule navigatorModule) {
      this.navigatorModule = Preconditions.checkNotNull(navigatorModule);
      return this;
    }

    public Builder sDKUIComponent(SDKUIComponent sDKUIComponent) {
      this.sDKUIComponent = Preconditions.checkNotNull(sDKUIComponent);
      return this;
    }

    /**
     * Both parts are mandatory; navigatorModule is checked first, so with neither one set the
     * message names NavigatorModule.
     */
    public TextDataScannerComponent build() {
      if (navigatorModule == null) {
        throw new IllegalStateException(
            NavigatorModule.class.getCanonicalName() + " must be set");
      }
      if (sDKUIComponent == null) {
        throw new IllegalStateException(SDKUIComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerTextDataScannerComponent(navigatorModule, sDKUIComponent);
    }
  }
}
