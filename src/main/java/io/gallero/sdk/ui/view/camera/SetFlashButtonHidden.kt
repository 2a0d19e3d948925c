/*
 * Decides whether the flash button is visible from two inputs: the Boolean under params.key in
 * cameraConfiguration and whether the device reports the camera-flash system feature.
 */
package io.gallero.sdk.ui.view.camera

import android.content.pm.PackageManager
import android.view.View
import io.gallero.sdk.databinding.GalleroSdkCameraViewBinding
import io.gallero.sdk.databinding.GalleroSdkFragmentCameraBinding
import io.gallero.sdk.ui.view.camera.configuration.DocumentScannerConfigurationParams
import kotlin.Unit
import kotlin.jvm.internal.Lambda

internal class SetFlashButtonHidden(
    private val binding: GalleroSdkCameraViewBinding,
    private val params: DocumentScannerConfigurationParams,
    private val fragment: CameraFragment,
    private val cameraBinding: GalleroSdkFragmentCameraBinding,
) : Lambda<Unit>(1), Function1<Any, Unit> {

    override fun invoke(receiver: Any) {
        // The flash button is only shown when not hidden by configuration and the device has a flash
        binding.flashBtn.visibility = when {
            // Checked first, so a true value hides the button without asking the package manager.
            fragment.cameraConfiguration[params.key] as Boolean -> View.GONE
            // Configuration false with no flash gives GONE; configuration false with a flash gives
            // VISIBLE.
            !binding.flashBtn.context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH) -> View.GONE
            else -> View.VISIBLE
        }
    }
}
