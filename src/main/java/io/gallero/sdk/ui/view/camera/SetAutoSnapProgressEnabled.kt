/*
 * Copies the auto-snap progress flag stored under params.key in the fragment's camera
 * configuration onto the polygon view whenever invoked; the receiver argument is ignored.
 */
package io.gallero.sdk.ui.view.camera

import io.gallero.sdk.databinding.GalleroSdkCameraViewBinding
import io.gallero.sdk.databinding.GalleroSdkFragmentCameraBinding
import io.gallero.sdk.ui.view.camera.configuration.DocumentScannerConfigurationParams

internal class SetAutoSnapProgressEnabled(
        private val binding: GalleroSdkCameraViewBinding,
        private val params: DocumentScannerConfigurationParams,
        private val fragment: CameraFragment,
        private val cameraBinding: GalleroSdkFragmentCameraBinding
) : Function1<Any, Unit> {
    /**
     * A null or non-Boolean stored value makes the cast throw before the view is touched.
     */
    override fun invoke(receiver: Any) =
            binding.polygonView.setAutoSnapProgressEnabled(
                    fragment.cameraConfiguration.get(params.key) as Boolean)
}
