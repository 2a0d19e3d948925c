/*
 * Sets the polygon view's auto-snapping progress stroke width from the value under params.key in
 * the fragment's camera configuration, read at each call; the receiver is ignored.
 */
package io.gallero.sdk.ui.view.camera

import io.gallero.sdk.databinding.GalleroSdkCameraViewBinding
import io.gallero.sdk.databinding.GalleroSdkFragmentCameraBinding
import io.gallero.sdk.ui.view.camera.configuration.DocumentScannerConfigurationParams

internal class SetAutoSnappingProgressStrokeWidth(
        private val binding: GalleroSdkCameraViewBinding,
        private val params: DocumentScannerConfigurationParams,
        private val fragment: CameraFragment,
        private val cameraBinding: GalleroSdkFragmentCameraBinding
) : Function1<Any, Unit> {
    /**
     * The width must be stored as an Int: a Float or Long width fails the cast.
     */
    override fun invoke(receiver: Any) =
            binding.polygonView.setAutoSnappingProgressStrokeWidth(fragment.cameraConfiguration.get(params.key)
                    as Int)
}
