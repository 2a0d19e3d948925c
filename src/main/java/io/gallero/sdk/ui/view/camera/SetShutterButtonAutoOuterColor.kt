/*
 * Applies the configured outer color of the shutter button's auto mode, taken from the fragment's
 * camera configuration each time it is invoked.
 */
package io.gallero.sdk.ui.view.camera

import io.gallero.sdk.databinding.GalleroSdkCameraViewBinding
import io.gallero.sdk.databinding.GalleroSdkFragmentCameraBinding
import io.gallero.sdk.ui.view.camera.configuration.DocumentScannerConfigurationParams

internal class SetShutterButtonAutoOuterColor(
        private val binding: GalleroSdkCameraViewBinding,
        private val params: DocumentScannerConfigurationParams,
        private val fragment: CameraFragment,
        private val cameraBinding: GalleroSdkFragmentCameraBinding
) : Function1<Any, Unit> {
    /**
     * Null or a non-Int stored value makes the cast throw.
     */
    override fun invoke(receiver: Any) = binding.shutterBtn.setShutterButtonAutoOuterColor(
        fragment.cameraConfiguration.get(params.key) as Int)
}
