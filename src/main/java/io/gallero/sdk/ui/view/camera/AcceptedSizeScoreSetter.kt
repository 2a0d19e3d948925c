/*
 * Copies the accepted-size score stored under params.key in the fragment's camera configuration
 * onto the camera view whenever this function object is invoked.
 */
package io.gallero.sdk.ui.view.camera

import io.gallero.sdk.databinding.GalleroSdkFragmentCameraBinding
import io.gallero.sdk.ui.view.camera.configuration.DocumentScannerConfigurationParams

internal class AcceptedSizeScoreSetter(
        private val params: DocumentScannerConfigurationParams,
        private val fragment: CameraFragment,
        private val cameraBinding: GalleroSdkFragmentCameraBinding
) : (Any) -> Unit {
    /**
     * The receiver argument is ignored; a missing or non-Double stored value makes the cast throw.
     */
    override fun invoke(receiver: Any) {
        cameraBinding.cameraView.setAcceptedSizeScore(
                fragment.cameraConfiguration.get(params.key) as Double
        )
    }
}
