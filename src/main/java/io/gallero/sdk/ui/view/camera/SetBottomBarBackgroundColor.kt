/*
 * Applies one colour Int from cameraConfiguration[params.key] to the bottom toolbar and to the
 * camera permission view, so both areas share one background; the receiver passed to invoke is
 * unused.
 */
package io.gallero.sdk.ui.view.camera

import io.gallero.sdk.databinding.GalleroSdkCameraViewBinding
import io.gallero.sdk.databinding.GalleroSdkFragmentCameraBinding
import io.gallero.sdk.ui.view.camera.configuration.DocumentScannerConfigurationParams
import kotlin.Unit
import kotlin.jvm.internal.Lambda

internal class SetBottomBarBackgroundColor(
    private val binding: GalleroSdkCameraViewBinding,
    private val params: DocumentScannerConfigurationParams,
    private val fragment: CameraFragment,
    private val cameraBinding: GalleroSdkFragmentCameraBinding,
) : Lambda<Unit>(1), Function1<Any, Unit> {

    override fun invoke(receiver: Any) {
        binding.cameraBottomToolbar.setBackgroundColor(fragment.cameraConfiguration[params.key] as Int)
        // The map is read a second time with the same key, so both views get the same colour
        // unless the map changes between the two reads.
        cameraBinding.cameraView.permissionBinding.cameraPermissionView.setBackgroundColor(fragment.cameraConfiguration[params.key] as Int)
    }
}
