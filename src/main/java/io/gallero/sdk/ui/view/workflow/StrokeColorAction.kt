/*
 * Each invocation sets the polygon view's stroke color to the Int stored under value.key in the
 * fragment's camera configuration, ignoring the argument passed in.
 */
package io.gallero.sdk.ui.view.workflow

import io.gallero.sdk.databinding.GalleroSdkWorkflowCameraViewBinding
import io.gallero.sdk.ui.view.workflow.configuration.WorkflowScannerConfigurationParams

internal class StrokeColorAction(
    private val binding: GalleroSdkWorkflowCameraViewBinding,
    private val value: WorkflowScannerConfigurationParams,
    private val fragment: WorkflowCameraFragment
) : (Any) -> Unit {
    override fun invoke(p1: Any) {
        binding.polygonView.strokeColor = fragment.cameraConfiguration[value.key] as Int
    }
}
