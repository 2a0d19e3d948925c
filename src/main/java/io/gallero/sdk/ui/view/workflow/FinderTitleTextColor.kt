/*
 * Colours the finder title text with the Int stored under params.key in the fragment's
 * cameraConfiguration whenever invoked, and ignores the argument.
 */
package io.gallero.sdk.ui.view.workflow

import io.gallero.sdk.databinding.GalleroSdkWorkflowCameraViewBinding
import io.gallero.sdk.ui.view.workflow.configuration.WorkflowScannerConfigurationParams

internal class FinderTitleTextColor(
    private val binding: GalleroSdkWorkflowCameraViewBinding,
    private val params: WorkflowScannerConfigurationParams,
    private val fragment: WorkflowCameraFragment
) : (Any) -> Unit {

    override operator fun invoke(it: Any) {
        // Any non-Int value fails this cast.
        binding.finderTitle.setTextColor(fragment.cameraConfiguration.get(params.key) as Int)
    }
}
