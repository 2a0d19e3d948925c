/*
 * Hosts the multiple-objects camera screen: reads optional settings from the fragment arguments,
 * pushes each one into the presenter or the camera view's widgets, and turns navigation events
 * into activity actions. onCreate copies recognised settings into componentConfiguration, and
 * onCreateView inflates the layout, gives the view the injected detector and applies those
 * settings, so the map is filled before any view exists. onStart binds the navigator to the
 * activity and resumes the presenter with the view; onStop pauses and unbinds. The presenter hears
 * camera permission results for this fragment's request code as granted or denied.
 */
package io.gallero.sdk.ui.view.multiple_objects

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.view.isGone
import io.gallero.multipleobjectsscanner.MultipleObjectsDetector
import io.gallero.sdk.camera.CameraModule
import io.gallero.sdk.camera.CameraPreviewMode
import io.gallero.sdk.ui.multipleobjects.R
import io.gallero.sdk.ui.utils.navigator.Navigable
import io.gallero.sdk.ui.utils.navigator.Navigator
import io.gallero.sdk.ui.utils.navigator.NodeNavigator
import io.gallero.sdk.ui.utils.navigator.Nodes
import io.gallero.sdk.ui.view.base.BaseFragment
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase
import io.gallero.sdk.ui.view.multiple_objects.configuration.MultipleObjectsDetectorConfiguration
import io.gallero.sdk.ui.view.multiple_objects.configuration.MultipleObjectsDetectorConfigurationParams
import javax.inject.Inject

/**
 * Abstract base for the detector screen; its navigator acts on a
 * BaseMultipleObjectsDetectorActivity, and the permission action reaches this fragment only when
 * it was added under TAG.
 */
abstract class BaseMultipleObjectsDetectorFragment : BaseFragment(), Navigable {

    /**
     * Set in onCreateView; onStart and applyConfiguration both read it, so any use before the view
     * exists throws UninitializedPropertyAccessException.
     */
    private lateinit var cameraView: MultipleObjectsDetectorView

    companion object {

        // configuration bundle
        const val CUSTOM_CONFIGURATION = "CUSTOM_CONFIGURATION"

        /**
         * requestCameraPermissionAction looks this fragment up by this tag, so it must be added to
         * the activity under it for permission requests to arrive.
         */
        const val TAG = "MultipleObjectsDetectorFragmentTAG"

        /**
         * onRequestPermissionsResult acts only on this code; results for any other request code
         * are ignored.
         */
        const val PERMISSIONS_REQUEST_CAMERA = 2797
    }

    /**
     * A retained instance keeps componentConfiguration and the injected fields across
     * configuration changes, while the view is still rebuilt and reconfigured in onCreateView.
     */
    init {
        retainInstance = true
    }

    @Inject
    lateinit var multipleObjectsDetector: MultipleObjectsDetector

    @Inject
    lateinit var presenter: MultipleObjectsDetectorPresenter

    @Inject
    lateinit var checkCameraPermissionUseCase: CheckCameraPermissionUseCase

    /**
     * One navigator per fragment instance; it holds the activity only between onStart and onStop.
     */
    private val navigator = MultipleObjectsDetectorNavigator()


    /**
     * Empty by default, so ifSet finds no key and applyConfiguration changes nothing when no
     * bundle was passed.
     */
    private var componentConfiguration: Map<String, Any> = HashMap()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Only keys matching a MultipleObjectsDetectorConfigurationParams key are copied; others
        // are dropped. A bundle holding FLASH_ENABLED and one unknown key yields a one-entry map.
        // A matching key stored with a null value makes the !! throw.
        arguments?.getBundle(CUSTOM_CONFIGURATION)?.let {
            val customConfiguration = HashMap<String, Any>()
            MultipleObjectsDetectorConfigurationParams.values()
                .filter { key -> it.containsKey(key.key) }
                .forEach { param -> customConfiguration[param.key] = it.getSerializable(param.key)!! }
            setConfiguration(customConfiguration);
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Inflates with the activity's inflater rather than the one passed in; the !! throws if
        // the fragment has no activity at this point.
        val view: View = activity?.layoutInflater?.inflate(R.layout.gallero_sdk_fragment_multiple_objects_detector, container, false)!!

        cameraView = view.findViewById(R.id.multipleObjectsDetectorView)
        cameraView.setMultipleObjectsDetector(multipleObjectsDetector)

        // Runs on every view creation, so a retained fragment reapplies its stored settings to
        // each new view.
        applyConfiguration()

        return view
    }

