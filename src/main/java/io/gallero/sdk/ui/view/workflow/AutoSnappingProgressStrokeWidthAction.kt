/*
 * Each call ignores its argument and sets the polygon view's auto-snap progress stroke width from
 * the Int stored under value.key in the fragment's camera configuration; a non-Int value makes the
 * cast throw.
 */
package io.gallero.sdk.ui.view.workflow

import io.gallero.sdk.databinding.GalleroSdkWorkflowCameraViewBinding
import io.gallero.sdk.ui.view.workflow.configuration.WorkflowScannerConfigurationParams

internal class AutoSnappingProgressStrokeWidthAction(
    private val binding: GalleroSdkWorkflowCameraViewBinding,
    private val value: WorkflowScannerConfigurationParams,
    private val fragment: WorkflowCameraFragment
) : (Any) -> Unit {
    override fun invoke(p1: Any) {
        binding.polygonView.autoSnappingProgressStrokeWidth = fragment.cameraConfiguration[value.key] as Int
    }
}
