/*
 * Sets the polygon view's stroke width from the Int under value.key in the fragment's camera
 * configuration whenever called; a value of another type makes the cast throw.
 */
package io.gallero.sdk.ui.view.workflow

import io.gallero.sdk.databinding.GalleroSdkWorkflowCameraViewBinding
import io.gallero.sdk.ui.view.workflow.configuration.WorkflowScannerConfigurationParams

internal class StrokeWidthAction(
    private val binding: GalleroSdkWorkflowCameraViewBinding,
    private val value: WorkflowScannerConfigurationParams,
    private val fragment: WorkflowCameraFragment
) : (Any) -> Unit {
    override fun invoke(p1: Any) {
        binding.polygonView.strokeWidth = fragment.cameraConfiguration[value.key] as Int
    }
}
