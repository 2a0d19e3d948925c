/*
 * Forwards the configured delay after focus completes to the camera view, reading it at each
 * invoke; the receiver argument plays no part.
 */
package io.gallero.sdk.ui.view.camera

import io.gallero.sdk.databinding.GalleroSdkCameraViewBinding
import io.gallero.sdk.databinding.GalleroSdkFragmentCameraBinding
import io.gallero.sdk.ui.view.camera.configuration.DocumentScannerConfigurationParams

internal class SetDelayAfterFocusCompleteMs(
        private val binding: GalleroSdkCameraViewBinding,
        private val params: DocumentScannerConfigurationParams,
        private val fragment: CameraFragment,
        private val cameraBinding: GalleroSdkFragmentCameraBinding
) : Function1<Any, Unit> {
    /**
     * The cast needs a boxed Long, so a stored 500 (an Int) throws while 500L works.
     */
    override fun invoke(receiver: Any) = binding.galleroCameraView.setDelayAfterFocusCompleteMs(
            fragment.cameraConfiguration.get(params.key) as Long)
}
