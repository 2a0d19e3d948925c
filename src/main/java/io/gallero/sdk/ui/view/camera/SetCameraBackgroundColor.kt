/*
 * Sets the camera holder's background from the Int colour stored under params.key in the
 * fragment's cameraConfiguration.
 */
package io.gallero.sdk.ui.view.camera

import io.gallero.sdk.databinding.GalleroSdkCameraViewBinding
import io.gallero.sdk.databinding.GalleroSdkFragmentCameraBinding
import io.gallero.sdk.ui.view.camera.configuration.DocumentScannerConfigurationParams
import kotlin.Unit
import kotlin.jvm.internal.Lambda

internal class SetCameraBackgroundColor(
    private val binding: GalleroSdkCameraViewBinding,
    private val params: DocumentScannerConfigurationParams,
    private val fragment: CameraFragment,
    private val cameraBinding: GalleroSdkFragmentCameraBinding,
) : Lambda<Unit>(1), Function1<Any, Unit> {

    override fun invoke(receiver: Any) {
        // A value that is not an Int makes the cast throw; a colour resource id would pass the
        // cast but be drawn as a raw ARGB value.
        binding.cameraHolder.setBackgroundColor(fragment.cameraConfiguration[params.key] as Int)
    }
}
