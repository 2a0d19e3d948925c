/*
 * Reads the Float stored under the params key in the fragment's camera configuration and hands it
 * to the camera view as its auto-snapping sensitivity each time this function is invoked.
 */
package io.gallero.sdk.ui.view.camera

import io.gallero.sdk.databinding.GalleroSdkFragmentCameraBinding
import io.gallero.sdk.ui.view.camera.configuration.DocumentScannerConfigurationParams

internal class SetAutoSnappingSensitivity(
    private val params: DocumentScannerConfigurationParams,
    private val fragment: CameraFragment,
    private val cameraBinding: GalleroSdkFragmentCameraBinding,
) : Function1<Any, Unit> {
    override fun invoke(receiver: Any) {
        cameraBinding.cameraView.setAutosnappingSensitivity(fragment.cameraConfiguration[params.key] as Float)
    }
}
