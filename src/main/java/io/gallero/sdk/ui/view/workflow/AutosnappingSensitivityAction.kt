/*
 * Passes the Float under value.key in the fragment's camera configuration to the camera view's
 * auto-snapping sensitivity setter whenever invoked; the argument is unused.
 */
package io.gallero.sdk.ui.view.workflow

import io.gallero.sdk.ui.view.workflow.configuration.WorkflowScannerConfigurationParams

internal class AutosnappingSensitivityAction(
    private val value: WorkflowScannerConfigurationParams,
    private val fragment: WorkflowCameraFragment
) : (Any) -> Unit {
    override fun invoke(p1: Any) {
        fragment.workflowCameraView.setAutosnappingSensitivity(fragment.cameraConfiguration[value.key] as Float)
    }
}
