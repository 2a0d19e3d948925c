/*
 * Turns shadow drawing on the polygon view on or off from the Boolean stored under params.key in
 * the fragment's camera configuration, read on every call.
 */
package io.gallero.sdk.ui.view.camera

import io.gallero.sdk.databinding.GalleroSdkCameraViewBinding
import io.gallero.sdk.databinding.GalleroSdkFragmentCameraBinding
import io.gallero.sdk.ui.view.camera.configuration.DocumentScannerConfigurationParams

internal class SetDrawShadows(
        private val binding: GalleroSdkCameraViewBinding,
        private val params: DocumentScannerConfigurationParams,
        private val fragment: CameraFragment,
        private val cameraBinding: GalleroSdkFragmentCameraBinding
) : Function1<Any, Unit> {
    /**
     * Null or a non-Boolean value throws at the cast.
     */
    override fun invoke(receiver: Any) =
            binding.polygonView.setDrawShadows(fragment.cameraConfiguration.get(params.key) as Boolean)
}
