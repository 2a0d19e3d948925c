/*
 * Callback that sets the cancel button's label from the String stored under params.key in the
 * fragment's camera configuration.
 */
package io.gallero.sdk.ui.view.workflow

import io.gallero.sdk.databinding.GalleroSdkWorkflowCameraViewBinding
import io.gallero.sdk.ui.view.workflow.configuration.WorkflowScannerConfigurationParams

class SetCancelButtonText(
    private val binding: GalleroSdkWorkflowCameraViewBinding,
    private val params: WorkflowScannerConfigurationParams,
    private val fragment: WorkflowCameraFragment
) : (Any) -> Unit {
    override fun invoke(newValue: Any) {
        // The configuration is read when the callback runs, so the label takes whatever value is
        // current then.
        binding.cancelBtn.text = fragment.cameraConfiguration[params.key] as String
    }
}
