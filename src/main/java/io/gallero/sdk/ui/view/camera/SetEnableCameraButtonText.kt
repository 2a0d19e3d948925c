/*
 * Acts as a function that reads the value under params.key in the fragment's cameraConfiguration
 * and sets it as the label of the enableCameraBtn view, reached through cameraBinding.
 */
package io.gallero.sdk.ui.view.camera

import io.gallero.sdk.databinding.GalleroSdkFragmentCameraBinding
import io.gallero.sdk.ui.view.camera.configuration.DocumentScannerConfigurationParams

internal class SetEnableCameraButtonText(
    private val params: DocumentScannerConfigurationParams,
    private val fragment: CameraFragment,
    private val cameraBinding: GalleroSdkFragmentCameraBinding,
) : (Any) -> Unit {

    override fun invoke(receiver: Any) {
        // The cast throws if the value is null or not a String.
        cameraBinding.cameraView.permissionBinding.enableCameraBtn
            .setText(fragment.cameraConfiguration[params.key] as String)
    }
}
