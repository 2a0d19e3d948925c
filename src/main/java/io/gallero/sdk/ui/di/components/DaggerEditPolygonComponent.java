/*
 * Builds the objects for the polygon-editing screen. initialize() creates five small providers
 * that forward to the parent SDK UI component on every get(), plus a cached navigator provider. It
 * then combines all six through EditPolygonPresenter_Factory into a cached presenter provider.
 * Because the presenter is wrapped in DoubleCheck, one component instance creates it at most once,
 * and every fragment injected by that component receives the same presenter. The fragment gets
 * only the presenter injected, and build() requires both the navigator module and the parent
 * component.
 */
package io.gallero.sdk.ui.di.components;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import io.reactivex.Scheduler;
import io.gallero.sdk.core.contourdetector.ContourDetector;
import io.gallero.sdk.docprocessing.PageProcessor;
import io.gallero.sdk.persistence.PageFileStorage;
import io.gallero.sdk.ui.di.modules.NavigatorModule;
import io.gallero.sdk.ui.di.modules.NavigatorModule_ProvidesNavigatorFactory;
import io.gallero.sdk.ui.utils.navigator.Navigator;
import io.gallero.sdk.ui.view.edit.EditPolygonFragment;
import io.gallero.sdk.ui.view.edit.EditPolygonFragment_MembersInjector;
import io.gallero.sdk.ui.view.edit.EditPolygonPresenter;
import io.gallero.sdk.ui.view.edit.EditPolygonPresenter_Factory;

import javax.inject.Provider;

public final class DaggerEditPolygonComponent implements EditPolygonComponent {
  /**
   * These provider fields are assigned once in initialize() and never changed afterwards.
   */
  private Provider<PageProcessor> pageProcessorProvider;

  private Provider<ContourDetector> contourDetectorProvider;

  private Provider<PageFileStorage> pageFileStorageProvider;

  private Provider<Navigator> providesNavigatorProvider;

  private Provider<Scheduler> provideBackgroundTaskSchedulerProvider;

  private Provider<Scheduler> provideUiSchedulerProvider;

  private Provider<EditPolygonPresenter> editPolygonPresenterProvider;

  /**
   * The parent is not stored as a field here. Only the forwarding providers built in initialize()
   * keep a reference to it.
   */
  private DaggerEditPolygonComponent(NavigatorModule navigatorModuleParam,
      SDKUIComponent sDKUIComponentParam) {
    initialize(navigatorModuleParam, sDKUIComponentParam);

  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final NavigatorModule navigatorModuleParam,
      final SDKUIComponent sDKUIComponentParam) {
    // Order matters: every provider passed to EditPolygonPresenter_Factory.create below must
    // already be assigned. The field values are passed at that moment, so a provider still
    // unassigned would be captured as null.
    this.pageProcessorProvider = new PageProcessorProvider(sDKUIComponentParam);
    this.contourDetectorProvider = new ContourDetectorProvider(sDKUIComponentParam);
    this.pageFileStorageProvider = new PageFileStorageProvider(sDKUIComponentParam);
    // Cached, so the presenter and anything else built from this component share one Navigator.
    this.providesNavigatorProvider = DoubleCheck.provider(NavigatorModule_ProvidesNavigatorFactory.create(navigatorModuleParam));
    // The background and UI schedulers share the Scheduler type and differ only in which parent
    // method each provider calls.
    this.provideBackgroundTaskSchedulerProvider = new BackgroundTaskSchedulerProvider(sDKUIComponentParam);
    this.provideUiSchedulerProvider = new UiSchedulerProvider(sDKUIComponentParam);
    // DoubleCheck builds the presenter on the first get() and returns that same instance on every
    // later call.
    this.editPolygonPresenterProvider = DoubleCheck.provider(EditPolygonPresenter_Factory.create(pageProcessorProvider, contourDetectorProvider, pageFileStorageProvider, providesNavigatorProvider, provideBackgroundTaskSchedulerProvider, provideUiSchedulerProvider));
  }

