/*
 * Each call forwards the Boolean under value.key in the fragment's camera configuration to the
 * presenter's setFlashEnabled; the argument is ignored.
 */
package io.gallero.sdk.ui.view.workflow

import io.gallero.sdk.ui.view.workflow.configuration.WorkflowScannerConfigurationParams

internal class FlashEnabledAction(
    private val value: WorkflowScannerConfigurationParams,
    private val fragment: WorkflowCameraFragment
) : (Any) -> Unit {
    override fun invoke(p1: Any) {
        fragment.workflowCameraPresenter.setFlashEnabled(fragment.cameraConfiguration[value.key] as Boolean)
    }
}
