/*
 * Sets the polygon view's fillColorOK from the Int stored under value.key in the fragment's camera
 * configuration on every call, ignoring the argument it receives.
 */
package io.gallero.sdk.ui.view.workflow

import io.gallero.sdk.databinding.GalleroSdkWorkflowCameraViewBinding
import io.gallero.sdk.ui.view.workflow.configuration.WorkflowScannerConfigurationParams

internal class FillColorOkAction(
    private val binding: GalleroSdkWorkflowCameraViewBinding,
    private val value: WorkflowScannerConfigurationParams,
    private val fragment: WorkflowCameraFragment
) : (Any) -> Unit {
    override fun invoke(p1: Any) {
        binding.polygonView.fillColorOK = fragment.cameraConfiguration[value.key] as Int
    }
}
