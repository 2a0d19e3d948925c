/*
 * Passes the Int stored under params.key in the fragment's cameraConfiguration to the shutter
 * button's setShutterButtonAutoInnerColor on each invoke, and ignores the argument.
 */
package io.gallero.sdk.ui.view.workflow

import io.gallero.sdk.databinding.GalleroSdkWorkflowCameraViewBinding
import io.gallero.sdk.ui.view.workflow.configuration.WorkflowScannerConfigurationParams

internal class ShutterAutoInnerColor(
    private val binding: GalleroSdkWorkflowCameraViewBinding,
    private val params: WorkflowScannerConfigurationParams,
    private val fragment: WorkflowCameraFragment
) : (Any) -> Unit {

    override operator fun invoke(it: Any) {
        // Any non-Int entry throws at this cast.
        binding.shutterBtn.setShutterButtonAutoInnerColor(fragment.cameraConfiguration.get(params.key) as Int)
    }
}
