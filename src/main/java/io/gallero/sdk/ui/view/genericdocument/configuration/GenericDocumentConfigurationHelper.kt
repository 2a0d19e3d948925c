/*
 * Pushes values from a key-to-value configuration map onto the recognizer's camera and field-list
 * presenters and views, one configuration parameter per call. The caller first stores the map with
 * setConfiguration, then calls applyConfigurationValue for each parameter it wants applied. Each
 * parameter reads its own key from the stored map, casts the value to the type the target setter
 * expects, and writes it to a camera binding, a permission binding, a list binding, the list
 * view's configuration object or a presenter. Parameters that are absent from the map are mostly
 * skipped, while a few fall back to resource or theme colors.
 */
package io.gallero.sdk.ui.view.genericdocument.configuration

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import androidx.annotation.AttrRes
import androidx.core.content.ContextCompat
import io.gallero.genericdocument.entity.DocumentProperties
import io.gallero.genericdocument.entity.FieldProperties
import io.gallero.genericdocument.entity.RootDocumentType
import io.gallero.sdk.camera.CameraModule
import io.gallero.sdk.ui.genericdocument.R
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode
import io.gallero.sdk.ui.view.genericdocument.GenericDocumentCameraPresenter
import io.gallero.sdk.ui.view.genericdocument.GenericDocumentCameraView
import io.gallero.sdk.ui.view.genericdocument.list.GenericDocumentFieldListPresenter
import io.gallero.sdk.ui.view.genericdocument.list.GenericDocumentFieldListView

/**
 * @suppress
 */
class GenericDocumentConfigurationHelper {
  /**
   * Starts empty, so before setConfiguration is called every guarded branch is skipped and only
   * the unguarded color branches run, using their default colors.
   */
  private var configuration: Map<String, Any> = HashMap()

  /**
   * Stores the caller's map reference rather than a copy, so later changes to a mutable map passed
   * here are seen by later applyConfigurationValue calls.
   */
  fun setConfiguration(map: Map<String, Any>) {
    configuration = map
  }

