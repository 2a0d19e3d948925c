/*
 * Sets the outer color the shutter button uses in manual mode from the value under params.key in
 * the fragment's camera configuration.
 */
package io.gallero.sdk.ui.view.camera

import io.gallero.sdk.databinding.GalleroSdkCameraViewBinding
import io.gallero.sdk.databinding.GalleroSdkFragmentCameraBinding
import io.gallero.sdk.ui.view.camera.configuration.DocumentScannerConfigurationParams

internal class SetShutterButtonManualOuterColor(
        private val binding: GalleroSdkCameraViewBinding,
        private val params: DocumentScannerConfigurationParams,
        private val fragment: CameraFragment,
        private val cameraBinding: GalleroSdkFragmentCameraBinding
) : Function1<Any, Unit> {
    /**
     * The receiver is ignored; a null or non-Int value throws at the cast.
     */
    override fun invoke(receiver: Any) = binding.shutterBtn.setShutterButtonManualOuterColor(
        fragment.cameraConfiguration.get(params.key) as Int)
}
