/*
 * Holds a caller-supplied map of screen settings and pushes individual entries from it onto the ID
 * card camera screen, its permission prompt, the scanned-field list and their presenters. The map
 * is replaced wholesale by setConfiguration, and each entry is read only when
 * applyConfigurationValue is called for that parameter, so the map must be set before the apply
 * calls for it to take effect. Most branches do nothing when the parameter's key is absent, while
 * the top bar button colors and the details colors fall back to resource or theme colors. Each
 * value is cast to the type its target expects, so an entry of the wrong type throws
 * ClassCastException during apply.
 */
package io.gallero.sdk.ui.view.idcard.configuration

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import androidx.core.content.ContextCompat
import io.gallero.sdk.camera.CameraModule
import io.gallero.sdk.idcardscanner.IdScanResult
import io.gallero.sdk.ui.idcard.R
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode
import io.gallero.sdk.ui.view.idcard.IdCardCameraPresenter
import io.gallero.sdk.ui.view.idcard.IdCardCameraView
import io.gallero.sdk.ui.view.idcard.configuration.IdCardScannerConfigurationParams.*
import io.gallero.sdk.ui.view.idcard.list.IdCardFieldListPresenter
import io.gallero.sdk.ui.view.idcard.list.IdCardFieldListView

/**
 * Class that provide the ability to dynamically update the UI and Presentation layer
 * of Gallero ID card Configuration.
 */
class IdCardConfigurationHelper {

    /**
     * Configuration that helps to customize ui and behaviour of ID Card Scanning screen
     */
    internal var idCardCameraConfiguration: Map<String, Any> = hashMapOf()

    /**
     * Set the given configuration for the camera
     *
     * @param map params map, containing <String, Any> entries
     */
    fun setConfiguration(map: Map<String, Any>) {
        // Replaces the previous map rather than merging into it, so keys missing from the new map
        // are no longer seen by later apply calls; nothing is applied to any view here.
        this.idCardCameraConfiguration = map
    }

