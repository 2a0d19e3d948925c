/*
 * Passes the Float image scale stored under params.key in the fragment's camera configuration to
 * the fragment's presenter whenever this function object is invoked.
 */
package io.gallero.sdk.ui.view.camera

import io.gallero.sdk.databinding.GalleroSdkFragmentCameraBinding
import io.gallero.sdk.ui.view.camera.configuration.DocumentScannerConfigurationParams

internal class ImageScaleSetter(
        private val params: DocumentScannerConfigurationParams,
        private val fragment: CameraFragment,
        private val cameraBinding: GalleroSdkFragmentCameraBinding
) : (Any) -> Unit {
    /**
     * The receiver argument is ignored; a missing or non-Float stored value makes the cast throw.
     */
    override fun invoke(receiver: Any) {
        fragment.cameraPresenter.setImageScale(
                fragment.cameraConfiguration.get(params.key) as Float
        )
    }
}
