/*
 * Forwards the Int stored under the params key in the fragment's camera configuration to the
 * camera presenter as the maximum number of pages whenever this function is invoked.
 */
package io.gallero.sdk.ui.view.camera

import io.gallero.sdk.databinding.GalleroSdkFragmentCameraBinding
import io.gallero.sdk.ui.view.camera.configuration.DocumentScannerConfigurationParams

internal class SetMaxNumberOfPages(
    private val params: DocumentScannerConfigurationParams,
    private val fragment: CameraFragment,
    private val cameraBinding: GalleroSdkFragmentCameraBinding,
) : Function1<Any, Unit> {
    override fun invoke(receiver: Any) {
        fragment.cameraPresenter.setMaxNumberOfPages(fragment.cameraConfiguration[params.key] as Int)
    }
}
