/*
 * Builds a rectangle drawable for the hint view and installs it as the hint's background. The
 * corner radius and fill color come from the fragment's camera configuration, and each falls back
 * to an SDK resource when its key is absent.
 */
package io.gallero.sdk.ui.view.workflow

import android.graphics.drawable.GradientDrawable
import androidx.core.content.ContextCompat
import io.gallero.sdk.R
import io.gallero.sdk.databinding.GalleroSdkWorkflowCameraViewBinding
import io.gallero.sdk.ui.view.workflow.configuration.WorkflowScannerConfigurationParams

internal class SetHintBackground(private val binding: GalleroSdkWorkflowCameraViewBinding,
                                 private val fragment: WorkflowCameraFragment
) : (Any) -> Unit {
    override fun invoke(p1: Any) {
        // containsKey is checked first so that only a missing key selects the fallback. A key that
        // is present with a non-Int value still makes the cast throw.
        val hintCornerRadius = if (fragment.cameraConfiguration.containsKey(WorkflowScannerConfigurationParams.HINT_CORNER_RADIUS.key)) {
            fragment.cameraConfiguration[WorkflowScannerConfigurationParams.HINT_CORNER_RADIUS.key] as Int
        } else {
            // The fallback needs the fragment to be attached, since the !! throws when context is
            // null. The dimension is resolved to whole pixels.
            fragment.context!!.resources.getDimensionPixelSize(R.dimen.default_hint_corner_radius)
        }

        val hintBackgroundColor = if (fragment.cameraConfiguration.containsKey(WorkflowScannerConfigurationParams.HINT_BACKGROUND_COLOR.key)) {
            fragment.cameraConfiguration[WorkflowScannerConfigurationParams.HINT_BACKGROUND_COLOR.key] as Int
        } else {
            ContextCompat.getColor(fragment.context!!, R.color.gallero_sdk_workflow_camera_hint_bg)
        }

        // A new drawable is created on each call, so repeated calls replace the background rather
        // than mutate a shared one.
        binding.hint.background = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            // The radius is in pixels, so a configured value of 12 gives 12px corners.
            cornerRadius = hintCornerRadius.toFloat()
            setColor(hintBackgroundColor)
        }
    }

}
