/*
 * Applies one colour Int from cameraConfiguration[params.key] to the activity's status bar and to
 * the top toolbar. The window is changed only when the fragment has an activity and that activity
 * has a window; the toolbar is coloured in every case.
 */
package io.gallero.sdk.ui.view.camera

import android.os.Build
import android.view.View
import android.view.WindowManager
import androidx.core.graphics.ColorUtils
import io.gallero.sdk.databinding.GalleroSdkCameraViewBinding
import io.gallero.sdk.databinding.GalleroSdkFragmentCameraBinding
import io.gallero.sdk.ui.view.camera.configuration.DocumentScannerConfigurationParams
import kotlin.Unit
import kotlin.jvm.internal.Lambda

internal class SetTopBarBackgroundColor(
    private val binding: GalleroSdkCameraViewBinding,
    private val params: DocumentScannerConfigurationParams,
    private val fragment: CameraFragment,
    private val cameraBinding: GalleroSdkFragmentCameraBinding,
) : Lambda<Unit>(1), Function1<Any, Unit> {

    override fun invoke(receiver: Any) {
        val color = fragment.cameraConfiguration[params.key] as Int
        fragment.activity?.window?.run {
            // statusBarColor only takes effect while the window draws system bar backgrounds, so
            // the flag is added before the colour is set.
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            statusBarColor = color
            // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23, so older devices leave the
            // block here and keep their default icons.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return@run
            // Light status bar backgrounds get dark status bar icons
            if (ColorUtils.calculateLuminance(color) > 0.5) {
                // The flag is OR-ed in, keeping the other systemUiVisibility bits; white has
                // luminance 1.0 and sets it, black has 0.0 and does not.
                decorView?.let { it.systemUiVisibility = it.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR }
            }
        }

        // return@run leaves only the run block, so the toolbar is still coloured when activity or
        // window is null or the API is below 23.
        binding.cameraTopToolbar.setBackgroundColor(color)
    }
}
