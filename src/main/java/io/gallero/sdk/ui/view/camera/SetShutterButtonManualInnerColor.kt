/*
 * Sets the inner color the shutter button uses in manual mode from the Int stored under params.key
 * in the fragment's configuration.
 */
package io.gallero.sdk.ui.view.camera

import io.gallero.sdk.databinding.GalleroSdkCameraViewBinding
import io.gallero.sdk.databinding.GalleroSdkFragmentCameraBinding
import io.gallero.sdk.ui.view.camera.configuration.DocumentScannerConfigurationParams

internal class SetShutterButtonManualInnerColor(
        private val binding: GalleroSdkCameraViewBinding,
        private val params: DocumentScannerConfigurationParams,
        private val fragment: CameraFragment,
        private val cameraBinding: GalleroSdkFragmentCameraBinding
) : Function1<Any, Unit> {
    /**
     * The value is read at each call, so a configuration change takes effect on the next invoke; a
     * non-Int value throws.
     */
    override fun invoke(receiver: Any) = binding.shutterBtn.setShutterButtonManualInnerColor(
            fragment.cameraConfiguration.get(params.key) as Int)
}
