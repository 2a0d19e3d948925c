/*
 * Runs a camera screen that scans health insurance cards. In onCreate it copies the caller's
 * configuration bundle into hicCameraConfiguration. After the view binding is inflated, it pushes
 * each configured value into the scanner, the presenter, the camera view and the host window.
 * Between onStart and onStop the presenter is resumed with the camera view and the nested
 * navigator is bound to the activity. The navigator's nodes turn string events into cancel,
 * invalid-license, settings or permission actions, and turn a recognition result into an OK result
 * on the activity. Camera permission results are passed on to the presenter as granted or denied.
 */
package io.gallero.sdk.ui.view.hic

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import io.gallero.hicscanner.HealthInsuranceCardValidationType
import io.gallero.hicscanner.model.HealthInsuranceCardRecognitionResult
import io.gallero.sdk.camera.CameraModule
import io.gallero.sdk.hicscanner.HealthInsuranceCardScanner
import io.gallero.sdk.ui.ehic.R
import io.gallero.sdk.ui.ehic.databinding.GalleroSdkFragmentHicCameraBinding
import io.gallero.sdk.ui.utils.navigator.Navigable
import io.gallero.sdk.ui.utils.navigator.Navigator
import io.gallero.sdk.ui.utils.navigator.NodeNavigator
import io.gallero.sdk.ui.utils.navigator.Nodes
import io.gallero.sdk.ui.view.base.BaseFragment
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode
import io.gallero.sdk.ui.view.hic.configuration.HealthInsuranceCardScannerConfigurationParams
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase
import javax.inject.Inject

/**
 * Subclasses only add their own behaviour on top of this; the whole scan flow, configuration and
 * navigation live in this base class.
 */
abstract class BaseHealthInsuranceCardCameraFragment : BaseFragment(), Navigable {

    companion object {
        const val CUSTOM_CONFIGURATION = "CUSTOM_CONFIGURATION"
        /**
         * The same code is sent in requestCameraPermission and checked in
         * onRequestPermissionsResult, so the two must stay equal.
         */
        const val PERMISSIONS_REQUEST_CAMERA = 2726
        /**
         * The navigator nodes find the fragment by this tag, so the host activity must add the
         * fragment under it or the permission and result nodes do nothing.
         */
        const val TAG = "HealthInsuranceCardCameraFragmentTAG"
        /**
         * Set as the activity result code when the navigator gets the invalid-license event.
         */
        const val RESULT_CODE_LICENSE_INVALID = 501
    }

    @Inject
    lateinit var healthInsuranceCardCameraPresenter: HealthInsuranceCardCameraPresenter

    @Inject
    lateinit var healthInsuranceCardScanner: HealthInsuranceCardScanner

    @Inject
    lateinit var checkCameraPermissionUseCase: CheckCameraPermissionUseCase

    private var _fragmentBinding: GalleroSdkFragmentHicCameraBinding? = null
    /**
     * Throws a NullPointerException if used before onCreateView or after onDestroyView, because
     * the backing field is null outside that span.
     */
    private val fragmentBinding get() = _fragmentBinding!!

    /**
     * One navigator per fragment instance; it is bound to the current activity in onStart and
     * unbound in onStop, so it never holds an activity while stopped.
     */
    private val navigator = HICCameraNavigator()

    /**
     * Keys are the parameter keys from HealthInsuranceCardScannerConfigurationParams. An empty map
     * means every parameter keeps its default, except the button tint, which falls back to the
     * accent color.
     */
    internal var hicCameraConfiguration = mapOf<String, Any>()

    init {
        // The fragment instance, and with it the configuration map, the navigator and the injected
        // objects, is kept when the activity is recreated; only the view is rebuilt.
        retainInstance = true
    }

