/*
 * Uses one colour Int from cameraConfiguration[params.key] for the top bar's save and cancel
 * buttons and for the description, button and icon of the camera permission view.
 */
package io.gallero.sdk.ui.view.camera

import android.graphics.PorterDuff
import io.gallero.sdk.databinding.GalleroSdkCameraViewBinding
import io.gallero.sdk.databinding.GalleroSdkFragmentCameraBinding
import io.gallero.sdk.ui.view.camera.configuration.DocumentScannerConfigurationParams
import kotlin.Unit
import kotlin.jvm.internal.Lambda

internal class SetTopBarButtonsColor(
    private val binding: GalleroSdkCameraViewBinding,
    private val params: DocumentScannerConfigurationParams,
    private val fragment: CameraFragment,
    private val cameraBinding: GalleroSdkFragmentCameraBinding,
) : Lambda<Unit>(1), Function1<Any, Unit> {

    override fun invoke(receiver: Any) {
        val color = fragment.cameraConfiguration[params.key] as Int
        binding.saveBtn.setTextColor(color)
        // compoundDrawables always has four slots (left, top, right, bottom) with null for empty
        // ones, so nulls are dropped; SRC_IN keeps each icon's shape but replaces its colours with
        // the given one.
        binding.saveBtn.compoundDrawables.filterNotNull().forEach {
            it.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        }
        binding.cancelBtn.setTextColor(color)
        cameraBinding.cameraView.permissionBinding.cameraPermissionDescription.setTextColor(color)
        cameraBinding.cameraView.permissionBinding.enableCameraBtn.setTextColor(color)
        // ImageView.setColorFilter with only an Int uses SRC_ATOP mode, not the SRC_IN used on the
        // save button's drawables.
        cameraBinding.cameraView.permissionBinding.cameraPermissionIcon.setColorFilter(color)
    }
}
