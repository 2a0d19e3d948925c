/*
 * Copies a caller-supplied key/value configuration onto the MRZ camera screen and the NFC passport
 * screen. setConfiguration stores the map. applyConfiguration then visits each
 * NfcPassportConfigurationParams constant in declaration order and sends it to a branch of
 * applyConfigurationValue. That branch casts the stored value and pushes it into a presenter, a
 * view binding or the passport view's configuration object. Most branches act only when their key
 * is present, through checkIfValuePresented; the top-bar button color branch uses resource colors
 * for missing keys. playSuccessBeep and getPassportPhotoSaveCallbackClass expose settings for
 * other code to read.
 */
package io.gallero.sdk.ui.view.nfc

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.widget.ImageView
import androidx.core.content.ContextCompat
import io.gallero.sdk.camera.CameraModule
import io.gallero.sdk.ui.nfc.R
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode
import io.gallero.sdk.ui.view.mrz.MRZCameraPresenter
import io.gallero.sdk.ui.view.mrz.MRZCameraView
import io.gallero.sdk.ui.view.nfc.configuration.NfcPassportConfigurationParams

class NfcPassportConfigHelper {
    /**
     * Holds the map from the last setConfiguration call. It starts empty, so applyConfiguration
     * run before setConfiguration skips every key-gated branch, but it still paints the top-bar
     * buttons with the resource default colors.
     */
    private var nfcPassportConfiguration: Map<String, Any> = HashMap()
    /**
     * This is a public var whose default is true. applyConfiguration overwrites it only when the
     * SUCCESS_BEEP_ENABLED key is present, so a missing key leaves whatever value it already held.
     */
    var playSuccessBeep = true

    fun setConfiguration(map: Map<String, Any>) {
        // The map reference is stored as given, not copied. Nothing reaches the views until
        // applyConfiguration is called, and a later setConfiguration replaces the whole map rather
        // than merging into it.
        nfcPassportConfiguration = map
    }

    fun applyConfiguration(
        mrzCameraPresenter: MRZCameraPresenter,
        nfcPassportPresenter: NfcPassportPresenter,
        mrzCameraView: MRZCameraView,
        nfcPassportView: NfcPassportView,
        context: Context
    ) {
        // TOP_BAR_BUTTONS_COLOR and TOP_BAR_BUTTONS_INACTIVE_COLOR share one branch, so that
        // branch runs once for each constant and applies the same colors twice.
        NfcPassportConfigurationParams.values().forEach {
            applyConfigurationValue(
                it,
                mrzCameraPresenter,
                nfcPassportPresenter,
                mrzCameraView,
                nfcPassportView,
                context
            )
        }
    }

    fun getPassportPhotoSaveCallbackClass(): Class<out PassportPhotoSaveCallback>? {
        // The safe cast returns null when the key is absent or the value is not a Class. Generic
        // type arguments are erased, so at runtime only the Class check happens, not the
        // PassportPhotoSaveCallback bound.
        return nfcPassportConfiguration[NfcPassportConfigurationParams.PASSPORT_PHOTO_SAVE_CALLBACK.key] as? Class<out PassportPhotoSaveCallback>
    }

