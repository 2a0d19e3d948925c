/*
 * Selects the camera module for the camera view from the CameraModule stored under params.key in
 * the fragment's camera configuration whenever this function object is invoked.
 */
package io.gallero.sdk.ui.view.camera

import io.gallero.sdk.camera.CameraModule
import io.gallero.sdk.databinding.GalleroSdkFragmentCameraBinding
import io.gallero.sdk.ui.view.camera.configuration.DocumentScannerConfigurationParams

internal class CameraModuleSetter(
        private val params: DocumentScannerConfigurationParams,
        private val fragment: CameraFragment,
        private val cameraBinding: GalleroSdkFragmentCameraBinding
) : (Any) -> Unit {
    /**
     * The receiver argument is ignored; a missing or non-CameraModule value makes the cast throw.
     */
    override fun invoke(receiver: Any) {
        cameraBinding.cameraView.setCameraModule(
                fragment.cameraConfiguration.get(params.key) as CameraModule
        )
    }
}
