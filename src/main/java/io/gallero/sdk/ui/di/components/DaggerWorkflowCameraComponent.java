/*
 * Builds a WorkflowCameraFragment's dependencies from an SDKUIComponent and two modules. The
 * builder requires all three before build, and the constructor creates the long-lived parts. Each
 * inject call assembles a presenter from SDKUIComponent's objects and sets it, a permission use
 * case and the scanners factory on the fragment. Every value taken from SDKUIComponent passes
 * checkNotNullFromComponent, so a null from it fails at once.
 */
package io.gallero.sdk.ui.di.components;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import io.gallero.sdk.ui.di.modules.NavigatorModule;
import io.gallero.sdk.ui.di.modules.NavigatorModule_ProvidesNavigatorFactory;
import io.gallero.sdk.ui.di.modules.WorkflowModule;
import io.gallero.sdk.ui.entity.workflow.WorkflowScannersFactory;
import io.gallero.sdk.ui.utils.navigator.Navigator;
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase;
import io.gallero.sdk.ui.view.interactor.FilterDocumentPageUseCase;
import io.gallero.sdk.ui.view.interactor.FinalizePagesUseCase;
import io.gallero.sdk.ui.view.interactor.RemoveDraftPageUseCase;
import io.gallero.sdk.ui.view.interactor.SaveTakenPictureUseCase;
import io.gallero.sdk.ui.view.workflow.WorkflowCameraFragment;
import io.gallero.sdk.ui.view.workflow.WorkflowCameraFragment_MembersInjector;
import io.gallero.sdk.ui.view.workflow.WorkflowCameraPresenter;

import javax.inject.Provider;

/**
 * Component for WorkflowCameraFragment. The navigator and the scanners factory are made once per
 * component, so presenter and fragment share them; the use cases are built anew on each injection.
 */
public final class DaggerWorkflowCameraComponent implements WorkflowCameraComponent {
  private final SDKUIComponent sDKUIComponent;

  private final Provider<Navigator> providesNavigatorProvider;

  private final WorkflowScannersFactory workflowScannersFactory;

  private DaggerWorkflowCameraComponent(SDKUIComponent sDKUIComponentParam,
      WorkflowModule workflowModuleParam, NavigatorModule navigatorModuleParam) {
    this.sDKUIComponent = sDKUIComponentParam;
    // DoubleCheck calls the module's factory on first get and returns that cached instance
    // afterwards, locking so concurrent first calls still create only one.
    this.providesNavigatorProvider = DoubleCheck.provider(NavigatorModule_ProvidesNavigatorFactory.create(navigatorModuleParam));
    // The contour detector is fetched here, at build time, so a null from SDKUIComponent fails
    // build rather than inject.
    this.workflowScannersFactory = workflowModuleParam.provideWorkflowScannersFactory(
        Preconditions.checkNotNullFromComponent(sDKUIComponentParam.contourDetector()));
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Called twice per inject, once for the fragment and once inside the presenter, so the two hold
   * separate use case instances.
   */
  private CheckCameraPermissionUseCase checkCameraPermissionUseCase() {
    return new CheckCameraPermissionUseCase(Preconditions.checkNotNullFromComponent(sDKUIComponent.provideContext()));
  }

  private WorkflowCameraPresenter workflowCameraPresenter() {
    // Arguments follow WorkflowCameraPresenter's constructor order; the background scheduler comes
    // before the UI scheduler, and swapping them would still compile.
    return new WorkflowCameraPresenter(Preconditions.checkNotNullFromComponent(sDKUIComponent.provideContext()),
        checkCameraPermissionUseCase(),
        new SaveTakenPictureUseCase(Preconditions.checkNotNullFromComponent(sDKUIComponent.draftPagesRepository())),
        new FilterDocumentPageUseCase(Preconditions.checkNotNullFromComponent(sDKUIComponent.pageProcessor())),
        new RemoveDraftPageUseCase(Preconditions.checkNotNullFromComponent(sDKUIComponent.provideCleaner())),
        new FinalizePagesUseCase(Preconditions.checkNotNullFromComponent(sDKUIComponent.pageStorageProcessor())),
        workflowScannersFactory, providesNavigatorProvider.get(),
        Preconditions.checkNotNullFromComponent(sDKUIComponent.provideBackgroundTaskScheduler()),
        Preconditions.checkNotNullFromComponent(sDKUIComponent.provideUiScheduler()));
  }

  @Override
  public void inject(WorkflowCameraFragment workflowCameraFragment) {
    // Members are set one by one through the members injector. The presenter is built after the
    // fragment's own permission use case, so each gets its own use case instance.
    WorkflowCameraFragment_MembersInjector.injectCheckCameraPermissionUseCase(workflowCameraFragment, checkCameraPermissionUseCase());
    WorkflowCameraFragment_MembersInjector.injectWorkflowCameraPresenter(workflowCameraFragment, workflowCameraPresenter());
    WorkflowCameraFragment_MembersInjector.injectWorkflowScannersFactory(workflowCameraFragment, workflowScannersFactory);
  }

  public static final class Builder {
    private SDKUIComponent sDKUIComponent;

    private WorkflowModule workflowModule;

    private NavigatorModule navigatorModule;

    private Builder() {
    }

    public Builder sDKUIComponent(SDKUIComponent sDKUIComponent) {
      // Each setter rejects null at once, so build's checks only catch a part that was never set.
      this.sDKUIComponent = Preconditions.checkNotNull(sDKUIComponent);
      return this;
    }

    public Builder workflowModule(WorkflowModule workflowModule) {
      this.workflowModule = Preconditions.checkNotNull(workflowModule);
      return this;
    }

    public Builder navigatorModule(NavigatorModule navigatorModule) {
      this.navigatorModule = Preconditions.checkNotNull(navigatorModule);
      return this;
    }

    public WorkflowCameraComponent build() {
      // checkBuilderRequirement throws, naming the class, when that part was never set.
      Preconditions.checkBuilderRequirement(sDKUIComponent, SDKUIComponent.class);
      Preconditions.checkBuilderRequirement(workflowModule, WorkflowModule.class);
      Preconditions.checkBuilderRequirement(navigatorModule, NavigatorModule.class);
      return new DaggerWorkflowCameraComponent(sDKUIComponent, workflowModule, navigatorModule);
    }
  }
}
