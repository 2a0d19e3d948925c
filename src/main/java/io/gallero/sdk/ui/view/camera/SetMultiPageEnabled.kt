/*
 * Acts as a function that reads a Boolean under params.key in the fragment's cameraConfiguration
 * and forwards it to the fragment's cameraPresenter rather than to a view.
 */
package io.gallero.sdk.ui.view.camera

import io.gallero.sdk.databinding.GalleroSdkFragmentCameraBinding
import io.gallero.sdk.ui.view.camera.configuration.DocumentScannerConfigurationParams

internal class SetMultiPageEnabled(
    private val params: DocumentScannerConfigurationParams,
    private val fragment: CameraFragment,
    private val cameraBinding: GalleroSdkFragmentCameraBinding,
) : (Any) -> Unit {

    override fun invoke(receiver: Any) {
        // The cast throws for null or any non-Boolean value, so a String such as "true" is
        // rejected rather than converted.
        fragment.cameraPresenter.setMultiPageEnabled(fragment.cameraConfiguration[params.key] as Boolean)
    }
}
