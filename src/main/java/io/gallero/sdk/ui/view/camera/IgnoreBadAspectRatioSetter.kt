/*
 * Sets the camera view's ignore-bad-aspect-ratio flag from the Boolean stored under params.key in
 * the fragment's camera configuration whenever this function object is invoked.
 */
package io.gallero.sdk.ui.view.camera

import io.gallero.sdk.databinding.GalleroSdkFragmentCameraBinding
import io.gallero.sdk.ui.view.camera.configuration.DocumentScannerConfigurationParams

internal class IgnoreBadAspectRatioSetter(
        private val params: DocumentScannerConfigurationParams,
        private val fragment: CameraFragment,
        private val cameraBinding: GalleroSdkFragmentCameraBinding
) : (Any) -> Unit {
    /**
     * The receiver argument is ignored; a missing or non-Boolean stored value makes the cast
     * throw.
     */
    override fun invoke(receiver: Any) {
        cameraBinding.cameraView.setIgnoreBadAspectRatio(
                fragment.cameraConfiguration.get(params.key) as Boolean
        )
    }
}
