package io.gallero.sdk.ui.di.components;

import io.gallero.sdk.ui.view.workflow.WorkflowCameraFragment;

/**
 * Injects the workflow camera fragment.
 */
public interface WorkflowCameraComponent {
    void inject(WorkflowCameraFragment workflowCameraFragment);
}