    //region Apply Configuration Value
    internal fun applyConfigurationValue(
        value: IdCardScannerConfigurationParams,
        idCardCameraPresenter: IdCardCameraPresenter,
        idCardFieldListPresenter: IdCardFieldListPresenter,
        idCardCameraView: IdCardCameraView,
        idCardFieldListView: IdCardFieldListView,
        context: Context
    ) {

        // Inside this scope unqualified names such as cameraTopToolbar, flashIcon, cancelBtn and
        // finderOverlay resolve against the camera binding, while permission and list widgets are
        // reached through their own bindings.
        with(idCardCameraView.cameraBinding) {

            // Each call handles exactly one parameter; parameters without a branch fall into the
            // empty else and change nothing.
            when (value) {
                // The lambda runs only when the key is present; a stored value that is not a
                // Boolean fails the cast and throws instead of being ignored.
                FLASH_ENABLED -> checkIfValuePresented(value) {
                    idCardCameraPresenter.isFlashEnabled = idCardCameraConfiguration[value.key] as Boolean
                }

                // The stored value must already be a CameraOrientationMode instance; a string or
                // ordinal is not converted.
                ORIENTATION_LOCK_MODE -> checkIfValuePresented(value) {
                    idCardCameraView.setCameraOrientationMode(idCardCameraConfiguration[value.key] as CameraOrientationMode)
                }

                // As with orientation, the entry must hold a CameraModule object itself.
                CAMERA_MODULE -> checkIfValuePresented(value) {
                    idCardCameraView.setCameraModule(idCardCameraConfiguration[value.key] as CameraModule)
                }

                // The value is taken as a packed ARGB color int, not a color resource id.
                TOP_BAR_BACKGROUND_COLOR -> checkIfValuePresented(value) {
                    cameraTopToolbar.setBackgroundColor(idCardCameraConfiguration[value.key] as Int)
                }

                // Both parameters share this branch, and it reads both keys every time, so
                // applying either one recomputes both colors. When a key is absent its color comes
                // from the SDK resources, which means this branch always repaints the buttons even
                // with an empty map.
                TOP_BAR_BUTTONS_COLOR, TOP_BAR_BUTTONS_INACTIVE_COLOR -> {
                    // Checked with containsKey before the cast, so only a present key is cast and
                    // an absent key never reaches the non-null Int cast.
                    val activeColor =
                        if (idCardCameraConfiguration.containsKey(TOP_BAR_BUTTONS_COLOR.key)) idCardCameraConfiguration[TOP_BAR_BUTTONS_COLOR.key] as Int
                        else ContextCompat.getColor(context, R.color.gallero_sdk_colorAccent)

                    // Inactive color is used only for the unchecked state of the flash icon below;
                    // every other widget in this branch gets the active color.
                    val inactiveColor =
                        if (idCardCameraConfiguration.containsKey(TOP_BAR_BUTTONS_INACTIVE_COLOR.key)) idCardCameraConfiguration[TOP_BAR_BUTTONS_INACTIVE_COLOR.key] as Int
                        else ContextCompat.getColor(
                            context,
                            R.color.gallero_sdk_camera_tool_button_color_inactive
                        )

                    // ColorStateList picks the first spec that matches the view's state, so order
                    // matters: a pressed, unchecked icon matches the pressed spec first and shows
                    // the active color rather than the inactive one.
                    val states = arrayOf(
                        intArrayOf(android.R.attr.state_pressed),
                        intArrayOf(android.R.attr.state_checked),
                        intArrayOf(-android.R.attr.state_checked)
                    )

                    // Colors line up with the state specs by index: pressed and checked share the
                    // active color, unchecked gets the inactive color.
                    val colors = intArrayOf(
                        activeColor,
                        activeColor,
                        inactiveColor
                    )

                    // Example: with only the button color key set to red, checked and pressed show
                    // red and unchecked shows the SDK's inactive resource color.
                    val colorStateList = ColorStateList(states, colors)

                    // Only the flash icon gets the state-dependent tint; the cancel button and
                    // permission views below take the single active color.
                    flashIcon.setColorFilter(colorStateList)
                    cancelBtn.setTextColor(activeColor)

                    // The permission prompt lives in a separate binding, so its text, button and
                    // icon are themed here to match the top bar buttons.
                    idCardCameraView.permissionBinding.apply {
                        cameraPermissionDescription.setTextColor(activeColor)
                        enableCameraBtn.setTextColor(activeColor)
                        cameraPermissionIcon.setColorFilter(activeColor)
                    }
                }

                // Sets the color of the finder overlay.
                CAMERA_OVERLAY_COLOR -> checkIfValuePresented(value) {
                    finderOverlay.setOverlayColor(idCardCameraConfiguration[value.key] as Int)
                }

                // Sets the finder overlay's stroke color.
                FINDER_LINE_COLOR -> checkIfValuePresented(value) {
                    finderOverlay.setStrokeColor(idCardCameraConfiguration[value.key] as Int)
                }

                // The width must be stored as an Int; a Float or Double entry throws on the cast.
                FINDER_LINE_WIDTH -> checkIfValuePresented(value) {
                    finderOverlay.setStrokeWidth(idCardCameraConfiguration[value.key] as Int)
                }

                // Sets the cancel button's text directly on the widget, so a later call with
                // another map overwrites it only if that map has the key.
                CANCEL_BUTTON_TITLE -> checkIfValuePresented(value) {
                    cancelBtn.text = idCardCameraConfiguration[value.key] as String
                }

                // Text for the camera permission prompt, shown through the permission binding
                // rather than the camera binding.
                ENABLE_CAMERA_EXPLANATION_TEXT -> checkIfValuePresented(value) {
                    idCardCameraView.permissionBinding.cameraPermissionDescription.text = idCardCameraConfiguration[value.key] as String
                }

                ENABLE_CAMERA_BUTTON_TITLE -> checkIfValuePresented(value) {
                    idCardCameraView.permissionBinding.enableCameraBtn.text = idCardCameraConfiguration[value.key] as String
                }

                // Applied straight to the clear button in the list binding.
                CLEAR_BUTTON_TITLE -> checkIfValuePresented(value) {
                    idCardFieldListView.listBinding.idCardClearButton.text = idCardCameraConfiguration[value.key] as String
                }

                // Stored on the list view's configuration object rather than set on a widget, so
                // it affects whatever reads that configuration afterwards.
                START_SCANNING_TITLE -> checkIfValuePresented(value) {
                    idCardFieldListView.configuration.startScanningTitle = idCardCameraConfiguration[value.key] as String
                }

                SUBMIT_BUTTON_TITLE -> checkIfValuePresented(value) {
                    idCardFieldListView.listBinding.idCardSubmitButton.text = idCardCameraConfiguration[value.key] as String
                }

                // Not gated by checkIfValuePresented: the nullable cast turns a missing key into
                // null, and the elvis branch then applies the color from the theme attribute
                // instead. A present value of a non-Int type still throws.
                DETAILS_BACKGROUND_COLOR -> {
                    (idCardCameraConfiguration[value.key] as Int?)?.let {
                        idCardFieldListView.setBottomSheetBackgroundColor(it)
                    }
                        ?: idCardFieldListView.setBottomSheetBackgroundColor(getColor(context, R.attr.details_color_background))
                }

                // Same present-or-theme pattern as the background color, using the primary details
                // attribute as the fallback.
                DETAILS_PRIMARY_COLOR -> {
                    (idCardCameraConfiguration[value.key] as Int?)?.let {
                        idCardFieldListView.setBottomSheetPrimaryColor(it)
                    }
                        ?: idCardFieldListView.setBottomSheetPrimaryColor(getColor(context, R.attr.details_color_primary))
                }

                // A missing key resolves to the theme's details accent color, so the submit button
                // is always themed when this parameter is applied.
                DETAILS_ACTION_COLOR -> {
                    val accentColor = (idCardCameraConfiguration[value.key] as Int?)
                        ?: getColor(context, R.attr.details_color_accent)


                    // The empty spec matches every state, so it must stay last; placed first it
                    // would hide the disabled spec and the button would never dim.
                    val states = arrayOf(
                        intArrayOf(-android.R.attr.state_enabled),
                        intArrayOf()
                    )

                    // Keeps the accent's RGB and sets alpha to 100 of 255. Example: accent
                    // 0xFF2196F3 becomes 0x642196F3, since 100 is 0x64 in hex.
                    val disabledAlphaColor = Color.argb(
                        IdCardConfigurationHelper.DISABLED_SUBMIT_ALPHA,
                        Color.red(accentColor),
                        Color.green(accentColor),
                        Color.blue(accentColor)
                    )

                    // Index 0 pairs the dimmed color with the disabled spec; index 1 pairs the
                    // full accent with the catch-all spec.
                    val colors = intArrayOf(
                        disabledAlphaColor,
                        accentColor
                    )

                    val colorStateList = ColorStateList(states, colors)

                    // Only the submit button's text color uses this state list; the clear button
                    // is left unchanged by this parameter.
                    idCardFieldListView.listBinding.let {

                        with (it.idCardSubmitButton) {
                            setTextColor(colorStateList)
                        }
                    }
                }

                // This and the following color entries are stored as color ints on the list view's
                // configuration rather than applied to widgets here.
                FIELDS_COUNT_TEXT_COLOR -> checkIfValuePresented(value) {
                    idCardFieldListView.configuration.fieldsCountTextColor = idCardCameraConfiguration[value.key] as Int
                }

                // Color for fields whose confidence is in the high band, stored for the list view.
                FIELD_CONFIDENCE_HIGH_COLOR -> checkIfValuePresented(value) {
                    idCardFieldListView.configuration.fieldConfidenceHighColor = idCardCameraConfiguration[value.key] as Int
                }

                FIELD_CONFIDENCE_MODERATE_COLOR -> checkIfValuePresented(value) {
                    idCardFieldListView.configuration.fieldConfidenceModerateColor =
                        idCardCameraConfiguration[value.key] as Int
                }

                FIELD_CONFIDENCE_LOW_COLOR -> checkIfValuePresented(value) {
                    idCardFieldListView.configuration.fieldConfidenceLowColor = idCardCameraConfiguration[value.key] as Int
                }

                FIELD_CONFIDENCE_TEXT_COLOR -> checkIfValuePresented(value) {
                    idCardFieldListView.configuration.fieldConfidenceTextColor = idCardCameraConfiguration[value.key] as Int
                }

                TIP_TEXT_COLOR -> checkIfValuePresented(value) {
                    idCardFieldListView.configuration.tipTextColor = idCardCameraConfiguration[value.key] as Int
                }

                TIP_BACKGROUND_COLOR -> checkIfValuePresented(value) {
                    idCardFieldListView.configuration.tipBackgroundColor = idCardCameraConfiguration[value.key] as Int
                }

                // Text entries from here on are also stored on the list configuration; each must
                // be a String or the cast throws.
                FIELDS_COUNT_TEXT -> checkIfValuePresented(value) {
                    idCardFieldListView.configuration.fieldsCountText = idCardCameraConfiguration[value.key] as String
                }

                CONFIDENCE_VALUE -> checkIfValuePresented(value) {
                    idCardFieldListView.configuration.confidenceValue = idCardCameraConfiguration[value.key] as String
                }

                SCAN_BACK_SIDE_TITLE -> checkIfValuePresented(value) {
                    idCardFieldListView.configuration.scanBackSideTitle = idCardCameraConfiguration[value.key] as String
                }

                SCAN_FRONT_SIDE_TITLE -> checkIfValuePresented(value) {
                    idCardFieldListView.configuration.scanFrontSideTitle = idCardCameraConfiguration[value.key] as String
                }

                SCANNED_EVERYTHING_TITLE -> checkIfValuePresented(value) {
                    idCardFieldListView.configuration.scannedEverythingTitle =
                        idCardCameraConfiguration[value.key] as String
                }

                IMAGE_TITLE -> checkIfValuePresented(value) {
                    idCardFieldListView.configuration.imageTitle = idCardCameraConfiguration[value.key] as String
                }

                NO_DATA_TITLE -> checkIfValuePresented(value) {
                    idCardFieldListView.configuration.noDataTitle = idCardCameraConfiguration[value.key] as String
                }

                // Each field title parameter writes one entry of customTranslationMap keyed by the
                // matching field type, overriding that field's label while other field types keep
                // their existing labels.
                FIELD_ISSUE_DATE_TITLE -> checkIfValuePresented(value) {
                    idCardFieldListView.configuration.customTranslationMap[IdScanResult.Field.Type.IssueDate] =
                        idCardCameraConfiguration[value.key] as String
                }

                // Same pattern as the issue date title, keyed by the height field type.
                FIELD_HEIGHT_TITLE -> checkIfValuePresented(value) {
                    idCardFieldListView.configuration.customTranslationMap[IdScanResult.Field.Type.Height] =
                        idCardCameraConfiguration[value.key] as String
                }

                FIELD_EYE_COLOR_TITLE -> checkIfValuePresented(value) {
                    idCardFieldListView.configuration.customTranslationMap[IdScanResult.Field.Type.EyeColor] =
                        idCardCameraConfiguration[value.key] as String
                }

                FIELD_PIN_TITLE -> checkIfValuePresented(value) {
                    idCardFieldListView.configuration.customTranslationMap[IdScanResult.Field.Type.PIN] =
                        idCardCameraConfiguration[value.key] as String
                }

                FIELD_EXPIRY_DATE_TITLE -> checkIfValuePresented(value) {
                    idCardFieldListView.configuration.customTranslationMap[IdScanResult.Field.Type.ExpiryDate] =
                        idCardCameraConfiguration[value.key] as String
                }

                FIELD_BIRTH_PLACE_TITLE -> checkIfValuePresented(value) {
                    idCardFieldListView.configuration.customTranslationMap[IdScanResult.Field.Type.Birthplace] =
                        idCardCameraConfiguration[value.key] as String
                }

                FIELD_NATIONALITY_TITLE -> checkIfValuePresented(value) {
                    idCardFieldListView.configuration.customTranslationMap[IdScanResult.Field.Type.Nationality] =
                        idCardCameraConfiguration[value.key] as String
                }

                FIELD_BIRTH_DATE_TITLE -> checkIfValuePresented(value) {
                    idCardFieldListView.configuration.customTranslationMap[IdScanResult.Field.Type.BirthDate] =
                        idCardCameraConfiguration[value.key] as String
                }

                FIELD_GIVEN_NAMES_TITLE -> checkIfValuePresented(value) {
                    idCardFieldListView.configuration.customTranslationMap[IdScanResult.Field.Type.GivenNames] =
                        idCardCameraConfiguration[value.key] as String
                }

                FIELD_SURNAME_TITLE -> checkIfValuePresented(value) {
                    idCardFieldListView.configuration.customTranslationMap[IdScanResult.Field.Type.Surname] =
                        idCardCameraConfiguration[value.key] as String
                }

                FIELD_ID_TITLE -> checkIfValuePresented(value) {
                    idCardFieldListView.configuration.customTranslationMap[IdScanResult.Field.Type.ID] =
                        idCardCameraConfiguration[value.key] as String
                }

                FIELD_ISSUING_AUTHORITY_TITLE -> checkIfValuePresented(value) {
                    idCardFieldListView.configuration.customTranslationMap[IdScanResult.Field.Type.IssuingAuthority] =
                        idCardCameraConfiguration[value.key] as String
                }

                FIELD_ADDRESS_TITLE -> checkIfValuePresented(value) {
                    idCardFieldListView.configuration.customTranslationMap[IdScanResult.Field.Type.Address] =
                        idCardCameraConfiguration[value.key] as String
                }

                FIELD_PSEUDONYM_TITLE -> checkIfValuePresented(value) {
                    idCardFieldListView.configuration.customTranslationMap[IdScanResult.Field.Type.Pseudonym] =
                        idCardCameraConfiguration[value.key] as String
                }

                // Label override for the machine readable zone field type.
                FIELD_MRZ_TITLE -> checkIfValuePresented(value) {
                    idCardFieldListView.configuration.customTranslationMap[IdScanResult.Field.Type.MRZ] =
                        idCardCameraConfiguration[value.key] as String
                }

                // Label overrides also cover image fields such as signature and photo, not only
                // text fields.
                FIELD_SIGNATURE_TITLE -> checkIfValuePresented(value) {
                    idCardFieldListView.configuration.customTranslationMap[IdScanResult.Field.Type.Signature] =
                        idCardCameraConfiguration[value.key] as String
                }

                FIELD_PHOTO_TITLE -> checkIfValuePresented(value) {
                    idCardFieldListView.configuration.customTranslationMap[IdScanResult.Field.Type.Photo] =
                        idCardCameraConfiguration[value.key] as String
                }

                FIELD_GENDER_TITLE -> checkIfValuePresented(value) {
                    idCardFieldListView.configuration.customTranslationMap[IdScanResult.Field.Type.Gender] =
                        idCardCameraConfiguration[value.key] as String
                }

                FIELD_COUNTRY_CODE_TITLE -> checkIfValuePresented(value) {
                    idCardFieldListView.configuration.customTranslationMap[IdScanResult.Field.Type.CountryCode] =
                        idCardCameraConfiguration[value.key] as String
                }

                FIELD_PASSPORT_TYPE_TITLE -> checkIfValuePresented(value) {
                    idCardFieldListView.configuration.customTranslationMap[IdScanResult.Field.Type.PassportType] =
                        idCardCameraConfiguration[value.key] as String
                }

                // The last label override, keyed by the maiden name field type.
                FIELD_MAIDEN_NAME_TITLE -> checkIfValuePresented(value) {
                    idCardFieldListView.configuration.customTranslationMap[IdScanResult.Field.Type.MaidenName] =
                        idCardCameraConfiguration[value.key] as String
                }

                // Stored on the list presenter, not on a view, so it controls presenter behaviour
                // for photo images rather than appearance.
                SHOULD_SAVE_PHOTO_IMAGE_IN_STORAGE -> checkIfValuePresented(value) {
                    idCardFieldListPresenter.savePhotoImageAllowed = idCardCameraConfiguration[value.key] as Boolean
                }

                // Same as the photo flag, for the signature image.
                SHOULD_SAVE_SIGNATURE_IMAGE_IN_STORAGE -> checkIfValuePresented(value) {
                    idCardFieldListPresenter.saveSignatureImageAllowed = idCardCameraConfiguration[value.key] as Boolean
                }

                // The cast checks only that the value is an ArrayList; element types are erased
                // and not checked, so a list of other objects passes here and fails later where
                // elements are used.
                ACCEPTED_DOCUMENT_TYPES -> checkIfValuePresented(value) {
                    val docTypes = idCardCameraConfiguration[value.key] as ArrayList<IdScanResult.DocumentType>

                    // The same list instance goes to both the camera view and the list presenter,
                    // so changes to it through one are seen by the other.
                    idCardCameraView.setAcceptedDocumentTypes(docTypes)
                    idCardFieldListPresenter.acceptedDocumentTypes = docTypes
                }

                // Requires a Float entry; a Double or Int value, as produced by many map builders,
                // throws on this cast.
                SHARPNESS_ACCEPTANCE_FACTOR -> checkIfValuePresented(value) {
                    idCardCameraView.setSharpnessAcceptanceFactor(idCardCameraConfiguration[value.key] as Float)
                }

                // One flag sets all-caps on four buttons across the list view, the permission
                // prompt and the camera screen, so they cannot be set separately through this
                // parameter.
                USE_BUTTONS_ALL_CAPS -> checkIfValuePresented(value) {
                    val useButtonAllCaps = idCardCameraConfiguration[value.key] as Boolean

                    idCardFieldListView.listBinding.idCardClearButton.isAllCaps = useButtonAllCaps
                    idCardFieldListView.listBinding.idCardSubmitButton.isAllCaps = useButtonAllCaps
                    idCardCameraView.permissionBinding.enableCameraBtn.isAllCaps = useButtonAllCaps
                    // Reached through cameraBinding explicitly, although the enclosing with block
                    // would also resolve cancelBtn to the same binding.
                    idCardCameraView.cameraBinding.cancelBtn.isAllCaps = useButtonAllCaps
                }

                else -> {
                }
            }
        }
    }

