/*
 * Callback that copies the text stored under params.key in the fragment's camera configuration
 * into the permission screen's description label.
 */
package io.gallero.sdk.ui.view.workflow

import io.gallero.sdk.ui.view.workflow.configuration.WorkflowScannerConfigurationParams

class SetCameraPermissionDescription(
    private val params: WorkflowScannerConfigurationParams,
    private val fragment: WorkflowCameraFragment,
) : (Any) -> Unit {
    override fun invoke(newValue: Any) {
        // A missing or non-String value makes the cast throw.
        fragment.workflowCameraView.permissionBinding.cameraPermissionDescription.text = fragment.cameraConfiguration[params.key] as String
    }

}
