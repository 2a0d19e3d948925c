/*
 * When the Boolean under params.key is true, hides the shutter button, removes the auto-snap
 * button and turns auto-snapping on through the presenter, so a capture trigger still exists.
 */
package io.gallero.sdk.ui.view.camera

import android.view.View
import io.gallero.sdk.databinding.GalleroSdkCameraViewBinding
import io.gallero.sdk.databinding.GalleroSdkFragmentCameraBinding
import io.gallero.sdk.ui.view.camera.configuration.DocumentScannerConfigurationParams

internal class SetShutterButtonHidden(
    private val binding: GalleroSdkCameraViewBinding,
    private val params: DocumentScannerConfigurationParams,
    private val fragment: CameraFragment,
    private val cameraBinding: GalleroSdkFragmentCameraBinding,
) : Function1<Any, Unit> {
    override fun invoke(receiver: Any) {
        // A false value changes nothing, so it does not undo an earlier true.
        if (fragment.cameraConfiguration[params.key] as Boolean) {
            cameraBinding.cameraView.setShutterButtonHidden(true)
            // SetAutoSnappingButtonHidden also writes this visibility, so whichever of the two
            // runs later decides it.
            binding.autoSnapBtn.visibility = View.GONE
            fragment.cameraPresenter.setAutoSnappingEnabled(true)
        }
    }
}
