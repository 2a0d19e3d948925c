/*
 * Acts as a function that looks up params.key in the fragment's cameraConfiguration and passes the
 * value to the camera view's setHintDontMove.
 */
package io.gallero.sdk.ui.view.camera

import io.gallero.sdk.databinding.GalleroSdkFragmentCameraBinding
import io.gallero.sdk.ui.view.camera.configuration.DocumentScannerConfigurationParams

internal class SetHintDontMove(
    private val params: DocumentScannerConfigurationParams,
    private val fragment: CameraFragment,
    private val cameraBinding: GalleroSdkFragmentCameraBinding,
) : (Any) -> Unit {

    override fun invoke(receiver: Any) {
        // A null or non-String value makes the cast throw before the camera view is called.
        cameraBinding.cameraView.setHintDontMove(fragment.cameraConfiguration[params.key] as String)
    }
}
