/*
 * Recolors the hint background to one configured color by setting both gradient stops to it,
 * leaving no visible gradient.
 */
package io.gallero.sdk.ui.view.camera

import android.graphics.drawable.GradientDrawable
import io.gallero.sdk.databinding.GalleroSdkCameraViewBinding
import io.gallero.sdk.databinding.GalleroSdkFragmentCameraBinding
import io.gallero.sdk.ui.view.camera.configuration.DocumentScannerConfigurationParams

internal class SetHintBackgroundColors(
        private val binding: GalleroSdkCameraViewBinding,
        private val params: DocumentScannerConfigurationParams,
        private val fragment: CameraFragment,
        private val cameraBinding: GalleroSdkFragmentCameraBinding
) : Function1<Any, Unit> {
    /**
     * The hint background must be a GradientDrawable or the first cast throws; mutate() returns a
     * plain Drawable, hence the second cast.
     */
    override fun invoke(receiver: Any) {
        // mutate() keeps the color change from leaking into other users of the same drawable
        ((binding.hint.background as GradientDrawable).mutate() as GradientDrawable).colors = (fragment.cameraConfiguration
                .get(params.key) as Int).let {
            // A stored color c yields stops [c, c].
            intArrayOf(it, it)
        }
    }
}
