/*
 * Puts the fragment's three dependencies into its fields from outside, one static method per
 * field. Each call only assigns, replacing whatever the field held, so all three must run before
 * the fragment reads those fields.
 */
package io.gallero.sdk.ui.view.workflow;

import io.gallero.sdk.ui.entity.workflow.WorkflowScannersFactory;
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase;

public final class WorkflowCameraFragment_MembersInjector {

  /**
   * Private and empty, so the class can't be created and only offers its static methods.
   */
  private WorkflowCameraFragment_MembersInjector() {
  }

  public static void injectCheckCameraPermissionUseCase(WorkflowCameraFragment instance,
      CheckCameraPermissionUseCase checkCameraPermissionUseCase) {
    instance.checkCameraPermissionUseCase = checkCameraPermissionUseCase;
  }

  public static void injectWorkflowCameraPresenter(WorkflowCameraFragment instance,
      WorkflowCameraPresenter workflowCameraPresenter) {
    instance.workflowCameraPresenter = workflowCameraPresenter;
  }

  public static void injectWorkflowScannersFactory(WorkflowCameraFragment instance,
      WorkflowScannersFactory workflowScannersFactory) {
    instance.workflowScannersFactory = workflowScannersFactory;
  }
}
