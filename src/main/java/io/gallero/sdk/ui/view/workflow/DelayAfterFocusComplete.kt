/*
 * Pushes a configured focus delay into the camera view: invoke ignores its argument and reads the
 * value under params.key from the fragment's cameraConfiguration.
 */
package io.gallero.sdk.ui.view.workflow

import io.gallero.sdk.databinding.GalleroSdkWorkflowCameraViewBinding
import io.gallero.sdk.ui.view.workflow.configuration.WorkflowScannerConfigurationParams

internal class DelayAfterFocusComplete(
    private val binding: GalleroSdkWorkflowCameraViewBinding,
    private val params: WorkflowScannerConfigurationParams,
    private val fragment: WorkflowCameraFragment
) : (Any) -> Unit {

    override operator fun invoke(it: Any) {
        // The entry must be a Long, so a stored Int such as 500 fails this cast.
        binding.galleroCameraView.setDelayAfterFocusCompleteMs(fragment.cameraConfiguration.get(params.key) as Long)
    }
}
