/*
 * Applies the configured auto-snapping progress stroke color to the polygon view, reading it fresh
 * from the fragment's camera configuration on each invoke and ignoring the receiver.
 */
package io.gallero.sdk.ui.view.camera

import io.gallero.sdk.databinding.GalleroSdkCameraViewBinding
import io.gallero.sdk.databinding.GalleroSdkFragmentCameraBinding
import io.gallero.sdk.ui.view.camera.configuration.DocumentScannerConfigurationParams

internal class SetAutoSnappingProgressStrokeColor(
        private val binding: GalleroSdkCameraViewBinding,
        private val params: DocumentScannerConfigurationParams,
        private val fragment: CameraFragment,
        private val cameraBinding: GalleroSdkFragmentCameraBinding
) : Function1<Any, Unit> {
    /**
     * The stored value must be a boxed Int color; anything else, null included, fails the cast.
     */
    override fun invoke(receiver: Any) =
            binding.polygonView.setAutoSnappingProgressStrokeColor(
            fragment.cameraConfiguration.get(params.key) as Int)
}