    private fun applyConfigurationValue(
        value: NfcPassportConfigurationParams,
        mrzCameraPresenter: MRZCameraPresenter,
        nfcPassportPresenter: NfcPassportPresenter,
        mrzCameraView: MRZCameraView,
        nfcPassportView: NfcPassportView,
        context: Context
    ) {
        // The camera binding is read once, before the when, for every parameter, including those
        // whose branch never uses it.
        val cameraBinding = mrzCameraView.cameraBinding
        // Each branch uses a hard cast. A value of the wrong type throws ClassCastException out of
        // applyConfiguration, and every parameter later in the enum order is then left unapplied.
        when (value) {
            NfcPassportConfigurationParams.FLASH_ENABLED -> {
                checkIfValuePresented(value) {
                    mrzCameraPresenter.setFlashEnabled(
                        nfcPassportConfiguration[value.key] as Boolean
                    )
                }
            }

            NfcPassportConfigurationParams.SUCCESS_BEEP_ENABLED -> {
                checkIfValuePresented(value) {
                    playSuccessBeep = nfcPassportConfiguration[value.key] as Boolean
                }
            }

            NfcPassportConfigurationParams.ORIENTATION_LOCK_MODE -> {
                checkIfValuePresented(value) {
                    mrzCameraView
                        .setCameraOrientationMode(nfcPassportConfiguration[value.key] as CameraOrientationMode)
                }
            }

            NfcPassportConfigurationParams.CAMERA_MODULE -> {
                checkIfValuePresented(value) {
                    mrzCameraView
                        .setCameraModule(nfcPassportConfiguration[value.key] as CameraModule)
                }
            }

            NfcPassportConfigurationParams.TOP_BAR_BACKGROUND_COLOR -> {
                checkIfValuePresented(value) {
                    // One color is applied to three places: the camera toolbar, the permission
                    // screen background and the passport view toolbar.
                    cameraBinding.cameraTopToolbar.setBackgroundColor(nfcPassportConfiguration[value.key] as Int)
                    mrzCameraView.permissionBinding.cameraPermissionView.setBackgroundColor(
                        nfcPassportConfiguration[value.key] as Int
                    )
                    nfcPassportView.configuration
                        .setToolbarColor(nfcPassportConfiguration[value.key] as Int)
                }
            }

            NfcPassportConfigurationParams.TOP_BAR_BUTTONS_COLOR,
            NfcPassportConfigurationParams.TOP_BAR_BUTTONS_INACTIVE_COLOR -> {
                // Each of the two colors falls back to its own resource independently. If only
                // TOP_BAR_BUTTONS_COLOR is set, active states use that value and unchecked states
                // still use the inactive resource color.
                val color = when (nfcPassportConfiguration
                    .containsKey(NfcPassportConfigurationParams.TOP_BAR_BUTTONS_COLOR.key)) {
                    true -> nfcPassportConfiguration[NfcPassportConfigurationParams.TOP_BAR_BUTTONS_COLOR.key] as Int
                    else -> ContextCompat.getColor(context, R.color.gallero_sdk_colorAccent)
                }

                val inactiveColor = when (nfcPassportConfiguration
                    .containsKey(NfcPassportConfigurationParams.TOP_BAR_BUTTONS_INACTIVE_COLOR.key)) {
                    true -> nfcPassportConfiguration[NfcPassportConfigurationParams.TOP_BAR_BUTTONS_INACTIVE_COLOR.key] as Int
                    else -> ContextCompat.getColor(
                        context,
                        R.color.gallero_sdk_camera_tool_button_color_inactive
                    )
                }

                // A ColorStateList returns the color of the first row whose states match. A
                // pressed icon gets color even when unchecked, because the pressed row comes
                // first. A checked icon gets color, and an unchecked, unpressed icon gets
                // inactiveColor.
                val colorStateList = ColorStateList(
                    arrayOf(
                        intArrayOf(android.R.attr.state_pressed),
                        intArrayOf(android.R.attr.state_checked),
                        intArrayOf(-android.R.attr.state_checked)
                    ), intArrayOf(
                        color,
                        color,
                        inactiveColor
                    )
                )

                // Only the flash icon reacts to checked state. The cancel button, permission
                // texts, permission icon and passport toolbar buttons all receive the plain active
                // color.
                cameraBinding.flashIcon.setColorFilter(colorStateList)
                cameraBinding.cancelBtn.setTextColor(color)
                mrzCameraView.permissionBinding.cameraPermissionDescription.setTextColor(color)
                mrzCameraView.permissionBinding.enableCameraBtn.setTextColor(color)
                mrzCameraView.permissionBinding.cameraPermissionIcon.setColorFilter(color)
                nfcPassportView.configuration.setToolbarButtonColor(color)
            }

            NfcPassportConfigurationParams.CAMERA_OVERLAY_COLOR -> {
                checkIfValuePresented(value) {
                    val color = nfcPassportConfiguration[value.key] as Int
                    cameraBinding.finderOverlay.setOverlayColor(color)
                }
            }

            NfcPassportConfigurationParams.FINDER_LINE_COLOR -> {
                checkIfValuePresented(value) {
                    val color = nfcPassportConfiguration[value.key] as Int
                    cameraBinding.finderOverlay.setStrokeColor(color)
                    // Besides the overlay stroke, the finder image inside the view is recolored.
                    // Its width comes from a dimension resource, not from FINDER_LINE_WIDTH.
                    val border =
                        mrzCameraView.findViewById<ImageView>(R.id.mrz_nfc_document_finder).drawable
                    // Other drawable types are left untouched, so the finder image keeps its own
                    // color when it is not a GradientDrawable.
                    if (border is GradientDrawable) {
                        border.setStroke(
                            context.resources.getDimensionPixelSize(
                                R.dimen.mrz_nfc_finder_document_stroke_width
                            ),
                            color
                        )
                    }
                }
            }
            NfcPassportConfigurationParams.FINDER_TEXT_HINT_COLOR -> {
                checkIfValuePresented(value) {
                    cameraBinding.finderDescription
                        .setTextColor(nfcPassportConfiguration[value.key] as Int)
                }
            }
            NfcPassportConfigurationParams.FINDER_LINE_WIDTH -> {
                checkIfValuePresented(value) {
                    // The Int is handed to setStrokeWidth unchanged; this branch does no unit
                    // conversion.
                    cameraBinding.finderOverlay.setStrokeWidth(nfcPassportConfiguration[value.key] as Int)
                }
            }

            NfcPassportConfigurationParams.CANCEL_BUTTON_TITLE -> {
                checkIfValuePresented(value) {
                    cameraBinding.cancelBtn.text = nfcPassportConfiguration[value.key] as String
                }
            }
            NfcPassportConfigurationParams.FINDER_TEXT_HINT -> {
                checkIfValuePresented(value) {
                    cameraBinding.finderDescription.text =
                        nfcPassportConfiguration[value.key] as String
                }
            }
            NfcPassportConfigurationParams.ENABLE_CAMERA_EXPLANATION_TEXT -> {
                checkIfValuePresented(value) {
                    mrzCameraView.permissionBinding.cameraPermissionDescription.text =
                        nfcPassportConfiguration[value.key] as String
                }
            }
            NfcPassportConfigurationParams.ENABLE_CAMERA_BUTTON_TITLE -> {
                checkIfValuePresented(value) {
                    mrzCameraView.permissionBinding.enableCameraBtn.text =
                        nfcPassportConfiguration[value.key] as String
                }
            }
            NfcPassportConfigurationParams.SCAN_PASSPORT_TITLE -> {
                checkIfValuePresented(value) {
                    nfcPassportView.configuration
                        .setScanPassportTitle(nfcPassportConfiguration[value.key] as String)
                }
            }
            NfcPassportConfigurationParams.HOLD_OVER_THE_CHIP_TITLE -> {
                checkIfValuePresented(value) {
                    // The HOLD_OVER_THE_CHIP_TITLE text is routed to setDownloadDataTitle.
                    nfcPassportView.configuration
                        .setDownloadDataTitle(nfcPassportConfiguration[value.key] as String)
                }
            }
            NfcPassportConfigurationParams.DOWNLOADING_DATA_TITLE -> {
                checkIfValuePresented(value) {
                    nfcPassportView.configuration
                        .setDownloadingDataTitle(nfcPassportConfiguration[value.key] as String)
                }
            }
            NfcPassportConfigurationParams.DOWNLOAD_ERROR_TITLE -> {
                checkIfValuePresented(value) {
                    nfcPassportView.configuration
                        .setDownloadErrorTitle(nfcPassportConfiguration[value.key] as String)
                }
            }
            NfcPassportConfigurationParams.AUTH_ERROR_TITLE -> {
                checkIfValuePresented(value) {
                    nfcPassportView.configuration
                        .setAuthErrorTitle(nfcPassportConfiguration[value.key] as String)
                }
            }
            NfcPassportConfigurationParams.CHIP_DISABLED_ERROR_TITLE -> {
                checkIfValuePresented(value) {
                    nfcPassportView.configuration
                        .setChipDisabledErrorTitle(nfcPassportConfiguration[value.key] as String)
                }
            }
            NfcPassportConfigurationParams.NO_CHIP_ERROR_TITLE -> {
                checkIfValuePresented(value) {
                    nfcPassportView.configuration
                        .setNoChipErrorTitle(nfcPassportConfiguration[value.key] as String)
                }
            }
            NfcPassportConfigurationParams.RETRY_BUTTON_TITLE -> {
                checkIfValuePresented(value) {
                    nfcPassportView.configuration
                        .setRetryButtonTitle(nfcPassportConfiguration[value.key] as String)
                }
            }
            NfcPassportConfigurationParams.PROGRESS_BAR_COLOR -> {
                checkIfValuePresented(value) {
                    nfcPassportView.configuration
                        .setProgressBarColor(nfcPassportConfiguration[value.key] as Int)
                }
            }
            NfcPassportConfigurationParams.SHOULD_SAVE_PHOTO_IMAGE_IN_STORAGE -> {
                checkIfValuePresented(value) {
                    nfcPassportPresenter.setSavePhotoImageAllowed(
                        nfcPassportConfiguration[value.key] as Boolean
                    )
                }
            }
            NfcPassportConfigurationParams.USE_BUTTONS_ALL_CAPS -> {
                checkIfValuePresented(value) {
                    // One flag sets all caps on the camera screen's two buttons and on the
                    // passport view's buttons, so the screens stay consistent.
                    val allCaps = nfcPassportConfiguration[value.key] as Boolean
                    mrzCameraView.permissionBinding.enableCameraBtn.isAllCaps = allCaps
                    mrzCameraView.cameraBinding.cancelBtn.isAllCaps = allCaps

                    nfcPassportView.configuration.setButtonsAllCaps(allCaps)
                }
            }
            else -> {}
        }
    }

    // Runs the block only if the configuration holds a value for the given parameter.
    private fun checkIfValuePresented(
        value: NfcPassportConfigurationParams,
        block: (Any) -> Unit
    ): Boolean? {
        // takeIf turns the containsKey result into true or null. run then executes only for true,
        // with this bound to that Boolean. As a result the block receives the value true, not the
        // configuration value, which is why every branch reads the map itself.
        return nfcPassportConfiguration.containsKey(value.key).takeIf { it }
            ?.run {
                block.invoke(this)
                // Returns true when the block ran and null when the key is absent. Every caller in
                // applyConfigurationValue ignores this result.
                this
            }
    }
}
