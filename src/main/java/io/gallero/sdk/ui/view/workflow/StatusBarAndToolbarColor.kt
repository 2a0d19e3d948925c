/*
 * Applies one configured colour to the status bar, the top toolbar and the camera permission view.
 * On API 23 and above it also switches the status bar icons to dark when the colour is light.
 */
package io.gallero.sdk.ui.view.workflow

import android.app.Activity
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.annotation.ColorInt
import androidx.core.graphics.ColorUtils
import io.gallero.sdk.databinding.GalleroSdkWorkflowCameraViewBinding
import io.gallero.sdk.ui.view.workflow.configuration.WorkflowScannerConfigurationParams

internal class StatusBarAndToolbarColor(
    private val binding: GalleroSdkWorkflowCameraViewBinding,
    private val params: WorkflowScannerConfigurationParams,
    private val fragment: WorkflowCameraFragment
) : (Any) -> Unit {

    override operator fun invoke(it: Any) {
        // The entry must be an Int, or this cast throws before anything has changed.
        @ColorInt val color = fragment.cameraConfiguration.get(params.key) as Int

        // A null or non-Activity context makes this cast throw, while a null window only skips the
        // window steps.
        val window: Window? = (fragment.context as Activity).window

        // Without this flag the window does not draw the system bar background, and statusBarColor
        // has no visible effect.
        window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

        window?.statusBarColor = color

        // Light status bar colors need dark status bar icons
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // Luminance runs from 0 to 1; mid-grey 0x808080 comes to about 0.22, so it keeps light
            // icons.
            if (ColorUtils.calculateLuminance(color) > 0.5) {
                // White (luminance 1.0) gets dark icons. Other visibility flags are kept, and
                // nothing here resets them for dark colors.
                window?.decorView?.let { it.systemUiVisibility = it.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR }
            }
        }

        binding.apply {
            // The toolbar gets the same colour as the status bar.
            cameraTopToolbar.setBackgroundColor(color)
            // The permission view is reached through fragment.workflowCameraView, not through
            // binding.
            fragment.workflowCameraView.permissionBinding.cameraPermissionView.setBackgroundColor(color)
        }
    }
}
