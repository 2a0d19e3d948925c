/*
 * Applies the configured inner color of the shutter button's auto mode, read from the fragment's
 * camera configuration on every call.
 */
package io.gallero.sdk.ui.view.camera

import io.gallero.sdk.databinding.GalleroSdkCameraViewBinding
import io.gallero.sdk.databinding.GalleroSdkFragmentCameraBinding
import io.gallero.sdk.ui.view.camera.configuration.DocumentScannerConfigurationParams

internal class SetShutterButtonAutoInnerColor(
        private val binding: GalleroSdkCameraViewBinding,
        private val params: DocumentScannerConfigurationParams,
        private val fragment: CameraFragment,
        private val cameraBinding: GalleroSdkFragmentCameraBinding
) : Function1<Any, Unit> {
    /**
     * The value must be a non-null boxed Int or the cast throws; the receiver is ignored.
     */
    override fun invoke(receiver: Any) = binding.shutterBtn.setShutterButtonAutoInnerColor(
        fragment.cameraConfiguration.get(params.key) as Int)
}