  /**
   * Apply Documents Recognizer configuration for Camera and List to the passed objects
   */
  internal fun applyConfigurationValue(
    value: GenericDocumentRecognizerConfigurationParams,
    cameraPresenter: GenericDocumentCameraPresenter,
    fieldListPresenter: GenericDocumentFieldListPresenter,
    cameraView: GenericDocumentCameraView,
    fieldListView: GenericDocumentFieldListView,
    context: Context
  ) {
    // Read once before dispatch for the camera branches; it is evaluated even when the parameter
    // only targets the field list.
    val cameraBinding = cameraView.binding
    // Each branch casts the raw map value to the setter's type, so a value of another type makes
    // the cast throw; a key that is present but mapped to null also passes the presence check and
    // then fails the non-null cast.
    when (value) {
      GenericDocumentRecognizerConfigurationParams.FLASH_ENABLED -> {
        checkIfValuePresented(value) {
          cameraPresenter.setFlashEnabled(configuration[value.key] as Boolean)
        }
      }
      GenericDocumentRecognizerConfigurationParams.ORIENTATION_LOCK_MODE -> {
        checkIfValuePresented(value) {
          cameraView.setCameraOrientationMode(configuration[value.key] as CameraOrientationMode)
        }
      }
      GenericDocumentRecognizerConfigurationParams.CAMERA_MODULE -> {
        checkIfValuePresented(value) {
          cameraView.setCameraModule(configuration[value.key] as CameraModule)
        }
      }
      GenericDocumentRecognizerConfigurationParams.TOP_BAR_BACKGROUND_COLOR -> {
        checkIfValuePresented(value) {
          cameraBinding.cameraTopToolbar.setBackgroundColor(configuration[value.key] as Int)
        }
      }
      // Both keys share one branch and each run recomputes both colors, so applying either
      // parameter restyles all top-bar buttons. This branch is not guarded, so it also runs with
      // neither key present and then resets the buttons to the two resource colors.
      GenericDocumentRecognizerConfigurationParams.TOP_BAR_BUTTONS_COLOR,
      GenericDocumentRecognizerConfigurationParams.TOP_BAR_BUTTONS_INACTIVE_COLOR -> {
        // Uses the configured active color if present, otherwise the accent color resource. The
        // inactive color below follows the same pattern.
        val enabledColor = if (configuration.containsKey(GenericDocumentRecognizerConfigurationParams.TOP_BAR_BUTTONS_COLOR.key)) configuration[GenericDocumentRecognizerConfigurationParams.TOP_BAR_BUTTONS_COLOR.key] as Int else
          ContextCompat.getColor(context, R.color.gallero_sdk_colorAccent)
        val disabledColor = if (configuration.containsKey(GenericDocumentRecognizerConfigurationParams.TOP_BAR_BUTTONS_INACTIVE_COLOR.key)) configuration[GenericDocumentRecognizerConfigurationParams.TOP_BAR_BUTTONS_INACTIVE_COLOR.key] as Int else
          ContextCompat.getColor(context, R.color.gallero_sdk_camera_tool_button_color_inactive)
        // ColorStateList picks the first state set that matches, so pressed wins over checked. A
        // pressed or checked flash icon gets the active color and an unchecked one gets the
        // inactive color. For example, with only the inactive key set to gray, an unchecked flash
        // icon is gray and a checked one uses the accent resource.
        val states = arrayOf(
          intArrayOf(android.R.attr.state_pressed),
          intArrayOf(android.R.attr.state_checked),
          intArrayOf(-android.R.attr.state_checked)
        )
        // Colors pair index by index with the state sets above, so both arrays must keep the same
        // length and order.
        val colors = intArrayOf(enabledColor, enabledColor, disabledColor)
        val colorStateList = ColorStateList(states, colors)

        // Only the flash icon uses the state list. The cancel button and the permission-screen
        // text, button and icon all get the single active color.
        cameraBinding.flashIcon.setColorFilter(colorStateList)
        cameraBinding.cancelBtn.setTextColor(enabledColor)
        cameraView.permissionBinding.cameraPermissionDescription.setTextColor(enabledColor)
        cameraView.permissionBinding.enableCameraBtn.setTextColor(enabledColor)
        cameraView.permissionBinding.cameraPermissionIcon.setColorFilter(enabledColor)
      }
      GenericDocumentRecognizerConfigurationParams.CAMERA_OVERLAY_COLOR -> {
        checkIfValuePresented(value) {
          cameraBinding.finderOverlay.setOverlayColor(configuration[value.key] as Int)
        }
      }
      GenericDocumentRecognizerConfigurationParams.FINDER_LINE_COLOR -> {
        checkIfValuePresented(value) {
          cameraBinding.finderOverlay.setStrokeColor(configuration[value.key] as Int)
        }
      }
      GenericDocumentRecognizerConfigurationParams.FINDER_LINE_WIDTH -> {
        checkIfValuePresented(value) {
          // The width is read as an Int, so a Float or Double stored under this key fails the
          // cast.
          cameraBinding.finderOverlay.setStrokeWidth(configuration[value.key] as Int)
        }
      }
      GenericDocumentRecognizerConfigurationParams.CANCEL_BUTTON_TITLE -> {
        checkIfValuePresented(value) {
          cameraBinding.cancelBtn.text = configuration[value.key] as String
        }
      }
      GenericDocumentRecognizerConfigurationParams.ENABLE_CAMERA_EXPLANATION_TEXT -> {
        checkIfValuePresented(value) {
          cameraView.permissionBinding.cameraPermissionDescription.text = configuration[value.key] as String
        }
      }
      GenericDocumentRecognizerConfigurationParams.ENABLE_CAMERA_BUTTON_TITLE -> {
        checkIfValuePresented(value) {
          cameraView.permissionBinding.enableCameraBtn.text = configuration[value.key] as String
        }
      }
      GenericDocumentRecognizerConfigurationParams.CLEAR_BUTTON_TITLE -> {
        checkIfValuePresented(value) {
          fieldListView.binding.genericDocumentClearButton.text = configuration[value.key] as String
        }
      }
      GenericDocumentRecognizerConfigurationParams.START_SCANNING_TITLE -> {
        checkIfValuePresented(value) {
          // This branch and the other fieldListView.configuration assignments only store values on
          // the configuration object; no view is redrawn here.
          fieldListView.configuration.startScanningTitle = configuration[value.key] as String
        }
      }
      GenericDocumentRecognizerConfigurationParams.SCANNED_EVERYTHING_TITLE -> {
        checkIfValuePresented(value) {
          fieldListView.configuration.scannedEverythingTitle = configuration[value.key] as String
        }
      }
      GenericDocumentRecognizerConfigurationParams.SCAN_FRONT_SIDE_TITLE -> {
        checkIfValuePresented(value) {
          fieldListView.configuration.scanFrontSideTitle = configuration[value.key] as String
        }
      }
      GenericDocumentRecognizerConfigurationParams.SCAN_BACK_SIDE_TITLE -> {
        checkIfValuePresented(value) {
          fieldListView.configuration.scanBackSideTitle = configuration[value.key] as String
        }
      }
      GenericDocumentRecognizerConfigurationParams.SUBMIT_BUTTON_TITLE -> {
        checkIfValuePresented(value) {
          fieldListView.binding.genericDocumentSubmitButton.text = configuration[value.key] as String
        }
      }
      // Not guarded: a missing key or a null value falls back to the theme attribute through
      // getColor, so the bottom sheet always receives a color.
      GenericDocumentRecognizerConfigurationParams.DETAILS_BACKGROUND_COLOR -> {
        fieldListView.setBottomSheetBackgroundColor(configuration[value.key] as Int?
          ?: getColor(context, R.attr.details_color_background))
      }
      GenericDocumentRecognizerConfigurationParams.DETAILS_ACTION_COLOR -> {
        // Missing or null values fall back to the theme accent attribute. A present value that is
        // not an Int fails the nullable cast.
        val color = configuration[value.key] as Int?
          ?: getColor(context, R.attr.details_color_accent)

        // The disabled state set comes first, and the empty set matches every state. If the order
        // were swapped, the empty set would match first and the disabled color would never be
        // used.
        val states = arrayOf(
          intArrayOf(-android.R.attr.state_enabled),
          intArrayOf()
        )
        // The disabled color keeps the RGB channels of the action color and replaces its alpha
        // with DISABLED_SUBMIT_ALPHA. For example, 0xFF2196F3 becomes 0x642196F3 when disabled,
        // while the enabled state keeps the original color.
        val colorStateList = ColorStateList(
          states,
          intArrayOf(
            Color.argb(
              DISABLED_SUBMIT_ALPHA, Color.red(
                color
              ), Color.green(color), Color.blue(
                color
              )
            ), color
          )
        )
        fieldListView.binding.genericDocumentSubmitButton.setTextColor(colorStateList)
      }
      GenericDocumentRecognizerConfigurationParams.DETAILS_PRIMARY_COLOR -> {
        // Like the background color, this falls back to a theme attribute when the key is missing
        // or null.
        fieldListView.setBottomSheetPrimaryColor(configuration[value.key] as Int?
          ?: getColor(context, R.attr.details_color_primary))
      }
      GenericDocumentRecognizerConfigurationParams.FIELDS_COUNT_TEXT -> {
        checkIfValuePresented(value) {
          fieldListView.configuration.fieldsCountText = configuration[value.key] as String
        }
      }
      GenericDocumentRecognizerConfigurationParams.CONFIDENCE_VALUE -> {
        checkIfValuePresented(value) {
          fieldListView.configuration.confidenceValue = configuration[value.key] as String
        }
      }
      GenericDocumentRecognizerConfigurationParams.FIELDS_COUNT_TEXT_COLOR -> {
        checkIfValuePresented(value) {
          fieldListView.configuration.fieldsCountTextColor = configuration[value.key] as Int
        }
      }
      GenericDocumentRecognizerConfigurationParams.FIELD_CONFIDENCE_LOW_COLOR -> {
        checkIfValuePresented(value) {
          fieldListView.configuration.fieldConfidenceLowColor = configuration[value.key] as Int
        }
      }
      GenericDocumentRecognizerConfigurationParams.FIELD_CONFIDENCE_TEXT_COLOR -> {
        checkIfValuePresented(value) {
          fieldListView.configuration.fieldConfidenceTextColor = configuration[value.key] as Int
        }
      }
      GenericDocumentRecognizerConfigurationParams.FIELD_CONFIDENCE_MODERATE_COLOR -> {
        checkIfValuePresented(value) {
          fieldListView.configuration.fieldConfidenceModerateColor = configuration[value.key] as Int
        }
      }
      GenericDocumentRecognizerConfigurationParams.FIELD_CONFIDENCE_HIGH_COLOR -> {
        checkIfValuePresented(value) {
          fieldListView.configuration.fieldConfidenceHighColor = configuration[value.key] as Int
        }
      }
      GenericDocumentRecognizerConfigurationParams.TIP_BACKGROUND_COLOR -> {
        checkIfValuePresented(value) {
          fieldListView.configuration.tipBackgroundColor = configuration[value.key] as Int
        }
      }
      GenericDocumentRecognizerConfigurationParams.TIP_TEXT_COLOR -> {
        checkIfValuePresented(value) {
          fieldListView.configuration.tipTextColor = configuration[value.key] as Int
        }
      }
      GenericDocumentRecognizerConfigurationParams.IMAGE_TITLE -> {
        checkIfValuePresented(value) {
          fieldListView.configuration.imageTitle = configuration[value.key] as String
        }
      }
      GenericDocumentRecognizerConfigurationParams.NO_DATA_TITLE -> {
        checkIfValuePresented(value) {
          fieldListView.configuration.noDataTitle = configuration[value.key] as String
        }
      }
      GenericDocumentRecognizerConfigurationParams.SHOULD_SAVE_PHOTO_IMAGE_IN_STORAGE -> {
        checkIfValuePresented(value) {
          fieldListPresenter.setSavePhotoImageAllowed(configuration[value.key] as Boolean)
        }
      }
      GenericDocumentRecognizerConfigurationParams.SHOULD_SAVE_SIGNATURE_IMAGE_IN_STORAGE -> {
        checkIfValuePresented(value) {
          fieldListPresenter.setSaveSignatureImageAllowed(configuration[value.key] as Boolean)
        }
      }
      GenericDocumentRecognizerConfigurationParams.ACCEPTED_DOCUMENT_TYPES -> {
        checkIfValuePresented(value) {
          // The cast requires a java.util.ArrayList specifically; another List implementation
          // fails it. The element type is not checked by the cast.
          cameraView.setAcceptedDocumentTypes(configuration[value.key] as java.util.ArrayList<RootDocumentType>)
        }
      }
      GenericDocumentRecognizerConfigurationParams.SHARPNESS_ACCEPTANCE_FACTOR -> {
        checkIfValuePresented(value) {
          cameraView.setSharpnessAcceptanceFactor(configuration[value.key] as Float)
        }
      }
      GenericDocumentRecognizerConfigurationParams.USE_BUTTONS_ALL_CAPS -> {
        checkIfValuePresented(value) {
          // Only the cancel button's all-caps flag is set; no other button is changed by this
          // parameter.
          cameraBinding.cancelBtn.isAllCaps = configuration[value.key] as Boolean
        }
      }
      GenericDocumentRecognizerConfigurationParams.FIELDS_DISPLAY_CONFIGURATION -> {
        // The cast to HashMap is unchecked for keys and values, and a Map that is not a HashMap
        // fails it.
        checkIfValuePresented(value) {
          (configuration[value.key] as HashMap<String, FieldProperties>).apply {
            // putAll merges into the existing map rather than replacing it. Entries for new keys
            // override earlier ones, untouched keys are kept, and repeated calls accumulate
            // entries.
            fieldListView.configuration.fieldsDisplayMap.putAll(this)
          }
        }
      }
      GenericDocumentRecognizerConfigurationParams.DOCUMENTS_DISPLAY_CONFIGURATION -> {
        checkIfValuePresented(value) {
          (configuration[value.key] as HashMap<String, DocumentProperties>).apply {
            fieldListView.configuration.documentDisplayMap.putAll(this)
          }
        }
      }
      else -> {}
    }
  }

