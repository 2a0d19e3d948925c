/*
 * Copies the String stored under params.key in the fragment's camera configuration into the camera
 * view's hintTooSmall; any other type makes the cast throw.
 */
package io.gallero.sdk.ui.view.workflow

import io.gallero.sdk.ui.view.workflow.configuration.WorkflowScannerConfigurationParams

class SetHintTooSmall(
    private val params: WorkflowScannerConfigurationParams,
    private val fragment: WorkflowCameraFragment
) : (Any) -> Unit {
    override fun invoke(newValue: Any) {
        fragment.workflowCameraView.hintTooSmall = fragment.cameraConfiguration[params.key] as String
    }
}
