/*
 * Holds a caller-supplied key/value map and, one parameter at a time, pushes its values into the
 * presenter, the scanner view and its bindings, the scanner engine and the confirmation dialog
 * settings. setConfiguration must run before applyConfigurationValue, because each branch looks
 * its value up in the stored map by the parameter's key. A key missing from the map leaves its
 * target untouched, except for the top-bar button colors, which fall back to resource colors. Each
 * value is cast to the type its target expects, so a value of the wrong type throws
 * ClassCastException when its parameter is applied.
 */
package io.gallero.sdk.ui.view.licenseplate.configuration

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.os.Build
import android.view.View
import android.view.WindowManager
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import io.gallero.sdk.camera.CameraModule
import io.gallero.sdk.licenseplate.LicensePlateScanStrategy
import io.gallero.sdk.licenseplate.LicensePlateScanner
import io.gallero.sdk.ui.licenseplate.R
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode
import io.gallero.sdk.ui.view.licenseplate.LicensePlateScannerPresenter
import io.gallero.sdk.ui.view.licenseplate.LicensePlateScannerView
import io.gallero.sdk.ui.view.licenseplate.dialog.LicensePlateDialogConfig

class LicensePlateScannerConfigurationHelper {

    /**
     * Starts empty, so calling applyConfigurationValue before setConfiguration skips every
     * parameter except the button colors, which then get their resource defaults.
     */
    private var configuration: Map<String, Any> = hashMapOf()

    fun setConfiguration(map: Map<String, Any>) {
        // Replaces the whole map, so parameters set only in an earlier map are no longer seen by
        // later apply calls.
        configuration = map
    }