  /**
   * Resolves a theme attribute in two steps: first to a color resource id through the context's
   * theme, then to a color through ContextCompat.
   */
  private fun getColor(context: Context, @AttrRes colorAttr: Int): Int {
    // The TypedArray holds a single attribute, so index 0 below is the requested attribute.
    val ta = context.obtainStyledAttributes(intArrayOf(colorAttr))
    val resId: Int
    try {
      // Falls back to 0 when the attribute is unset or is not a resource reference.
      // ContextCompat.getColor then throws Resources.NotFoundException for id 0.
      resId = ta.getResourceId(0, 0)
    } finally {
      // Recycled in finally so the TypedArray is released even if the lookup throws, and before
      // the color is resolved.
      ta.recycle()
    }
    return ContextCompat.getColor(context, resId)
  }

  // Runs the block only when the configuration contains a value for the given parameter
  private fun checkIfValuePresented(value: GenericDocumentRecognizerConfigurationParams, block: (v: Any) -> Unit) =
    configuration.containsKey(value.key).takeIf { it }?.apply { block(this) }

  companion object {
    /**
     * The alpha channel runs from 0 to 255, so 100 makes the disabled submit text roughly 39
     * percent opaque.
     */
    private const val DISABLED_SUBMIT_ALPHA = 100
  }
}