    // region LIFECYCLE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only bundle keys that match a known parameter are copied, so unknown keys are dropped;
        // for example, a bundle holding just the flash key yields a one-entry map with that value.
        arguments?.getBundle(CUSTOM_CONFIGURATION)?.let { bundle ->
            HealthInsuranceCardScannerConfigurationParams.values()
                    .filter { bundle.containsKey(it.key) }
                    .map {
                        // The non-null assertion throws if a known key is present but
                        // getSerializable returns null for it.
                        it.key to bundle.getSerializable(it.key)!!
                    }.toMap()
                    .also { setConfiguration(it) }
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned root view
        // itself.
        _fragmentBinding = GalleroSdkFragmentHicCameraBinding.inflate(inflater, container, false)

        // The view gets the same scanner object that applyConfiguration then changes, so a
        // configured validation type reaches the view's scanner.
        fragmentBinding.hicCameraView.setHicScanner(healthInsuranceCardScanner)
        // Runs on every view creation, so a view rebuilt after a configuration change gets the
        // same settings from the retained map.
        applyConfiguration()

        return fragmentBinding.root
    }

    override fun onStart() {
        super.onStart()

        // The navigator is only bound when the fragment is attached to an activity at start.
        activity?.let {
            navigator.bind(it)
        }
        // The use case is set again on every start, before resume is called.
        healthInsuranceCardCameraPresenter.setCheckCameraPermissionUseCase(checkCameraPermissionUseCase)
        // This works because onStart always follows onCreateView, so the binding is already set.
        healthInsuranceCardCameraPresenter.resume(fragmentBinding.hicCameraView)
    }

    override fun onStop() {
        // Pausing happens first, while the navigator is still bound and before the superclass
        // stops the fragment.
        healthInsuranceCardCameraPresenter.pause()

        navigator.unbind()
        super.onStop()
    }

    override fun onDestroyView() {
        // The binding is cleared because a retained fragment outlives its views, and keeping them
        // would hold the destroyed view tree.
        _fragmentBinding = null

        super.onDestroyView()
    }
    // endregion

    // region NAVIGATION

    override fun getNavigator(): Navigator {
        return navigator
    }
    // endregion

