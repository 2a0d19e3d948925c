/*
 * On each call, sets the presenter's cleanupOnCancel flag from the Boolean stored under value.key
 * in the fragment's camera configuration.
 */
package io.gallero.sdk.ui.view.workflow

import io.gallero.sdk.ui.view.workflow.configuration.WorkflowScannerConfigurationParams

internal class CleanupOnCancelAction(
    private val value: WorkflowScannerConfigurationParams,
    private val fragment: WorkflowCameraFragment
) : (Any) -> Unit {
    override fun invoke(p1: Any) {
        fragment.workflowCameraPresenter.cleanupOnCancel = fragment.cameraConfiguration[value.key] as Boolean
    }
}
