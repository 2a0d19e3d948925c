/*
 * Each invocation reads the Boolean under value.key from the fragment's camera configuration and
 * turns the polygon view's shadow drawing on or off accordingly; its argument plays no part.
 */
package io.gallero.sdk.ui.view.workflow

import io.gallero.sdk.databinding.GalleroSdkWorkflowCameraViewBinding
import io.gallero.sdk.ui.view.workflow.configuration.WorkflowScannerConfigurationParams

internal class DrawShadowsAction(
    private val binding: GalleroSdkWorkflowCameraViewBinding,
    private val value: WorkflowScannerConfigurationParams,
    private val fragment: WorkflowCameraFragment
) : (Any) -> Unit {
    override fun invoke(p1: Any) {
        binding.polygonView.drawShadows = fragment.cameraConfiguration[value.key] as Boolean
    }
}
