/*
 * Passes the CameraPreviewMode stored under params.key in cameraConfiguration to the fragment's
 * camera view; this setter holds no GalleroSdkCameraViewBinding.
 */
package io.gallero.sdk.ui.view.camera

import io.gallero.sdk.camera.CameraPreviewMode
import io.gallero.sdk.databinding.GalleroSdkFragmentCameraBinding
import io.gallero.sdk.ui.view.camera.configuration.DocumentScannerConfigurationParams

internal class SetCameraPreviewMode(
    private val params: DocumentScannerConfigurationParams,
    private val fragment: CameraFragment,
    private val cameraBinding: GalleroSdkFragmentCameraBinding,
) : Function1<Any, Unit> {
    override fun invoke(receiver: Any) {
        // A missing key or a value of another type makes the cast throw.
        cameraBinding.cameraView.setCameraPreviewMode(fragment.cameraConfiguration[params.key] as CameraPreviewMode)
    }
}
