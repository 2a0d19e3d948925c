/*
 * Applies the Int stroke colour stored under params.key in the fragment's camera configuration to
 * the polygon view when invoked.
 */
package io.gallero.sdk.ui.view.camera

import io.gallero.sdk.databinding.GalleroSdkCameraViewBinding
import io.gallero.sdk.databinding.GalleroSdkFragmentCameraBinding
import io.gallero.sdk.ui.view.camera.configuration.DocumentScannerConfigurationParams

/**
 * The polygon view is reached through the separate camera-view binding passed in, not through
 * cameraBinding.
 */
internal class StrokeColorSetter(
        private val cameraViewBinding: GalleroSdkCameraViewBinding,
        private val params: DocumentScannerConfigurationParams,
        private val fragment: CameraFragment,
        private val cameraBinding: GalleroSdkFragmentCameraBinding
) : (Any) -> Unit {
    /**
     * The receiver argument is ignored; a missing or non-Int stored value makes the cast throw.
     */
    override fun invoke(receiver: Any) {
        cameraViewBinding.polygonView.setStrokeColor(
                fragment.cameraConfiguration.get(params.key) as Int
        )
    }
}
