/*
 * Applies the auto-snapping flag stored under params.key in the fragment's camera configuration to
 * the fragment's presenter whenever this function object is invoked.
 */
package io.gallero.sdk.ui.view.camera

import io.gallero.sdk.databinding.GalleroSdkFragmentCameraBinding
import io.gallero.sdk.ui.view.camera.configuration.DocumentScannerConfigurationParams

internal class AutoSnappingEnabledSetter(
        private val params: DocumentScannerConfigurationParams,
        private val fragment: CameraFragment,
        private val cameraBinding: GalleroSdkFragmentCameraBinding
) : (Any) -> Unit {
    /**
     * The receiver argument is ignored; a missing or non-Boolean stored value makes the cast
     * throw.
     */
    override fun invoke(receiver: Any) {
        fragment.cameraPresenter.setAutoSnappingEnabled(
                fragment.cameraConfiguration.get(params.key) as Boolean
        )
    }
}