    /**
     * Applies only the single parameter passed in, so the caller has to invoke it once per
     * parameter it wants applied; context must be an Activity when TOP_BAR_BACKGROUND_COLOR is
     * applied.
     */
    internal fun applyConfigurationValue(value: LicensePlateScannerConfigurationParams,
                                presenter: LicensePlateScannerPresenter,
                                view: LicensePlateScannerView,
                                licensePlateScanner: LicensePlateScanner,
                                confirmationDialogConfig: LicensePlateDialogConfig,
                                context: Context) {

        val binding = view.binding
        when (value) {
            LicensePlateScannerConfigurationParams.FLASH_ENABLED -> checkIfValuePresented(value) {
                presenter.setFlashEnabled(configuration[value.key] as Boolean)
            }
            LicensePlateScannerConfigurationParams.ORIENTATION_LOCK_MODE -> checkIfValuePresented(value) {
                view.setCameraOrientationMode(configuration[value.key] as CameraOrientationMode)
            }
            LicensePlateScannerConfigurationParams.CAMERA_MODULE -> checkIfValuePresented(value) {
                view.setCameraModule(configuration[value.key] as CameraModule)
            }
            LicensePlateScannerConfigurationParams.TOP_BAR_BACKGROUND_COLOR -> checkIfValuePresented(value) {
                val color = configuration[value.key] as Int

                // The cast throws ClassCastException if the context is not an Activity, for
                // example an application context.
                val window = (context as Activity).window

                // Without this flag the window does not draw the status bar background, and the
                // status bar color set on the next line would not show.
                window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                window?.statusBarColor = color

                // The light-status-bar flag exists from API 23 on. Opaque white has luminance 1.0
                // and switches the bar to dark icons, while opaque black at 0.0 changes nothing.
                // The flag is only ever added here, never cleared, so a later dark color keeps the
                // dark icons.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (ColorUtils.calculateLuminance(color) > 0.5) {
                        window?.decorView?.let { it.systemUiVisibility = it.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR }
                    }
                }

                // The toolbar and the camera permission screen share the status bar color.
                binding.cameraTopToolbar.setBackgroundColor(color)
                view.permissionBinding.cameraPermissionView.setBackgroundColor(color)
            }
            // Both keys go through one branch with no presence check, so applying either one
            // recomputes and re-applies both colors, taking the resource default for any key
            // missing from the map.
            LicensePlateScannerConfigurationParams.TOP_BAR_BUTTONS_COLOR,
            LicensePlateScannerConfigurationParams.TOP_BAR_BUTTONS_INACTIVE_COLOR -> {
                val activeBtnColor =
                        if (configuration.containsKey(LicensePlateScannerConfigurationParams.TOP_BAR_BUTTONS_COLOR.key))
                            configuration[LicensePlateScannerConfigurationParams.TOP_BAR_BUTTONS_COLOR.key] as Int
                        else ContextCompat.getColor(context, R.color.gallero_sdk_colorAccent)

                val inactiveBtnColor =
                        if (configuration.containsKey(LicensePlateScannerConfigurationParams.TOP_BAR_BUTTONS_INACTIVE_COLOR.key))
                            configuration[LicensePlateScannerConfigurationParams.TOP_BAR_BUTTONS_INACTIVE_COLOR.key] as Int
                        else ContextCompat.getColor(context, R.color.gallero_sdk_camera_tool_button_color_inactive)

                // ColorStateList uses the first row that matches the view's state, so order
                // matters: a view that is pressed but unchecked matches row one and gets the
                // active color. The negated attribute in the last row matches any state that is
                // not checked.
                val states = arrayOf<IntArray>(
                        intArrayOf(android.R.attr.state_pressed), // pressed
                        intArrayOf(android.R.attr.state_checked), // checked
                        intArrayOf(android.R.attr.state_checked.unaryMinus()) // unchecked
                )

                // enableFlash button states
                val colors = intArrayOf(
                        activeBtnColor, // color for pressed state
                        activeBtnColor, // color for checked state
                        inactiveBtnColor // color for unchecked state
                )

                // Only the flash icon changes color with its state; the cancel button and the
                // permission screen get the fixed active color.
                val flashStateList = ColorStateList(states, colors)
                binding.flashIcon.setColorFilter(flashStateList)
                binding.cancelBtn.setTextColor(activeBtnColor)
                view.permissionBinding.cameraPermissionDescription.setTextColor(activeBtnColor)
                view.permissionBinding.enableCameraBtn.setTextColor(activeBtnColor)
                view.permissionBinding.cameraPermissionIcon.setColorFilter(activeBtnColor)
            }
            LicensePlateScannerConfigurationParams.CAMERA_OVERLAY_COLOR -> checkIfValuePresented(value) {
                binding.finderOverlay.overlayColor = configuration[value.key] as Int
            }
            LicensePlateScannerConfigurationParams.FINDER_LINE_COLOR -> checkIfValuePresented(value) {
                binding.finderOverlay.strokeColor = configuration[value.key] as Int
            }
            LicensePlateScannerConfigurationParams.FINDER_LINE_WIDTH -> checkIfValuePresented(value) {
                // The value must be boxed as Int; a Float or Double width fails the cast.
                binding.finderOverlay.strokeWidth = configuration[value.key] as Int
            }
            LicensePlateScannerConfigurationParams.CANCEL_BUTTON_TITLE -> checkIfValuePresented(value) {
                binding.cancelBtn.text = configuration[value.key] as String
            }
            LicensePlateScannerConfigurationParams.ENABLE_CAMERA_EXPLANATION_TEXT -> checkIfValuePresented(value) {
                view.permissionBinding.cameraPermissionDescription.text = configuration[value.key] as String
            }
            LicensePlateScannerConfigurationParams.ENABLE_CAMERA_BUTTON_TITLE -> checkIfValuePresented(value) {
                view.permissionBinding.enableCameraBtn.text = configuration[value.key] as String
            }
            LicensePlateScannerConfigurationParams.MIN_EQUAL_FRAMES_RESULTS_COUNT -> checkIfValuePresented(value) {
                // Both scanner settings take Int values, and this one goes through a setter
                // method, not a property.
                licensePlateScanner.setMinimumNumberOfRequiredFramesWithEqualScanResult(configuration[value.key] as Int)
            }
            LicensePlateScannerConfigurationParams.MAXIMUM_NUMBER_OF_ACCUMULATED_FRAMES -> checkIfValuePresented(value) {
                licensePlateScanner.maximumNumberOfAccumulatedFrames = (configuration[value.key] as Int)
            }
            LicensePlateScannerConfigurationParams.USE_BUTTONS_ALL_CAPS -> checkIfValuePresented(value) {
                val useCapsFlag = configuration[value.key] as Boolean
                // The enable-camera button and the cancel button always share the caps setting.
                view.permissionBinding.enableCameraBtn.isAllCaps = useCapsFlag
                binding.cancelBtn.isAllCaps = useCapsFlag
            }
            LicensePlateScannerConfigurationParams.CONFIRMATION_DIALOG_TITLE -> checkIfValuePresented(value) {
                // The dialog fields are only stored on the config object here; whatever later
                // builds the dialog from that config decides when they take effect.
                confirmationDialogConfig.dialogTitle = configuration[value.key] as String
            }
            LicensePlateScannerConfigurationParams.CONFIRMATION_DIALOG_MESSAGE -> checkIfValuePresented(value) {
                confirmationDialogConfig.dialogMessage = configuration[value.key] as String
            }
            LicensePlateScannerConfigurationParams.CONFIRMATION_DIALOG_CONFIRM_BUTTON_TITLE -> checkIfValuePresented(value) {
                confirmationDialogConfig.confirmButtonText = configuration[value.key] as String
            }
            LicensePlateScannerConfigurationParams.CONFIRMATION_DIALOG_RETRY_BUTTON_TITLE -> checkIfValuePresented(value) {
                confirmationDialogConfig.retryButtonText = configuration[value.key] as String
            }
            LicensePlateScannerConfigurationParams.CONFIRMATION_DIALOG_ACCENT_COLOR -> checkIfValuePresented(value) {
                confirmationDialogConfig.accentColor = configuration[value.key] as Int
            }
            LicensePlateScannerConfigurationParams.CONFIRMATION_DIALOG_CONFIRM_BUTTON_FILLED -> checkIfValuePresented(value) {
                confirmationDialogConfig.isButtonFilled = configuration[value.key] as Boolean
            }
            LicensePlateScannerConfigurationParams.CONFIRMATION_DIALOG_CONFIRM_BUTTON_FILLED_TEXT_COLOR -> checkIfValuePresented(value) {
                confirmationDialogConfig.filledButtonTextColor = configuration[value.key] as Int
            }
            LicensePlateScannerConfigurationParams.FINDER_TEXT_HINT -> checkIfValuePresented(value) {
                binding.finderDescription.text = configuration[value.key] as String
            }
            LicensePlateScannerConfigurationParams.FINDER_TEXT_HINT_COLOR -> checkIfValuePresented(value) {
                binding.finderDescription.setTextColor(configuration[value.key] as Int)
            }
            LicensePlateScannerConfigurationParams.SCAN_STRATEGY -> checkIfValuePresented(value) {
                // The value must already be a LicensePlateScanStrategy instance, not a name or
                // ordinal.
                licensePlateScanner.scanStrategy = (configuration[value.key] as LicensePlateScanStrategy)
            }
            LicensePlateScannerConfigurationParams.SIGNIFICANT_SHAKE_DELAY -> checkIfValuePresented(value) {
                // The value must be boxed as Long: a literal such as 500 put into the map as Int
                // throws ClassCastException here, so it has to be given as 500L.
                view.setSignificantShakeDelay(configuration[value.key] as Long)
            }
        }
    }

    @Suppress("SameParameterValue")
    @ColorInt
    private fun getColor(context: Context, @AttrRes attrColor: Int): Int {
        // Reads just the one requested attribute from the context's theme into a one-element
        // TypedArray, so index 0 is that attribute.
        val typedArray = context.obtainStyledAttributes(intArrayOf(attrColor))
        val colorId: Int
        try {
            // Gives 0 when the attribute is missing or is not a resource reference.
            colorId = typedArray.getResourceId(0, 0)
        } finally {
            // Recycling in finally returns the TypedArray even when the read throws.
            typedArray.recycle()
        }
        // A colorId of 0 makes ContextCompat.getColor throw Resources.NotFoundException.
        return ContextCompat.getColor(context, colorId)
    }

    // Runs the block only when the configuration holds a value for the given param; returns true then, otherwise null.
    private fun checkIfValuePresented(value: LicensePlateScannerConfigurationParams, block: (Any) -> Unit): Boolean? {
        // The block gets itemExists as its argument, which is always true when it runs; the
        // branches above never read it.
        val itemExists = configuration.containsKey(value.key)
        if (itemExists) block.invoke(itemExists)
        // Returns true when the block ran and null when the key was missing, never false.
        return if (itemExists) itemExists else null
    }
}
