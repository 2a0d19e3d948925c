/*
 * Builds a string-keyed map of scanner settings. Each setter stores its argument through put under
 * the key of one DocumentScannerConfigurationParams entry, and readers take the public map as the
 * result. Keys that were never set stay absent, and setting a parameter again replaces its earlier
 * value. Values are stored boxed and untyped, so the type a setter accepts is the only thing
 * fixing the type a reader can later cast that key's value to.
 */
package io.gallero.sdk.ui.view.camera.configuration

import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode
import io.gallero.sdk.ui.view.camera.configuration.DocumentScannerConfigurationParams.*
import java.io.Serializable

/**
 * Collects the settings for DocumentScannerActivity; only the settings made here are applied.
 */
class DocumentScannerConfiguration {

    /**
     * The map is public and mutable, so callers can also add or replace entries directly and
     * bypass the typed setters. HashMap is Serializable, so the whole map can be serialized as one
     * value.
     */
    val documentScannerConfiguration: HashMap<String, Serializable> = hashMapOf()

    /**
     * The later call wins: setPolygonColor(a) followed by setPolygonColor(b) leaves only b under
     * that key.
     */
    private fun put(param: DocumentScannerConfigurationParams, value: Serializable) {
        documentScannerConfiguration[param.key] = value
    }

    /**
     * Each setter returns the Unit from put, so calls cannot be chained builder-style. Boolean and
     * Int arguments are boxed to satisfy the Serializable parameter.
     */
    fun setMultiPageEnabled(multiPageEnabled: Boolean) = put(MULTI_PAGE_ENABLED, multiPageEnabled)

    fun setIgnoreBadAspectRatio(ignoreBadAspectRatio: Boolean) = put(IGNORE_BAD_ASPECT_RATIO, ignoreBadAspectRatio)

    fun setOrientationLockMode(orientationLockMode: CameraOrientationMode) = put(ORIENTATION_LOCK_MODE, orientationLockMode)

    /**
     * Colour Ints are stored unchecked, exactly as passed, as packed colour values.
     */
    fun setBottomBarButtonsColor(bottomBarButtonsColor: Int) = put(BOTTOM_BAR_BUTTONS_COLOR, bottomBarButtonsColor)

    fun setTopBarButtonsActiveColor(topBarButtonsActiveColor: Int) = put(TOP_BAR_BUTTONS_ACTIVE_COLOR, topBarButtonsActiveColor)

    fun setTopBarButtonsInactiveColor(topBarButtonsInactiveColor: Int) = put(TOP_BAR_BUTTONS_INACTIVE_COLOR, topBarButtonsInactiveColor)

    fun setPolygonColorOK(polygonColorOK: Int) = put(POLYGON_COLOR_OK, polygonColorOK)

    fun setPolygonColor(polygonColor: Int) = put(POLYGON_COLOR, polygonColor)

    fun setUserGuidanceBackgroundColor(userGuidanceBackgroundColor: Int) = put(USER_GUIDANCE_BACKGROUND_COLOR, userGuidanceBackgroundColor)

    fun setUserGuidanceTextColor(userGuidanceTextColor: Int) = put(USER_GUIDANCE_TEXT_COLOR, userGuidanceTextColor)

    fun setShutterButtonAutoOuterColor(shutterButtonAutoOuterColor: Int) = put(SHUTTER_BUTTON_AUTO_OUTER_COLOR, shutterButtonAutoOuterColor)

    fun setShutterButtonManualOuterColor(shutterButtonManualOuterColor: Int) = put(SHUTTER_BUTTON_MANUAL_OUTER_COLOR, shutterButtonManualOuterColor)

    /**
     * Titles and hint texts are stored as given, one String per key, with no check on their
     * content.
     */
    fun setAutoSnappingButtonTitle(autoSnappingButtonTitle: String) = put(AUTO_SNAPPING_BUTTON_TITLE, autoSnappingButtonTitle)

    fun setCancelButtonTitle(cancelButtonTitle: String) = put(CANCEL_BUTTON_TITLE, cancelButtonTitle)

    fun setEnableCameraButtonTitle(enableCameraButtonTitle: String) = put(ENABLE_CAMERA_BUTTON_TITLE, enableCameraButtonTitle)

    fun setFlashButtonTitle(flashButtonTitle: String) = put(FLASH_BUTTON_TITLE, flashButtonTitle)

    fun setMultiPageButtonTitle(multiPageButtonTitle: String) = put(MULTI_PAGE_BUTTON_TITLE, multiPageButtonTitle)

    fun setPageCounterButtonTitle(pageCounterButtonTitle: String) = put(PAGE_COUNTER_BUTTON_TITLE, pageCounterButtonTitle)

    fun setEnableCameraExplanationText(enableCameraExplanationText: String) = put(ENABLE_CAMERA_EXPLANATION_TEXT, enableCameraExplanationText)

    fun setTextHintBadAngles(textHintBadAngles: String) = put(TEXT_HINT_BAD_ANGLES, textHintBadAngles)

    fun setTextHintNothingDetected(textHintNothingDetected: String) = put(TEXT_HINT_NOTHING_DETECTED, textHintNothingDetected)

    fun setTextHintOK(textHintOK: String) = put(TEXT_HINT_OK, textHintOK)

    fun setTextHintBadAspectRatio(textHintBadAspectRatio: String) = put(TEXT_HINT_BAD_ASPECT_RATIO, textHintBadAspectRatio)

    fun setTextHintTooDark(textHintTooDark: String) = put(TEXT_HINT_TOO_DARK, textHintTooDark)

    fun setTextHintTooNoisy(textHintTooNoisy: String) = put(TEXT_HINT_TOO_NOISY, textHintTooNoisy)

    fun setTextHintTooSmall(textHintTooSmall: String) = put(TEXT_HINT_TOO_SMALL, textHintTooSmall)
}
