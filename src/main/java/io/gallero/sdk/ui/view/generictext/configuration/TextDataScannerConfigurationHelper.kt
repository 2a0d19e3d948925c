/*
 * Applies a key-value configuration map to a text-data scanner screen, one parameter at a time. A
 * caller first stores the map with setConfiguration, then calls applyConfigurationValue for each
 * TextDataScannerConfigurationParams value. Each branch reads the entry under that parameter's
 * key, casts it to the expected type, and passes it to the presenter, the window, the view's
 * camera or permission bindings, or the GenericTextRecognizer. Most branches skip absent keys
 * through checkIfValuePresented, but the two top-bar button color parameters share one branch that
 * falls back to resource colors. A value of the wrong runtime type fails with a ClassCastException
 * at its cast.
 */
package io.gallero.sdk.ui.view.generictext.configuration

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.os.Build
import android.view.View
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import io.gallero.sdk.camera.CameraModule
import io.gallero.sdk.entity.Language
import io.gallero.sdk.generictext.GenericTextRecognizer
import io.gallero.sdk.ui.generictext.R
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode
import io.gallero.sdk.ui.view.generictext.TextDataScannerPresenter
import io.gallero.sdk.ui.view.generictext.TextDataScannerView

class TextDataScannerConfigurationHelper {
    /**
     * Starts empty, so before setConfiguration every parameter is skipped except the button color
     * branch, which then applies its resource defaults.
     */
    private var configuration: Map<String, Any> = hashMapOf()

    /**
     * Replaces the stored map rather than merging into it, and values are read only when applied,
     * so a new map affects only later applyConfigurationValue calls.
     */
    fun setConfiguration(map: Map<String, Any>) {
        configuration = map
    }

