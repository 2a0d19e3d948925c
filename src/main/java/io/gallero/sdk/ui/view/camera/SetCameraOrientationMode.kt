/*
 * Passes the CameraOrientationMode stored under the params key in the fragment's camera
 * configuration on to the camera view whenever invoked.
 */
package io.gallero.sdk.ui.view.camera

import io.gallero.sdk.databinding.GalleroSdkFragmentCameraBinding
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode
import io.gallero.sdk.ui.view.camera.configuration.DocumentScannerConfigurationParams

internal class SetCameraOrientationMode(
    private val params: DocumentScannerConfigurationParams,
    private val fragment: CameraFragment,
    private val cameraBinding: GalleroSdkFragmentCameraBinding,
) : Function1<Any, Unit> {
    override fun invoke(receiver: Any) {
        // Any other value type, or null, makes the cast throw here.
        cameraBinding.cameraView.setCameraOrientationMode(fragment.cameraConfiguration[params.key] as CameraOrientationMode)
    }
}
