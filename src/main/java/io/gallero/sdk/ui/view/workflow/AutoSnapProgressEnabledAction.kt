/*
 * When invoked, ignores its argument and copies the Boolean under value.key in the fragment's
 * camera configuration onto the polygon view's auto-snap progress flag; the cast throws for any
 * other value.
 */
package io.gallero.sdk.ui.view.workflow

import io.gallero.sdk.databinding.GalleroSdkWorkflowCameraViewBinding
import io.gallero.sdk.ui.view.workflow.configuration.WorkflowScannerConfigurationParams

internal class AutoSnapProgressEnabledAction(
    private val binding: GalleroSdkWorkflowCameraViewBinding,
    private val value: WorkflowScannerConfigurationParams,
    private val fragment: WorkflowCameraFragment
) : (Any) -> Unit {
    override fun invoke(p1: Any) {
        binding.polygonView.isAutoSnapProgressEnabled = fragment.cameraConfiguration[value.key] as Boolean
    }
}
