/*
 * Routes the configured shutter sound flag to the fragment's camera presenter rather than to a
 * view, reading it on every invoke.
 */
package io.gallero.sdk.ui.view.camera

import io.gallero.sdk.databinding.GalleroSdkFragmentCameraBinding
import io.gallero.sdk.ui.view.camera.configuration.DocumentScannerConfigurationParams

internal class SetShutterSoundEnabled(
        private val params: DocumentScannerConfigurationParams,
        private val fragment: CameraFragment,
        private val cameraBinding: GalleroSdkFragmentCameraBinding
) : Function1<Any, Unit> {
    /**
     * Needs a non-null Boolean under params.key, otherwise the cast throws.
     */
    override fun invoke(receiver: Any) = fragment.cameraPresenter.setShutterSoundEnabled(
            fragment.cameraConfiguration.get(params.key) as Boolean)
}
