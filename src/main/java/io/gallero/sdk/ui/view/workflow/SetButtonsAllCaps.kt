/*
 * Reads a Boolean from the fragment's camera configuration under the given key and applies it as
 * the all-caps setting of the cancel button and the permission screen's enable-camera button.
 */
package io.gallero.sdk.ui.view.workflow

import io.gallero.sdk.databinding.GalleroSdkWorkflowCameraViewBinding
import io.gallero.sdk.ui.view.workflow.configuration.WorkflowScannerConfigurationParams

internal class SetButtonsAllCaps(private val binding: GalleroSdkWorkflowCameraViewBinding,
                                 private val params: WorkflowScannerConfigurationParams,
                                 private val fragment: WorkflowCameraFragment
) : (Any) -> Unit {
    override fun invoke(p1: Any) {
        // A missing key or a non-Boolean value makes this cast throw, so neither button changes.
        val value = fragment.cameraConfiguration[params.key] as Boolean
        binding.cancelBtn.isAllCaps = value
        fragment.workflowCameraView.permissionBinding.enableCameraBtn.isAllCaps = value
    }

}