    override fun onStart() {
        super.onStart()
        activity?.let { navigator.bind(it) }
        // The use case is handed over before resume so the presenter has it when it starts working
        // with the view.
        presenter.setCheckCameraPermissionUseCase(checkCameraPermissionUseCase)
        presenter.resume(cameraView)
    }


    private fun setConfiguration(configuration: Map<String, Any>) {
        this.componentConfiguration = configuration
    }

    /**
     * Loops over every enum value, not over the map, so settings are applied in enum order and
     * absent keys are skipped by ifSet. Params with no branch fall to the empty else. A value of
     * the wrong type, such as a Boolean under a Number param, fails with ClassCastException when
     * the block receives it.
     */
    private fun applyConfiguration() {
        MultipleObjectsDetectorConfigurationParams.values().forEach { param ->
            when (param) {
                MultipleObjectsDetectorConfigurationParams.FLASH_ENABLED -> {
                    ifSet<Boolean>(param) {
                        presenter.setFlashEnabled(it)
                    }
                }
                MultipleObjectsDetectorConfigurationParams.BATCH_ENABLED -> {
                    ifSet<Boolean>(param) {
                        presenter.setBatchEnabled(it)
                    }
                }
                MultipleObjectsDetectorConfigurationParams.MAX_NUMBER_OF_OBJECTS -> {
                    ifSet<Number>(param) {
                        // Any Number is accepted and truncated, so 5.7 becomes a limit of 5.
                        presenter.setMaxScannedObjects(it.toInt())
                    }
                }


                MultipleObjectsDetectorConfigurationParams.CAMERA_PREVIEW_MODE -> {
                    ifSet<CameraPreviewMode>(param) {
                        cameraView.setCameraPreviewMode(it)
                    }
                }
                MultipleObjectsDetectorConfigurationParams.ORIENTATION_LOCK_MODE -> {
                    ifSet<CameraOrientationMode>(param) {
                        cameraView.setCameraOrientationMode(it)
                    }
                }
                MultipleObjectsDetectorConfigurationParams.CAMERA_MODULE -> {
                    ifSet<CameraModule>(param) {
                        cameraView.setCameraModule(it)
                    }
                }






                MultipleObjectsDetectorConfigurationParams.POLYGON_COLOR -> {
                    ifSet<Number>(param) {
                        // Taking Number lets a colour arrive as Int or Long; toInt keeps the low
                        // 32 bits, which hold the ARGB value.
                        cameraView.cameraBinding.polygonView.strokeColor = it.toInt()
                    }
                }

                MultipleObjectsDetectorConfigurationParams.POLYGON_LINE_WIDTH -> {
                    ifSet<Number>(param) {
                        cameraView.cameraBinding.polygonView.strokeWidth = it.toInt()
                    }
                }

                MultipleObjectsDetectorConfigurationParams.POLYGON_BACKGROUND_COLOR -> {
                    ifSet<Number>(param) {
                        cameraView.cameraBinding.polygonView.fillColor = it.toInt()
                    }
                }


                MultipleObjectsDetectorConfigurationParams.SHUTTER_BUTTON_OUTER_COLOR -> {
                    ifSet<Number>(param) {
                        cameraView.cameraBinding.shutterButton.setShutterButtonManualOuterColor(it.toInt())
                    }
                }

                MultipleObjectsDetectorConfigurationParams.SHUTTER_BUTTON_INNER_COLOR -> {
                    ifSet<Number>(param) {
                        cameraView.cameraBinding.shutterButton.setShutterButtonManualInnerColor(it.toInt())
                    }
                }

                MultipleObjectsDetectorConfigurationParams.SHUTTER_SOUND_ENABLED -> {
                    ifSet<Boolean>(param) {
                        presenter.setShutterSoundEnabled(it)
                    }
                }


                MultipleObjectsDetectorConfigurationParams.TOP_BAR_BACKGROUND_COLOR -> {
                    ifSet<Number>(param) { colorResource ->
                        val statusBarColor = colorResource.toInt()
                        // The view's context must be the Activity itself for this cast to succeed.
                        cameraView.context.let {
                            val window: Window? = (it as Activity).window
                            window?.let {
                                // Without this flag the window does not paint the status bar, and
                                // statusBarColor has no visible effect.
                                it.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                                it.statusBarColor = statusBarColor
                                // A bright bar (luminance over 0.5) switches to dark status-bar
                                // icons on API 23+. The flag is added to those set before, and a
                                // dark colour never clears the light flag again.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ColorUtils.calculateLuminance(statusBarColor) > 0.5) {
                                    it.decorView.systemUiVisibility = it.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                                }
                            }
                        }
                        // The same colour goes on the top toolbar so it matches the status bar
                        // above it.
                        cameraView.cameraBinding.topToolbar.setBackgroundColor(statusBarColor)
                    }
                }
                MultipleObjectsDetectorConfigurationParams.TOP_BAR_BUTTONS_ACTIVE_COLOR,
                MultipleObjectsDetectorConfigurationParams.TOP_BAR_BUTTONS_INACTIVE_COLOR -> {
                    // Both button-colour params fall into this branch, so the list is built twice
                    // with the same result. These values are read as any Number, like the Number
                    // params elsewhere, and converted with toInt().
                    // A missing side falls back to the library colour resource.
                    val activeColor = if (componentConfiguration.containsKey(MultipleObjectsDetectorConfigurationParams.TOP_BAR_BUTTONS_ACTIVE_COLOR.key)) {
                        (componentConfiguration[MultipleObjectsDetectorConfigurationParams.TOP_BAR_BUTTONS_ACTIVE_COLOR.key]!! as Number).toInt()
                    } else {
                        ContextCompat.getColor(cameraView.context, R.color.gallero_sdk_colorAccent)
                    }
                    val inactiveColor = if (componentConfiguration.containsKey(MultipleObjectsDetectorConfigurationParams.TOP_BAR_BUTTONS_INACTIVE_COLOR.key)) {
                        (componentConfiguration[MultipleObjectsDetectorConfigurationParams.TOP_BAR_BUTTONS_INACTIVE_COLOR.key]!! as Number).toInt()
                    } else {
                        ContextCompat.getColor(cameraView.context, R.color.gallero_sdk_camera_tool_button_color_inactive)
                    }
                    // ColorStateList picks the first row whose states match, so the order matters.
                    // A pressed but unchecked button gets activeColor from the first row, and only
                    // a button that is neither pressed nor checked gets inactiveColor.
                    val colorStateList = ColorStateList(
                        arrayOf(
                            intArrayOf(android.R.attr.state_pressed),
                            intArrayOf(android.R.attr.state_checked),
                            intArrayOf(-android.R.attr.state_checked)
                        ),
                        intArrayOf(
                            activeColor,
                            activeColor,
                            inactiveColor
                        )
                    )
                    // The flash and batch buttons share one state list, so their icons and labels
                    // change colour together with their checked state.
                    cameraView.cameraBinding.flashButtonIcon.setColorFilter(colorStateList)
                    cameraView.cameraBinding.flashButtonText.setTextColor(colorStateList)

                    cameraView.cameraBinding.batchButtonIcon.setColorFilter(colorStateList)
                    cameraView.cameraBinding.batchButtonText.setTextColor(colorStateList)
                }
                MultipleObjectsDetectorConfigurationParams.BOTTOM_BAR_BACKGROUND_COLOR -> {
                    ifSet<Number>(param) {
                        // The camera permission screen takes the bottom bar colour as its
                        // background.
                        cameraView.cameraBinding.bottomToolbar.setBackgroundColor(it.toInt())
                        cameraView.permissionBinding.cameraPermissionView.setBackgroundColor(it.toInt())
                    }
                }
                MultipleObjectsDetectorConfigurationParams.BOTTOM_BAR_BUTTONS_COLOR -> {
                    ifSet<Number>(param) {
                        val color = it.toInt()

                        cameraView.cameraBinding.saveButton.setTextColor(color)
                        // compoundDrawables always has four slots, with null for each side that
                        // has no drawable, hence the safe call. SRC_IN paints the colour only
                        // where the drawable is opaque.
                        cameraView.cameraBinding.saveButton.compoundDrawables.forEach { drawable ->
                            drawable?.setColorFilter(color, PorterDuff.Mode.SRC_IN)
                        }

                        cameraView.cameraBinding.cancelButton.setTextColor(color)

                        // The permission screen's text, button and icon share the bottom bar
                        // button colour.
                        cameraView.permissionBinding.cameraPermissionDescription.setTextColor(color)
                        cameraView.permissionBinding.enableCameraBtn.setTextColor(color)
                        cameraView.permissionBinding.cameraPermissionIcon.setColorFilter(color)
                    }
                }

                MultipleObjectsDetectorConfigurationParams.CAMERA_BACKGROUND_COLOR -> {
                    ifSet<Number>(param) {
                        cameraView.cameraBinding.cameraRootLayout.setBackgroundColor(it.toInt())
                    }
                }

                MultipleObjectsDetectorConfigurationParams.BATCH_BUTTON_HIDDEN -> {
                    ifSet<Boolean>(param) {
                        // true hides the button as GONE, freeing its space; false makes it VISIBLE
                        // again.
                        cameraView.cameraBinding.batchButton.isGone = it
                    }
                }

                MultipleObjectsDetectorConfigurationParams.FLASH_BUTTON_HIDDEN -> {
                    ifSet<Boolean>(param) {
                        cameraView.cameraBinding.flashButton.isGone = it
                    }
                }

                MultipleObjectsDetectorConfigurationParams.CANCEL_BUTTON_TITLE -> {
                    ifSet<String>(param) {
                        cameraView.cameraBinding.cancelButton.text = it
                    }
                }
                MultipleObjectsDetectorConfigurationParams.PAGE_COUNTER_BUTTON_TITLE_FORMAT -> {
                    ifSet<String>(param) {
                        // The format string goes to the view, which builds the save button title
                        // from it.
                        cameraView.setSaveButtonFormat(it)
                    }
                }

                MultipleObjectsDetectorConfigurationParams.BATCH_BUTTON_TITLE -> {
                    ifSet<String>(param) {
                        cameraView.cameraBinding.batchButtonText.text = it
                    }
                }

                MultipleObjectsDetectorConfigurationParams.FLASH_BUTTON_TITLE -> {
                    ifSet<String>(param) {
                        cameraView.cameraBinding.flashButtonText.text = it
                    }
                }




                MultipleObjectsDetectorConfigurationParams.ENABLE_CAMERA_EXPLANATION_TEXT -> {
                    ifSet<String>(param) {
                        cameraView.permissionBinding.cameraPermissionDescription.text = it
                    }
                }

                MultipleObjectsDetectorConfigurationParams.ENABLE_CAMERA_BUTTON_TITLE -> {
                    ifSet<String>(param) {
                        cameraView.permissionBinding.enableCameraBtn.text = it
                    }
                }






                // Only the aspect ratio bounds from the configured range are passed into a new
                // detector Params.
                MultipleObjectsDetectorConfigurationParams.DETECT_OBJECT_ASPECT_RATIO_RANGE,-> {
                    ifSet<MultipleObjectsDetectorConfiguration.AspectRatioRange>(param) {
                        cameraView.setMultipleObjectsDetectorParams(MultipleObjectsDetector.Params(
                            minimumAspectRatio =  it.minimumAspectRatio,
                            maximumAspectRatio = it.maximumAspectRatio
                        ))

                    }
                }


                MultipleObjectsDetectorConfigurationParams.USE_BUTTONS_ALL_CAPS -> {
                    ifSet<Boolean>(param) {
                        // The cancel, save and enable-camera buttons all follow one all-caps
                        // setting.
                        cameraView.cameraBinding.cancelButton.isAllCaps = it
                        cameraView.cameraBinding.saveButton.isAllCaps = it
                        cameraView.permissionBinding.enableCameraBtn.isAllCaps = it
                    }
                }
                else -> {
                }
            }
        }
    }

    /**
     * Undoes onStart: the presenter is paused before the navigator drops its activity.
     */
    override fun onStop() {
        presenter.pause()
        navigator.unbind()
        super.onStop()
    }


    /**
     * Each node pairs a match on the navigation payload with an action on the bound activity. Four
     * nodes match fixed key strings, and one matches any List of pages.
     */
    private class MultipleObjectsDetectorNavigator :
        NodeNavigator<BaseMultipleObjectsDetectorActivity>(
            listOf(
                cancel(),
                cancelSnappingLicenseInvalid(),
                activateCameraPermission(),
                saveAndCloseSnapping(),
                requestCameraPermission()
            )
        ) {
        companion object {
            /**
             * Both cancel actions return RESULT_CANCELED and finish; only the key that triggers
             * them differs.
             */
            private val cancelAction: (BaseMultipleObjectsDetectorActivity, Any) -> Unit = { activity, _ ->
                activity.setResult(Activity.RESULT_CANCELED)
                activity.finish()
            }

            private val cancelSnappingLicenseInvalidAction: (BaseMultipleObjectsDetectorActivity, Any) -> Unit = { activity, _ ->
                activity.setResult(Activity.RESULT_CANCELED)
                activity.finish()
            }

            // opens the app's system settings so the camera permission can be granted there
            private val activateCameraPermissionAction: (BaseMultipleObjectsDetectorActivity, Any) -> Unit = { activity, _ ->
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                intent.data = Uri.fromParts("package", activity.packageName, null)
                activity.startActivity(intent)
            }

            /**
             * Any List payload matches whatever its element type, and saveAndCloseSnappingAction
             * passes it unchanged to finishWithResult.
             */
            private val saveAndCloseSnappingCondition: (Any) -> Boolean = { it is List<*> }

            private val saveAndCloseSnappingAction: (BaseMultipleObjectsDetectorActivity, Any) -> Unit = { activity, pages ->
                activity.finishWithResult(pages as List<*>)
            }

            /**
             * The safe cast yields null when no fragment of this type has TAG, and then no
             * permission request is made.
             */
            private val requestCameraPermissionAction: (BaseMultipleObjectsDetectorActivity, Any) -> Unit = { activity, _ ->
                (activity.supportFragmentManager.findFragmentByTag(TAG) as? BaseMultipleObjectsDetectorFragment)
                    ?.requestCameraPermission()
            }

            private fun cancel() =
                Nodes.actionNode<BaseMultipleObjectsDetectorActivity>(
                    Nodes.anyOf(listOf("MULTIPLE_DETECTOR_NAVIGATE_CANCEL_SNAPPING")),
                    cancelAction
                )

            private fun cancelSnappingLicenseInvalid() = Nodes.actionNode<BaseMultipleObjectsDetectorActivity>(
                Nodes.anyOf(listOf("MULTIPLE_DETECTOR_NAVIGATE_CANCEL_LICENSE_INVALID")),

                cancelSnappingLicenseInvalidAction
            )


            private fun saveAndCloseSnapping() = Nodes.actionNode<BaseMultipleObjectsDetectorActivity>(
                saveAndCloseSnappingCondition, saveAndCloseSnappingAction
            )


            private fun requestCameraPermission() =
                Nodes.actionNode<BaseMultipleObjectsDetectorActivity>(
                    Nodes.anyOf(listOf("MULTIPLE_DETECTOR_NAVIGATE_REQUEST_CAMERA_PERMISSION")),
                    requestCameraPermissionAction
                )

            private fun activateCameraPermission() =
                Nodes.actionNode<BaseMultipleObjectsDetectorActivity>(
                    Nodes.anyOf(listOf("MULTIPLE_DETECTOR_NAVIGATE_CAMERA_PERMISSION_SETTINGS")),
                    activateCameraPermissionAction
                )
        }
    }

    /**
     * Returns the same instance that onStart binds and onStop unbinds.
     */
    override fun getNavigator(): Navigator {
        return navigator
    }

    /**
     * Runs block only when the key is present. The cast to T is unchecked, so a mismatched type
     * fails only once block uses the value.
     */
    private fun <T> ifSet(param: MultipleObjectsDetectorConfigurationParams, block: (T) -> Unit) {
        if (componentConfiguration.containsKey(param.key)) {
            block((componentConfiguration[param.key])!! as T)
        }
    }

    fun requestCameraPermission() {
        // A detached fragment cannot request permissions, so the call is skipped while there is no
        // activity.
        if (activity != null) {
            requestPermissions(
                arrayOf(Manifest.permission.CAMERA),
                PERMISSIONS_REQUEST_CAMERA
            )
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            PERMISSIONS_REQUEST_CAMERA -> {
                // Pairs each requested name with its result and keeps only the CAMERA entry.
                // [CAMERA] with [PERMISSION_GRANTED] gives a non-null value and counts as granted.
                // [CAMERA] with [PERMISSION_DENIED] gives null, and so do empty arrays from a
                // cancelled request; both count as denied.
                permissions.zip(grantResults.asList())
                    .toMap() // Map<String, Int> of granted/denied permissions
                    .filter { it.key == Manifest.permission.CAMERA }
                    .values
                    .firstOrNull { it == PackageManager.PERMISSION_GRANTED }
                    .also {
                        if (it != null) {
                            presenter.cameraPermissionGranted()
                            return
                        } else {
                            presenter.cameraPermissionDenied()
                            return
                        }
                    }
            }
        }
    }
}
