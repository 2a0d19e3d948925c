/*
 * Paints the status bar, the camera top toolbar and the camera permission view with one configured
 * color. The color is read as an Int from the helper's configuration under params.key. On API 23
 * and later, a light color also switches the status bar icons to dark. The argument o is unused.
 */
package io.gallero.sdk.ui.view.idcard.configuration

import android.app.Activity
import android.content.Context
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager

import androidx.core.graphics.ColorUtils

import io.gallero.sdk.ui.idcard.databinding.GalleroSdkIdcardCameraViewBinding
import io.gallero.sdk.ui.view.idcard.IdCardCameraPresenter
import io.gallero.sdk.ui.view.idcard.IdCardCameraView
import io.gallero.sdk.ui.view.idcard.list.IdCardFieldListPresenter
import io.gallero.sdk.ui.view.idcard.list.IdCardFieldListView

internal class ApplyStatusBarColor(
    private val binding: GalleroSdkIdcardCameraViewBinding,
    private val helper: IdCardConfigurationHelper,
    private val params: IdCardScannerConfigurationParams,
    private val idCardCameraPresenter: IdCardCameraPresenter,
    private val idCardCameraView: IdCardCameraView,
    private val context: Context,
    private val idCardFieldListView: IdCardFieldListView,
    private val idCardFieldListPresenter: IdCardFieldListPresenter
) : (Any) -> Unit {
    override fun invoke(o: Any) {
        val color = helper.idCardCameraConfiguration[params.key] as Int
        // context must be an Activity, because any other Context makes this cast throw. The window
        // is handled as nullable, so each window call below is skipped when it is null.
        val window: Window? = (context as Activity).window
        // statusBarColor only takes effect when the window draws the system bar backgrounds, so
        // the flag is added before the color is set.
        window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window?.statusBarColor = color
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists from API 23 (M), so older versions skip the icon
        // switch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Light status bar backgrounds get dark status bar icons
            if (ColorUtils.calculateLuminance(color) > 0.5) {
                // The flag is OR-ed into the existing visibility so other system UI flags stay
                // set. For example, white has luminance 1.0 and sets the flag, while black has 0.0
                // and does not.
                window?.decorView?.let { it.systemUiVisibility = it.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR }
            }
        }
        // The toolbar and the permission view get the same color as the status bar.
        // idCardCameraView is used only to reach its permissionBinding.
        binding.cameraTopToolbar.setBackgroundColor(color)
        idCardCameraView.permissionBinding.cameraPermissionView.setBackgroundColor(color)
    }

}
