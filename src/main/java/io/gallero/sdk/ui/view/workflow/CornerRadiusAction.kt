/*
 * Sets the polygon view's corner radius to the Int stored under value.key in the fragment's camera
 * configuration each time it is invoked, ignoring the passed argument.
 */
package io.gallero.sdk.ui.view.workflow

import io.gallero.sdk.databinding.GalleroSdkWorkflowCameraViewBinding
import io.gallero.sdk.ui.view.workflow.configuration.WorkflowScannerConfigurationParams

internal class CornerRadiusAction(
    private val binding: GalleroSdkWorkflowCameraViewBinding,
    private val value: WorkflowScannerConfigurationParams,
    private val fragment: WorkflowCameraFragment
) : (Any) -> Unit {
    override fun invoke(p1: Any) {
        binding.polygonView.cornerRadius = fragment.cameraConfiguration[value.key] as Int
    }
}
