/*
 * Callback that shows or hides the flash button by combining a Boolean from the fragment's camera
 * configuration with the device's flash support.
 */
package io.gallero.sdk.ui.view.workflow

import android.content.pm.PackageManager
import androidx.core.view.isVisible
import io.gallero.sdk.databinding.GalleroSdkWorkflowCameraViewBinding
import io.gallero.sdk.ui.view.workflow.configuration.WorkflowScannerConfigurationParams

class SetFlashButtonVisibility(
    private val binding: GalleroSdkWorkflowCameraViewBinding,
    private val params: WorkflowScannerConfigurationParams,
    private val fragment: WorkflowCameraFragment
) : (Any) -> Unit {
    /**
     * For example, a stored false on a device that reports FEATURE_CAMERA_FLASH shows the button,
     * while a stored true or a device without a flash hides it.
     */
    override fun invoke(newValue: Any) {
        // Shown only when the configured flag is off and the device has a flash
        binding.flashBtn.isVisible =
            !(fragment.cameraConfiguration[params.key] as Boolean) && binding.flashBtn.context.packageManager
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)
    }
}
