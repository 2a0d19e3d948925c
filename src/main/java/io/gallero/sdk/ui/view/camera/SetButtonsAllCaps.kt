/*
 * Applies one Boolean from the fragment's camera configuration, looked up by the params key, as
 * the all-caps setting of three buttons: cancel, save and the camera view's enable-camera
 * permission button.
 */
package io.gallero.sdk.ui.view.camera

import io.gallero.sdk.databinding.GalleroSdkCameraViewBinding
import io.gallero.sdk.databinding.GalleroSdkFragmentCameraBinding
import io.gallero.sdk.ui.view.camera.configuration.DocumentScannerConfigurationParams

internal class SetButtonsAllCaps(
    private val binding: GalleroSdkCameraViewBinding,
    private val params: DocumentScannerConfigurationParams,
    private val fragment: CameraFragment,
    private val cameraBinding: GalleroSdkFragmentCameraBinding,
) : Function1<Any, Unit> {
    override fun invoke(receiver: Any) {
        // A null or non-Boolean entry makes the cast throw before any button is changed.
        val allCaps = fragment.cameraConfiguration[params.key] as Boolean
        binding.cancelBtn.isAllCaps = allCaps
        binding.saveBtn.isAllCaps = allCaps
        cameraBinding.cameraView.permissionBinding.enableCameraBtn.isAllCaps = allCaps
    }
}
