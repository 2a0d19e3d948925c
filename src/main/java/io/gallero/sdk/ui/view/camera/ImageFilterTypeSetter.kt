/*
 * Hands the ImageFilterType stored under params.key in the fragment's camera configuration to the
 * fragment's presenter whenever this function object is invoked.
 */
package io.gallero.sdk.ui.view.camera

import io.gallero.sdk.databinding.GalleroSdkFragmentCameraBinding
import io.gallero.sdk.process.ImageFilterType
import io.gallero.sdk.ui.view.camera.configuration.DocumentScannerConfigurationParams

internal class ImageFilterTypeSetter(
        private val params: DocumentScannerConfigurationParams,
        private val fragment: CameraFragment,
        private val cameraBinding: GalleroSdkFragmentCameraBinding
) : (Any) -> Unit {
    /**
     * The receiver argument is ignored; a missing value, or one that is not an ImageFilterType,
     * makes the cast throw.
     */
    override fun invoke(receiver: Any) {
        fragment.cameraPresenter.setImageFilterType(
                fragment.cameraConfiguration.get(params.key) as ImageFilterType
        )
    }
}
