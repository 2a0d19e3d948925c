/*
 * Builds the dependencies for the health insurance card camera screen and sets them on a
 * HealthInsuranceCardCameraFragment. The Builder collects a NavigatorModule and the parent
 * SDKUIComponent, and build() passes both to the constructor, which wraps the module's navigator
 * factory once. Each inject call asks the parent component for the context, the card scanner and
 * the background scheduler, builds a new permission use case and presenter, and hands them to the
 * fragment. The Navigator is shared by every presenter this component creates, while use cases and
 * presenters are new on each injection.
 */
package io.gallero.sdk.ui.di.components;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import io.gallero.sdk.ui.di.modules.NavigatorModule;
import io.gallero.sdk.ui.di.modules.NavigatorModule_ProvidesNavigatorFactory;
import io.gallero.sdk.ui.utils.navigator.Navigator;
import io.gallero.sdk.ui.view.hic.BaseHealthInsuranceCardCameraFragment_MembersInjector;
import io.gallero.sdk.ui.view.hic.HealthInsuranceCardCameraFragment;
import io.gallero.sdk.ui.view.hic.HealthInsuranceCardCameraPresenter;
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase;

import javax.inject.Provider;

public final class DaggerHealthInsuranceCardCameraComponent implements HealthInsuranceCardCameraComponent {
  /**
   * Wrapped by DoubleCheck, so the first get() builds the Navigator and later calls, from any
   * thread, return that same instance for the life of this component.
   */
  private Provider<Navigator> providesNavigatorProvider;

  private final SDKUIComponent sDKUIComponent;

  private DaggerHealthInsuranceCardCameraComponent(NavigatorModule navigatorModuleParam,
      SDKUIComponent sDKUIComponentParam) {
    this.sDKUIComponent = sDKUIComponentParam;
    initialize(navigatorModuleParam, sDKUIComponentParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  private CheckCameraPermissionUseCase checkCameraPermissionUseCase() {
    // A new use case is made on each call, so the fragment and the presenter get separate
    // instances. checkNotNullFromComponent throws NullPointerException if the parent's
    // provideContext() returns null.
    return new CheckCameraPermissionUseCase(Preconditions.checkNotNullFromComponent(sDKUIComponent.provideContext()));
  }

  private HealthInsuranceCardCameraPresenter healthInsuranceCardCameraPresenter() {
    return new HealthInsuranceCardCameraPresenter(checkCameraPermissionUseCase(), providesNavigatorProvider.get(), Preconditions.checkNotNullFromComponent(sDKUIComponent.provideBackgroundTaskScheduler()));
  }

  private void initialize(final NavigatorModule navigatorModuleParam,
      final SDKUIComponent sDKUIComponentParam) {
    this.providesNavigatorProvider = DoubleCheck.provider(NavigatorModule_ProvidesNavigatorFactory.create(navigatorModuleParam));
  }

  @Override
  public void inject(HealthInsuranceCardCameraFragment healthInsuranceCardCameraFragment) {
    injectHealthInsuranceCardCameraFragment(healthInsuranceCardCameraFragment);
  }

  private HealthInsuranceCardCameraFragment injectHealthInsuranceCardCameraFragment(
      HealthInsuranceCardCameraFragment instance) {
    // Fields are set one after another. If a parent accessor returns null, the call stops with
    // NullPointerException and any fields already set stay set.
    BaseHealthInsuranceCardCameraFragment_MembersInjector.injectCheckCameraPermissionUseCase(instance, checkCameraPermissionUseCase());
    BaseHealthInsuranceCardCameraFragment_MembersInjector.injectHealthInsuranceCardScanner(instance, Preconditions.checkNotNullFromComponent(sDKUIComponent.ehicScanner()));
    BaseHealthInsuranceCardCameraFragment_MembersInjector.injectHealthInsuranceCardCameraPresenter(instance, healthInsuranceCardCameraPresenter());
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

    public HealthInsuranceCardCameraComponent build() {
      // Throws IllegalStateException naming the missing type if either setter was never called.
      // The setters already reject null, so a field that was set is never null.
      Preconditions.checkBuilderRequirement(navigatorModule, NavigatorModule.class);
      Preconditions.checkBuilderRequirement(sDKUIComponent, SDKUIComponent.class);
      return new DaggerHealthInsuranceCardCameraComponent(navigatorModule, sDKUIComponent);
    }
  }
}