    /**
     * Handles a single parameter per call, so the caller decides the order. Every lookup uses a
     * hard `as` cast, so a null or mistyped entry throws instead of being skipped.
     */
    internal fun applyConfigurationValue(
        value: TextDataScannerConfigurationParams,
        presenter: TextDataScannerPresenter,
        view: TextDataScannerView,
        genericTextRecognizer: GenericTextRecognizer,
        context: Context
    ) {
        val binding = view.cameraBinding
        when (value) {
            TextDataScannerConfigurationParams.FLASH_ENABLED -> {
                checkIfValuePresented(value) {
                    presenter.setFlashEnabled(configuration[value.key] as Boolean)
                }
            }

            TextDataScannerConfigurationParams.ORIENTATION_LOCK_MODE -> {
                checkIfValuePresented(value) {
                    view.setCameraOrientationMode(
                        configuration[value.key] as CameraOrientationMode
                    )
                }
            }

            TextDataScannerConfigurationParams.CAMERA_MODULE -> {
                checkIfValuePresented(value) {
                    view.setCameraModule(configuration[value.key] as CameraModule)
                }
            }

            TextDataScannerConfigurationParams.TOP_BAR_BACKGROUND_COLOR -> {
                checkIfValuePresented(value) {
                    val topBarBackgroundColor = configuration[value.key] as Int
                    // The context must be an Activity, or this cast throws; the safe calls below
                    // only guard against a null window.
                    val window = (context as Activity).window

                    @Suppress("DEPRECATION")
                    window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

                    // Set status bar color
                    @Suppress("DEPRECATION")
                    window?.statusBarColor = topBarBackgroundColor

                    // The light status bar flag exists only from API 23. A luminance above 0.5
                    // switches to dark status icons. For example, white (0xFFFFFFFF) has luminance
                    // 1.0 and sets the flag, while black has 0.0 and leaves it alone. The flag is
                    // only ever added here, never cleared.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        val backgroundLuminance = ColorUtils.calculateLuminance(topBarBackgroundColor)
                        if (backgroundLuminance > 0.5) {
                            window?.decorView?.let {
                                it.systemUiVisibility = it.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                            }
                        }
                    }

                    binding.cameraTopToolbar.setBackgroundColor(topBarBackgroundColor)
                    view.permissionBinding.cameraPermissionView.setBackgroundColor(topBarBackgroundColor);
                }
            }

            // No presence check here, so applying either parameter recomputes both colors, each
            // from the map or from its resource default. Running this branch twice therefore gives
            // the same result.
            TextDataScannerConfigurationParams.TOP_BAR_BUTTONS_COLOR,
            TextDataScannerConfigurationParams.TOP_BAR_BUTTONS_INACTIVE_COLOR -> {
                val recognizedColor = if (configuration.containsKey(TextDataScannerConfigurationParams.TOP_BAR_BUTTONS_COLOR.key)) {
                    configuration[TextDataScannerConfigurationParams.TOP_BAR_BUTTONS_COLOR.key] as Int
                } else {
                    ContextCompat.getColor(context, R.color.gallero_sdk_colorAccent)
                }
                val notRecognizedColor =
                    if (configuration.containsKey(TextDataScannerConfigurationParams.TOP_BAR_BUTTONS_INACTIVE_COLOR.key)) {
                        configuration[TextDataScannerConfigurationParams.TOP_BAR_BUTTONS_INACTIVE_COLOR.key] as Int
                    } else {
                        ContextCompat.getColor(context, R.color.gallero_sdk_camera_tool_button_color_inactive)
                    }
                // ColorStateList takes the first state set that matches. Pressed or checked gives
                // recognizedColor, and unchecked gives notRecognizedColor. So the flash icon takes
                // the active color while it is checked.
                val colorStateList = ColorStateList(
                    arrayOf(
                        intArrayOf(android.R.attr.state_pressed),
                        intArrayOf(android.R.attr.state_checked),
                        intArrayOf(-android.R.attr.state_checked)
                    ),
                    intArrayOf(recognizedColor, recognizedColor, notRecognizedColor)
                )
                binding.flashIcon.setColorFilter(colorStateList)
                // Only recognizedColor reaches the text buttons and the permission screen; the
                // inactive color is used solely in the flash icon's state list.
                binding.cancelBtn.setTextColor(recognizedColor)
                view.permissionBinding.cameraPermissionDescription.setTextColor(recognizedColor)
                view.permissionBinding.enableCameraBtn.setTextColor(recognizedColor)
                view.permissionBinding.cameraPermissionIcon.setColorFilter(recognizedColor)
            }

            TextDataScannerConfigurationParams.CAMERA_OVERLAY_COLOR -> {
                checkIfValuePresented(value) {
                    val color = configuration[value.key] as Int
                    // The overlay, stroke color and stroke width are set on the same
                    // finderOverlay, so each of these parameters changes only its own property.
                    binding.finderOverlay.setOverlayColor(color)
                }
            }

            TextDataScannerConfigurationParams.FINDER_LINE_COLOR -> {
                checkIfValuePresented(value) {
                    val color = configuration[value.key] as Int
                    binding.finderOverlay.setStrokeColor(color)
                }
            }

            TextDataScannerConfigurationParams.FINDER_TEXT_HINT_COLOR -> {
                checkIfValuePresented(value) {
                    val color = configuration[value.key] as Int
                    view.cameraBinding.finderDescription.setTextColor(color)
                }
            }

            TextDataScannerConfigurationParams.FINDER_LINE_WIDTH -> {
                checkIfValuePresented(value) {
                    val width = configuration[value.key] as Int
                    binding.finderOverlay.setStrokeWidth(width)
                }
            }

            TextDataScannerConfigurationParams.CANCEL_BUTTON_TITLE -> {
                checkIfValuePresented(value) {
                    // Replaces whatever text the button had, including any later effect of
                    // USE_BUTTONS_ALL_CAPS on how it is drawn.
                    binding.cancelBtn.text = configuration[value.key] as String
                }
            }

            TextDataScannerConfigurationParams.ENABLE_CAMERA_EXPLANATION_TEXT -> {
                checkIfValuePresented(value) {
                    view.permissionBinding.cameraPermissionDescription.text =
                        configuration[value.key] as String
                }
            }

            TextDataScannerConfigurationParams.ENABLE_CAMERA_BUTTON_TITLE -> {
                checkIfValuePresented(value) {
                    view.permissionBinding.enableCameraBtn.text = configuration[value.key] as String
                }
            }

            TextDataScannerConfigurationParams.WORDBOX_HIGHLIGHT_COLOR -> {
                checkIfValuePresented(value) {
                    binding.wordboxPreview.setColor(configuration[value.key] as Int)
                }
            }

            TextDataScannerConfigurationParams.WORDBOX_HIGHLIGHT_ENABLED -> {
                checkIfValuePresented(value) {
                    // True shows the highlight preview; false uses GONE, so the preview also gives
                    // up its layout space.
                    binding.wordboxPreview.visibility =
                        if (configuration[value.key] as Boolean) View.VISIBLE else View.GONE
                }
            }

            TextDataScannerConfigurationParams.MINIMUM_NUMBER_OF_REQUIRED_FRAMES_WITH_EQUAL_RECOGNITION_RESULT -> {
                checkIfValuePresented(value) {
                    // The Int is passed straight through with no range check here; the recognizer
                    // decides how to treat zero or negative values.
                    genericTextRecognizer.setMinimumNumberOfRequiredFramesWithEqualRecognitionResult(
                        configuration[value.key] as Int
                    )
                }
            }

            TextDataScannerConfigurationParams.MAXIMUM_NUMBER_OF_ACCUMULATED_FRAMES -> {
                checkIfValuePresented(value) {
                    genericTextRecognizer.setMaximumNumberOfAccumulatedFrames(configuration[value.key] as Int)
                }
            }

            TextDataScannerConfigurationParams.SUPPORTED_LANGUAGES -> {
                checkIfValuePresented(value) {
                    // The entry must really be an Array<String>; a List fails at the cast. Each
                    // tag goes through languageByTessTag, and the `!!` throws a
                    // NullPointerException for a tag it doesn't resolve. Duplicate tags collapse
                    // in toSet, so ["eng","eng"] yields one Language.
                    @Suppress("UNCHECKED_CAST")
                    val supportedLanguages = configuration[value.key] as Array<String>
                    genericTextRecognizer.setSupportedLanguages(
                        supportedLanguages.map { Language.languageByTessTag(it)!! }.toSet()
                    )
                }
            }

            TextDataScannerConfigurationParams.OCR_RESOLUTION_LIMIT -> {
                checkIfValuePresented(value) {
                    genericTextRecognizer.setOcrResolutionLimit(configuration[value.key] as Int)
                }
            }

            TextDataScannerConfigurationParams.USE_BUTTONS_ALL_CAPS -> {
                checkIfValuePresented(value) {
                    val allCaps = configuration[value.key] as Boolean
                    // One flag drives both buttons, so they cannot get different caps settings
                    // through this map.
                    view.permissionBinding.enableCameraBtn.isAllCaps = allCaps
                    binding.cancelBtn.isAllCaps = allCaps
                }
            }

            else -> {
            }
        }
    }

    /**
     * Resolves a theme attribute in two steps. It first reads the resource id the attribute points
     * to, with 0 as the default. It then turns that id into a color with ContextCompat.getColor.
     */
    private fun getColor(context: Context, colorAttr: Int): Int {
        val typedArray = context.obtainStyledAttributes(intArrayOf(colorAttr))
        val color = try {
            typedArray.getResourceId(0, 0)
        } finally {
            // The recycle is in the finally block, so the TypedArray is returned to the pool even
            // if reading the id throws.
            typedArray.recycle()
        }
        return ContextCompat.getColor(context, color)
    }

    // Runs the block only when the configuration contains the key; returns true in that case, otherwise null.
    private fun checkIfValuePresented(value: TextDataScannerConfigurationParams, block: (Any) -> Unit): Boolean? {
        // The lambda always receives true as its argument, and every block in
        // applyConfigurationValue ignores it.
        return if (configuration.containsKey(value.key)) {
            block(true)
            true
        } else {
            null
        }
    }
}
