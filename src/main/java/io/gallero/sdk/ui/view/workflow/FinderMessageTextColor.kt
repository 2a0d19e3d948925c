/*
 * Colours the finder message text with the value under params.key in the fragment's
 * cameraConfiguration whenever invoked, and ignores the argument passed in.
 */
package io.gallero.sdk.ui.view.workflow

import io.gallero.sdk.databinding.GalleroSdkWorkflowCameraViewBinding
import io.gallero.sdk.ui.view.workflow.configuration.WorkflowScannerConfigurationParams

internal class FinderMessageTextColor(
    private val binding: GalleroSdkWorkflowCameraViewBinding,
    private val params: WorkflowScannerConfigurationParams,
    private val fragment: WorkflowCameraFragment
) : (Any) -> Unit {

    override operator fun invoke(it: Any) {
        // The entry must be an Int colour, or this cast throws.
        binding.finderMessage.setTextColor(fragment.cameraConfiguration.get(params.key) as Int)
    }
}
