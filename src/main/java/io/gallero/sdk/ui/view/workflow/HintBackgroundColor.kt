/*
 * Turns the hint's background into a solid fill of the configured colour by setting both stops of
 * its gradient to the same Int read from cameraConfiguration.
 */
package io.gallero.sdk.ui.view.workflow

import android.graphics.drawable.GradientDrawable
import io.gallero.sdk.databinding.GalleroSdkWorkflowCameraViewBinding
import io.gallero.sdk.ui.view.workflow.configuration.WorkflowScannerConfigurationParams

internal class HintBackgroundColor(
    private val binding: GalleroSdkWorkflowCameraViewBinding,
    private val params: WorkflowScannerConfigurationParams,
    private val fragment: WorkflowCameraFragment
) : (Any) -> Unit {

    override operator fun invoke(it: Any) {
        // The background must be a GradientDrawable or this cast throws; the mutate() call below
        // keeps the new colours from reaching other drawables that share its state.
        val drawable = binding.hint.background as GradientDrawable
        val color = fragment.cameraConfiguration.get(params.key) as Int
        (drawable.mutate() as GradientDrawable).colors = intArrayOf(color, color)
    }
}
