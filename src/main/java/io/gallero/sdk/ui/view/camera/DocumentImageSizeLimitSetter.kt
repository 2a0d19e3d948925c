/*
 * Passes the page-storage size limit stored under params.key in the fragment's camera
 * configuration to the fragment's presenter whenever this function object is invoked.
 */
package io.gallero.sdk.ui.view.camera

import io.gallero.sdk.databinding.GalleroSdkFragmentCameraBinding
import io.gallero.sdk.persistence.PageStorageProcessor
import io.gallero.sdk.ui.view.camera.configuration.DocumentScannerConfigurationParams

internal class DocumentImageSizeLimitSetter(
        private val params: DocumentScannerConfigurationParams,
        private val fragment: CameraFragment,
        private val cameraBinding: GalleroSdkFragmentCameraBinding
) : (Any) -> Unit {
    /**
     * The receiver argument is ignored; the stored value must be a
     * PageStorageProcessor.Configuration.Size, or the cast throws, as it also does on null.
     */
    override fun invoke(receiver: Any) {
        fragment.cameraPresenter.setDocumentImageSizeLimit(
                fragment.cameraConfiguration.get(params.key) as PageStorageProcessor.Configuration.Size
        )
    }
}