  @Override
  public void inject(EditPolygonFragment editPolygonFragment) {
    injectEditPolygonFragment(editPolygonFragment);
  }

  @SuppressWarnings("unchecked")
  private EditPolygonFragment injectEditPolygonFragment(EditPolygonFragment instance) {
    // Because the presenter provider caches its result, a second fragment injected by the same
    // component gets the same presenter as the first.
    EditPolygonFragment_MembersInjector.injectEditPolygonPresenter(instance, editPolygonPresenterProvider.get());
    return instance;
  }

  /**
   * Forwards to the parent on every get() without caching, turning a null result into a
   * NullPointerException at that call. The other nested providers below follow the same pattern
   * for their own parent method.
   */
  private static class BackgroundTaskSchedulerProvider implements Provider<Scheduler> {
    private final SDKUIComponent sDKUIComponent;

    BackgroundTaskSchedulerProvider(SDKUIComponent sDKUIComponent) {
      this.sDKUIComponent = sDKUIComponent;
    }

    @Override
    public Scheduler get() {
      return Preconditions.checkNotNullFromComponent(sDKUIComponent.provideBackgroundTaskScheduler());
    }
  }

  private static class ContourDetectorProvider implements Provider<ContourDetector> {
    private final SDKUIComponent sDKUIComponent;

    ContourDetectorProvider(SDKUIComponent sDKUIComponent) {
      this.sDKUIComponent = sDKUIComponent;
    }

    @Override
    public ContourDetector get() {
      return Preconditions.checkNotNullFromComponent(sDKUIComponent.contourDetector());
    }
  }

  private static class PageFileStorageProvider implements Provider<PageFileStorage> {
    private final SDKUIComponent sDKUIComponent;

    PageFileStorageProvider(SDKUIComponent sDKUIComponent) {
      this.sDKUIComponent = sDKUIComponent;
    }

    @Override
    public PageFileStorage get() {
      return Preconditions.checkNotNullFromComponent(sDKUIComponent.pageFileStorage());
    }
  }

  private static class PageProcessorProvider implements Provider<PageProcessor> {
    private final SDKUIComponent sDKUIComponent;

    PageProcessorProvider(SDKUIComponent sDKUIComponent) {
      this.sDKUIComponent = sDKUIComponent;
    }

    @Override
    public PageProcessor get() {
      return Preconditions.checkNotNullFromComponent(sDKUIComponent.pageProcessor());
    }
  }

  private static class UiSchedulerProvider implements Provider<Scheduler> {
    private final SDKUIComponent sDKUIComponent;

    UiSchedulerProvider(SDKUIComponent sDKUIComponent) {
      this.sDKUIComponent = sDKUIComponent;
    }

    @Override
    public Scheduler get() {
      return Preconditions.checkNotNullFromComponent(sDKUIComponent.provideUiScheduler());
    }
  }

  /**
   * The fluent setters return this so calls can be chained before build().
   */
  public static final class Builder {
    private NavigatorModule navigatorModule;

    private SDKUIComponent sDKUIComponent;

    private Builder() {
    }

    public Builder navigatorModule(NavigatorModule navigatorModule) {
      // A null argument is rejected here with a NullPointerException, not later in build().
      this.navigatorModule = Preconditions.checkNotNull(navigatorModule);
      return this;
    }

    public Builder sDKUIComponent(SDKUIComponent sDKUIComponent) {
      this.sDKUIComponent = Preconditions.checkNotNull(sDKUIComponent);
      return this;
    }

    /**
     * Both inputs are required and neither has a default. A missing one fails with an
     * IllegalStateException whose message is that class's canonical name followed by " must be
     * set".
     */
    public EditPolygonComponent build() {
      if (navigatorModule == null) {
        throw new IllegalStateException(NavigatorModule.class.getCanonicalName() + " must be set");
      }
      if (sDKUIComponent == null) {
        throw new IllegalStateException(SDKUIComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerEditPolygonComponent(navigatorModule, sDKUIComponent);
    }
  }
}
