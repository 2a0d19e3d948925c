/*
 * When invoked, assigns the Int under value.key in the fragment's camera configuration to the
 * polygon view's fill color; the cast throws if the entry holds another type.
 */
package io.gallero.sdk.ui.view.workflow

import io.gallero.sdk.databinding.GalleroSdkWorkflowCameraViewBinding
import io.gallero.sdk.ui.view.workflow.configuration.WorkflowScannerConfigurationParams

internal class FillColorAction(
    private val binding: GalleroSdkWorkflowCameraViewBinding,
    private val value: WorkflowScannerConfigurationParams,
    private val fragment: WorkflowCameraFragment
) : (Any) -> Unit {
    override fun invoke(p1: Any) {
        binding.polygonView.fillColor = fragment.cameraConfiguration[value.key] as Int
    }
}
