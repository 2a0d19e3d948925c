/*
 * Acts as a function that reads the value stored under params.key in the fragment's
 * cameraConfiguration and shows it in the multiPageText view of the camera view binding.
 */
package io.gallero.sdk.ui.view.camera

import io.gallero.sdk.databinding.GalleroSdkCameraViewBinding
import io.gallero.sdk.databinding.GalleroSdkFragmentCameraBinding
import io.gallero.sdk.ui.view.camera.configuration.DocumentScannerConfigurationParams

internal class SetMultiPageText(
    private val binding: GalleroSdkCameraViewBinding,
    private val params: DocumentScannerConfigurationParams,
    private val fragment: CameraFragment,
    private val cameraBinding: GalleroSdkFragmentCameraBinding,
) : (Any) -> Unit {

    override fun invoke(receiver: Any) {
        // The cast throws if the stored value is null or not a String, and in that case the text
        // is left unchanged.
        binding.multiPageText.setText(fragment.cameraConfiguration[params.key] as String)
    }
}
