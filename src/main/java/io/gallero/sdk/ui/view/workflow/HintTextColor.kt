/*
 * Colours the hint text with the Int found under params.key in the fragment's cameraConfiguration
 * on every invoke, and ignores the argument.
 */
package io.gallero.sdk.ui.view.workflow

import io.gallero.sdk.databinding.GalleroSdkWorkflowCameraViewBinding
import io.gallero.sdk.ui.view.workflow.configuration.WorkflowScannerConfigurationParams

internal class HintTextColor(
    private val binding: GalleroSdkWorkflowCameraViewBinding,
    private val params: WorkflowScannerConfigurationParams,
    private val fragment: WorkflowCameraFragment
) : (Any) -> Unit {

    override operator fun invoke(it: Any) {
        // A non-Int entry fails this cast.
        binding.hint.setTextColor(fragment.cameraConfiguration.get(params.key) as Int)
    }
}
