/*
 * Applies the Int color under value.key in the fragment's camera configuration to two views per
 * call: the progress spinner and the polygon's OK stroke.
 */
package io.gallero.sdk.ui.view.workflow

import android.graphics.PorterDuff
import io.gallero.sdk.databinding.GalleroSdkWorkflowCameraViewBinding
import io.gallero.sdk.ui.view.workflow.configuration.WorkflowScannerConfigurationParams

internal class ProgressColorAction(
    private val binding: GalleroSdkWorkflowCameraViewBinding,
    private val value: WorkflowScannerConfigurationParams,
    private val fragment: WorkflowCameraFragment
) : (Any) -> Unit {
    override fun invoke(p1: Any) {
        // SRC_IN keeps the drawable's shape and alpha but paints it entirely in the configured
        // color.
        binding.progressView.indeterminateDrawable.setColorFilter(fragment.cameraConfiguration[value.key] as Int, PorterDuff.Mode.SRC_IN)
        binding.polygonView.strokeColorOK = fragment.cameraConfiguration[value.key] as Int
    }
}
