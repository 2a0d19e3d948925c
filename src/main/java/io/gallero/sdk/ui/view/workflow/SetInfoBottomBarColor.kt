/*
 * Callback that paints the info bottom bar's background with the colour stored under params.key in
 * the fragment's camera configuration.
 */
package io.gallero.sdk.ui.view.workflow

import io.gallero.sdk.databinding.GalleroSdkWorkflowCameraViewBinding
import io.gallero.sdk.ui.view.workflow.configuration.WorkflowScannerConfigurationParams

class SetInfoBottomBarColor(
    private val binding: GalleroSdkWorkflowCameraViewBinding,
    private val params: WorkflowScannerConfigurationParams,
    private val fragment: WorkflowCameraFragment
) : (Any) -> Unit {
    override fun invoke(newValue: Any) {
        // The value is read when the callback runs and must be an Int colour, or the cast throws.
        binding.infoBottomBar.setBackgroundColor(fragment.cameraConfiguration[params.key] as Int)
    }
}