    // region PERMISSIONS
    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<out String>,
            grantResults: IntArray
    ) {
        // Results for any other request code are ignored.
        when (requestCode) {
            PERMISSIONS_REQUEST_CAMERA -> {
                // Pairs each permission with its grant result and keeps only the camera entry. For
                // example, [CAMERA] with [PERMISSION_GRANTED] gives a non-null value, so access is
                // granted; empty arrays from a cancelled request give null, so access is denied.
                val grants = permissions.zip(grantResults.asList()).toMap()
                    .filterKeys { it == Manifest.permission.CAMERA }
                    .values.firstOrNull { it == PackageManager.PERMISSION_GRANTED }
                if (grants != null) {
                    healthInsuranceCardCameraPresenter.cameraPermissionGranted()
                } else {
                    healthInsuranceCardCameraPresenter.cameraPermissionDenied()
                }
            }
        }
    }
    // endregion

    // region METHODS

    private fun setConfiguration(map: Map<String, Any>) {
        hicCameraConfiguration = map
    }

    private fun applyConfiguration() {
        // Every parameter is visited, not only the configured ones, so the button tint branch
        // always runs and applies its fallback color.
        HealthInsuranceCardScannerConfigurationParams.values().forEach { value ->
            applyConfigurationValue(value)
        }
    }

    private fun applyConfigurationValue(value: HealthInsuranceCardScannerConfigurationParams) {
        // Inside with, cameraBinding, permissionBinding, setCameraOrientationMode and
        // setCameraModule resolve against the camera view. Every cast below throws
        // ClassCastException if the bundle held a value of a different type, such as a Long where
        // an Int color is expected.
        with(fragmentBinding.hicCameraView) {
            when (value) {
                HealthInsuranceCardScannerConfigurationParams.VALIDATION_TYPE -> {
                    checkIfValuePresented(value) {
                        healthInsuranceCardScanner.validationType =
                            hicCameraConfiguration[value.key] as HealthInsuranceCardValidationType
                    }
                }

                HealthInsuranceCardScannerConfigurationParams.FLASH_ENABLED -> {
                    checkIfValuePresented(value) {
                        healthInsuranceCardCameraPresenter.setFlashEnabled(
                            hicCameraConfiguration[value.key] as Boolean
                        )
                    }
                }

                HealthInsuranceCardScannerConfigurationParams.ORIENTATION_LOCK_MODE -> {
                    checkIfValuePresented(value) {
                        setCameraOrientationMode(hicCameraConfiguration[value.key] as CameraOrientationMode)
                    }
                }

                HealthInsuranceCardScannerConfigurationParams.CAMERA_MODULE -> {
                    checkIfValuePresented(value) {
                        setCameraModule(hicCameraConfiguration[value.key] as CameraModule)
                    }
                }

                HealthInsuranceCardScannerConfigurationParams.TOP_BAR_BACKGROUND_COLOR -> {
                    checkIfValuePresented(value) {
                        val fillColor = hicCameraConfiguration[value.key] as Int
                        // The cast requires the view's context to be an Activity.
                        val window = (context as Activity).window
                        window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                        window?.statusBarColor = fillColor
                        // On API 23 and up, a bar color with luminance above 0.5 sets the light
                        // status bar flag so the icons turn dark. For example, opaque white
                        // (luminance 1.0) sets the flag and black (0.0) does not. The flag is
                        // never cleared here.
                        @Suppress("DEPRECATION")
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ColorUtils.calculateLuminance(
                                    fillColor
                                ) > 0.5
                        ) {
                            window?.decorView?.let {
                                it.systemUiVisibility = it.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                            }
                        }
                        // The same fill color is used for the camera toolbar and the permission
                        // screen, so the two screens match.
                        cameraBinding.cameraTopToolbar.setBackgroundColor(fillColor)
                        permissionBinding.cameraPermissionView.setBackgroundColor(fillColor)
                    }
                }

                HealthInsuranceCardScannerConfigurationParams.TOP_BAR_BUTTONS_COLOR -> {
                    // This branch does not use checkIfValuePresented because it needs a fallback.
                    // Without a configured tint it reads the accent color, and context!! requires
                    // the view to have a context.
                    val tintColor =
                            when (hicCameraConfiguration.containsKey(HealthInsuranceCardScannerConfigurationParams.TOP_BAR_BUTTONS_COLOR.key)) {
                                true -> hicCameraConfiguration[HealthInsuranceCardScannerConfigurationParams.TOP_BAR_BUTTONS_COLOR.key] as Int
                                false -> ContextCompat.getColor(
                                        context!!, R.color.gallero_sdk_colorAccent
                                )
                            }
                    // One tint is applied to both screens: the camera toolbar's flash icon and
                    // cancel text, and the permission screen's text, button and icon.
                    cameraBinding.flashIcon.setColorFilter(tintColor)
                    cameraBinding.cancelBtn.setTextColor(tintColor)
                    permissionBinding.cameraPermissionDescription.setTextColor(tintColor)
                    permissionBinding.enableCameraBtn.setTextColor(tintColor)
                    permissionBinding.cameraPermissionIcon.setColorFilter(tintColor)
                }

                HealthInsuranceCardScannerConfigurationParams.CAMERA_OVERLAY_COLOR -> {
                    checkIfValuePresented(value) {
                        cameraBinding.finderOverlay.setOverlayColor(hicCameraConfiguration[value.key] as Int)
                    }
                }

                HealthInsuranceCardScannerConfigurationParams.FINDER_LINE_COLOR -> {
                    checkIfValuePresented(value) {
                        cameraBinding.finderOverlay.setStrokeColor(hicCameraConfiguration[value.key] as Int)
                    }
                }

                HealthInsuranceCardScannerConfigurationParams.FINDER_TEXT_HINT_COLOR -> {
                    checkIfValuePresented(value) {
                        cameraBinding.finderDescription.setTextColor(hicCameraConfiguration[value.key] as Int)
                    }
                }

                HealthInsuranceCardScannerConfigurationParams.DETECTION_STATUS_FAILED_DETECTION_TEXT -> {
                    checkIfValuePresented(value) {
                        fragmentBinding.hicCameraView.setDetectionStatusFailedDetectionText(
                            hicCameraConfiguration[value.key] as String
                        )
                    }
                }

                HealthInsuranceCardScannerConfigurationParams.DETECTION_STATUS_FAILED_VALIDATION_TEXT -> {
                    checkIfValuePresented(value) {
                        fragmentBinding.hicCameraView.setDetectionStatusFailedValidationText(
                            hicCameraConfiguration[value.key] as String
                        )
                    }
                }

                HealthInsuranceCardScannerConfigurationParams.DETECTION_STATUS_SUCCESS_TEXT -> {
                    checkIfValuePresented(value) {
                        fragmentBinding.hicCameraView.setDetectionStatusSuccessText(
                            hicCameraConfiguration[value.key] as String
                        )
                    }
                }

                HealthInsuranceCardScannerConfigurationParams.FINDER_LINE_WIDTH -> {
                    checkIfValuePresented(value) {
                        cameraBinding.finderOverlay.setStrokeWidth(hicCameraConfiguration[value.key] as Int)
                    }
                }

                HealthInsuranceCardScannerConfigurationParams.CANCEL_BUTTON_TITLE -> {
                    checkIfValuePresented(value) {
                        cameraBinding.cancelBtn.text = hicCameraConfiguration[value.key] as String
                    }
                }

                HealthInsuranceCardScannerConfigurationParams.FINDER_TEXT_HINT -> {
                    checkIfValuePresented(value) {
                        cameraBinding.finderDescription.text = hicCameraConfiguration[value.key] as String
                        // The hint text is also used as the camera view's default detection status
                        // text, so both show the same message.
                        fragmentBinding.hicCameraView.setDetectionStatusDefaultText(hicCameraConfiguration[value.key] as String)
                    }
                }

                HealthInsuranceCardScannerConfigurationParams.ENABLE_CAMERA_EXPLANATION_TEXT -> {
                    checkIfValuePresented(value) {
                        permissionBinding.cameraPermissionDescription.text =
                                hicCameraConfiguration[value.key] as String
                    }
                }

                HealthInsuranceCardScannerConfigurationParams.ENABLE_CAMERA_BUTTON_TITLE -> {
                    checkIfValuePresented(value) {
                        permissionBinding.enableCameraBtn.text = hicCameraConfiguration[value.key] as String
                    }
                }

                HealthInsuranceCardScannerConfigurationParams.USE_BUTTONS_ALL_CAPS -> {
                    checkIfValuePresented(value) {
                        val isAllCaps = hicCameraConfiguration[value.key] as Boolean
                        // The cancel button and the enable-camera button always get the same
                        // all-caps setting.
                        cameraBinding.cancelBtn.isAllCaps = isAllCaps
                        permissionBinding.enableCameraBtn.isAllCaps = isAllCaps
                    }
                }

                else -> {
                }
            }
        }
    }

    // Runs the block only when the configuration contains a value for the given parameter
    private fun checkIfValuePresented(
            value: HealthInsuranceCardScannerConfigurationParams,
            block: (value: Any) -> Unit
    ): Boolean? = hicCameraConfiguration.containsKey(value.key).takeIf { it }?.also { isPresented ->
        block(isPresented)
    }

    /**
     * Does nothing when detached. Requesting through the fragment sends the result back to this
     * fragment's onRequestPermissionsResult.
     */
    fun requestCameraPermission() {
        activity?.let {
            requestPermissions(
                    arrayOf(Manifest.permission.CAMERA),
                    PERMISSIONS_REQUEST_CAMERA
            )
        }
    }

    /**
     * Called from the hicScanned node. It sets RESULT_OK with the result intent and finishes the
     * activity, and does nothing if the fragment is detached.
     */
    fun finishWithResult(
            healthInsuranceCardRecognitionResult: HealthInsuranceCardRecognitionResult
    ) {
        activity?.setResult(Activity.RESULT_OK, buildResultIntent(healthInsuranceCardRecognitionResult))
        activity?.finish()
    }

    private fun buildResultIntent(healthInsuranceCardRecognitionResult: HealthInsuranceCardRecognitionResult): Intent {
        // Callers read the recognition result back under the "extractedFields" key.
        return Intent().apply { putExtra("extractedFields", healthInsuranceCardRecognitionResult) }
    }
    // endregion

    private class HICCameraNavigator : NodeNavigator<BaseHealthInsuranceCardScannerActivity>(
            listOf(
                    cancelSnapping(),
                    cancelSnappingLicenseInvalid(),
                    activateCameraPermission(),
                    requestCameraPermission(),
                    hicScanned()
            )
    ) {
        /**
         * The nodes are built in the companion because they are passed to the superclass
         * constructor, before any navigator instance exists.
         */
        companion object {
            /**
             * Matches the string event "NAVIGATE_CANCEL_SNAPPING" and finishes the activity with
             * RESULT_CANCELED and no data.
             */
            private fun cancelSnapping(): NodeNavigator.NavigationNode<BaseHealthInsuranceCardScannerActivity> {
                return Nodes.actionNode(
                        Nodes.anyOf(listOf("NAVIGATE_CANCEL_SNAPPING"))
                ) { activity: BaseHealthInsuranceCardScannerActivity, _: Any ->
                    activity.setResult(Activity.RESULT_CANCELED)
                    activity.finish()
                }
            }

            /**
             * Same as cancelling, but the result code 501 lets the caller tell an invalid license
             * apart from a cancel by the user.
             */
            private fun cancelSnappingLicenseInvalid(): NodeNavigator.NavigationNode<BaseHealthInsuranceCardScannerActivity> {
                return Nodes.actionNode(
                        Nodes.anyOf(listOf("NAVIGATE_CANCEL_LICENSE_INVALID"))
                ) { activity: BaseHealthInsuranceCardScannerActivity, _: Any ->
                    activity.setResult(RESULT_CODE_LICENSE_INVALID)
                    activity.finish()
                }
            }

            /**
             * Opens this app's system settings page so the user can turn on the camera permission.
             * The scanner activity is left open.
             */
            private fun activateCameraPermission(): NodeNavigator.NavigationNode<BaseHealthInsuranceCardScannerActivity> {
                return Nodes.actionNode(
                        Nodes.anyOf(listOf("NAVIGATE_CAMERA_PERMISSION_SETTINGS"))
                ) { activity: BaseHealthInsuranceCardScannerActivity, _: Any ->
                    activity.startActivity(
                            Intent(
                                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", activity.packageName, null)
                            )
                    )
                }
            }

            /**
             * Goes through the fragment found by TAG, so the permission result comes back to it.
             * Nothing happens if no fragment of this type is under that tag.
             */
            private fun requestCameraPermission(): NodeNavigator.NavigationNode<BaseHealthInsuranceCardScannerActivity> {
                return Nodes.actionNode(
                        Nodes.anyOf(listOf("NAVIGATE_REQUEST_CAMERA_PERMISSION"))
                ) { activity: BaseHealthInsuranceCardScannerActivity, _: Any ->
                    (activity.supportFragmentManager.findFragmentByTag(TAG) as? BaseHealthInsuranceCardCameraFragment)
                            ?.requestCameraPermission()
                }
            }

            /**
             * Unlike the other nodes, this one matches by the event's type, not by a string. The
             * event itself becomes the activity's result.
             */
            private fun hicScanned(): NodeNavigator.NavigationNode<BaseHealthInsuranceCardScannerActivity> {
                return Nodes.actionNode(
                        { event: Any -> event is HealthInsuranceCardRecognitionResult }
                ) { activity: BaseHealthInsuranceCardScannerActivity, event: Any ->
                    (activity.supportFragmentManager.findFragmentByTag(TAG) as? BaseHealthInsuranceCardCameraFragment)
                            ?.finishWithResult(event as HealthInsuranceCardRecognitionResult)
                }
            }
        }
    }
}
