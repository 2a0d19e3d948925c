/*
 * Sets the finder overlay's overlayColor from the cameraConfiguration entry at params.key each
 * time it is invoked, and ignores the argument passed in.
 */
package io.gallero.sdk.ui.view.workflow

import io.gallero.sdk.databinding.GalleroSdkWorkflowCameraViewBinding
import io.gallero.sdk.ui.view.workflow.configuration.WorkflowScannerConfigurationParams

internal class FinderOverlayColor(
    private val binding: GalleroSdkWorkflowCameraViewBinding,
    private val params: WorkflowScannerConfigurationParams,
    private val fragment: WorkflowCameraFragment
) : (Any) -> Unit {

    override operator fun invoke(it: Any) {
        // A non-Int entry makes this cast throw.
        binding.finderOverlay.overlayColor = fragment.cameraConfiguration.get(params.key) as Int
    }
}