    /**
     * Resolves a theme attribute to a color in two steps: the attribute is looked up in the
     * context's theme to get a color resource id, then that id is resolved to a color int. The
     * attribute must reference a color resource; when the theme lacks it, the id falls back to 0
     * and ContextCompat.getColor throws for that id.
     */
    private fun getColor(context: Context, colorAttr: Int): Int {
        // A one-element attribute array, so the resolved value sits at index 0 of the typed array.
        val typedArray = context.obtainStyledAttributes(intArrayOf(colorAttr))

        // The try-finally recycles the typed array even if reading it throws, and the id is
        // captured first so recycling does not affect the returned value.
        val colorResId = try {
            typedArray.getResourceId(0, 0)
        } finally {
            typedArray.recycle()
        }

        return ContextCompat.getColor(context, colorResId)
    }

    /**
     * Runs [block] only when the configuration contains an entry for [value];
     * returns `true` in that case and `null` otherwise.
     */
    private fun checkIfValuePresented(
        value: IdCardScannerConfigurationParams,
        block: Boolean.() -> Unit
    ): Boolean? = idCardCameraConfiguration.containsKey(value.key).takeIf { it }?.apply(block)

    companion object {
        // Alpha on the 0–255 scale used by Color.argb, so disabled submit text is drawn at about
        // 39% opacity of the accent color.
        private const val DISABLED_SUBMIT_ALPHA = 100
    }
}
