/*
 * Shows or hides the multi-page button according to a Boolean in the fragment's camera
 * configuration under the params key.
 */
package io.gallero.sdk.ui.view.camera

import android.view.View
import io.gallero.sdk.databinding.GalleroSdkCameraViewBinding
import io.gallero.sdk.databinding.GalleroSdkFragmentCameraBinding
import io.gallero.sdk.ui.view.camera.configuration.DocumentScannerConfigurationParams
import kotlin.Unit
import kotlin.jvm.internal.Lambda

internal class SetMultiPageButtonHidden(
    private val binding: GalleroSdkCameraViewBinding,
    private val params: DocumentScannerConfigurationParams,
    private val fragment: CameraFragment,
    private val cameraBinding: GalleroSdkFragmentCameraBinding,
) : Lambda<Unit>(1), Function1<Any, Unit> {

    override fun invoke(receiver: Any) {
        // A value of true maps to View.GONE, which removes the button from layout with no gap left
        // behind. A value of false sets it visible, so a later invoke can undo an earlier hide.
        binding.multiPageBtn.visibility = if (fragment.cameraConfiguration[params.key] as Boolean) View.GONE else View.VISIBLE
    }
}
