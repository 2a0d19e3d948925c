/*
 * Acts as a function that reads the value under params.key in the fragment's cameraConfiguration
 * and sets it as the text of the cameraPermissionDescription view, reached through cameraBinding.
 */
package io.gallero.sdk.ui.view.camera

import io.gallero.sdk.databinding.GalleroSdkFragmentCameraBinding
import io.gallero.sdk.ui.view.camera.configuration.DocumentScannerConfigurationParams

internal class SetCameraPermissionDescription(
    private val params: DocumentScannerConfigurationParams,
    private val fragment: CameraFragment,
    private val cameraBinding: GalleroSdkFragmentCameraBinding,
) : (Any) -> Unit {

    override fun invoke(receiver: Any) {
        // The cast throws if the value is null or not a String, so nothing is set.
        cameraBinding.cameraView.permissionBinding.cameraPermissionDescription
            .setText(fragment.cameraConfiguration[params.key] as String)
    }
}
