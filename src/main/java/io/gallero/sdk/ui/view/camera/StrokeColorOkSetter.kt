/*
 * Uses one Int colour from the fragment's camera configuration to tint both the progress spinner
 * and the polygon outline drawn in the OK state.
 */
package io.gallero.sdk.ui.view.camera

import android.graphics.PorterDuff
import io.gallero.sdk.databinding.GalleroSdkCameraViewBinding
import io.gallero.sdk.databinding.GalleroSdkFragmentCameraBinding
import io.gallero.sdk.ui.view.camera.configuration.DocumentScannerConfigurationParams

/**
 * Both target views come from the separate camera-view binding passed in, not from cameraBinding.
 */
internal class StrokeColorOkSetter(
        private val cameraViewBinding: GalleroSdkCameraViewBinding,
        private val params: DocumentScannerConfigurationParams,
        private val fragment: CameraFragment,
        private val cameraBinding: GalleroSdkFragmentCameraBinding
) : (Any) -> Unit {
    override fun invoke(receiver: Any) {
        // SRC_IN keeps the drawable's alpha shape and replaces its colour, so the spinner shows
        // exactly the configured colour; a missing or non-Int value throws here.
        cameraViewBinding.progressView.indeterminateDrawable.setColorFilter(
                fragment.cameraConfiguration.get(params.key) as Int,
                PorterDuff.Mode.SRC_IN
        )
        // The key is read a second time, so both views get the same colour unless the
        // configuration changes between the two reads.
        cameraViewBinding.polygonView.setStrokeColorOK(
                fragment.cameraConfiguration.get(params.key) as Int
        )
    }
}
