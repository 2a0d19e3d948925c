/*
 * Sets the polygon view's fill color for the OK state from the Int color stored under params.key,
 * reading it at each invoke.
 */
package io.gallero.sdk.ui.view.camera

import io.gallero.sdk.databinding.GalleroSdkCameraViewBinding
import io.gallero.sdk.databinding.GalleroSdkFragmentCameraBinding
import io.gallero.sdk.ui.view.camera.configuration.DocumentScannerConfigurationParams

internal class SetPolygonFillColorOk(
        private val binding: GalleroSdkCameraViewBinding,
        private val params: DocumentScannerConfigurationParams,
        private val fragment: CameraFragment,
        private val cameraBinding: GalleroSdkFragmentCameraBinding
) : Function1<Any, Unit> {
    /**
     * The receiver is ignored; a null or non-Int value fails the cast.
     */
    override fun invoke(receiver: Any) =
            binding.polygonView.setFillColorOK(fragment.cameraConfiguration.get(params.key) as Int)
}
