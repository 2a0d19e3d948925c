/*
 * Runs the camera side of license plate scanning: it wires the injected scanner into the camera
 * view, builds the confirmation dialog settings from string resources and theme attributes, and
 * applies optional configuration to the presenter, view, scanner and dialog settings. The
 * presenter is resumed with the view in onStart and paused in onStop, and the navigator is bound
 * to the host activity for the same span. Camera permission answers are routed to the presenter,
 * and scanned results open a confirmation dialog whose answer the host activity handles.
 */
package io.gallero.sdk.ui.view.licenseplate

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.CallSuper
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat

import io.gallero.sdk.licenseplate.LicensePlateScanner
import io.gallero.sdk.ui.licenseplate.R
import io.gallero.sdk.ui.utils.navigator.Navigable
import io.gallero.sdk.ui.utils.navigator.Navigator
import io.gallero.sdk.ui.view.base.BaseFragment
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase
import io.gallero.sdk.ui.view.licenseplate.configuration.LicensePlateScannerConfigurationHelper
import io.gallero.sdk.ui.view.licenseplate.configuration.LicensePlateScannerConfigurationParams
import io.gallero.sdk.ui.view.licenseplate.dialog.LicensePlateConfirmationDialog
import io.gallero.sdk.ui.view.licenseplate.dialog.LicensePlateDialogConfig
import io.gallero.sdk.ui.view.licenseplate.entity.LicensePlateScannerResult

import javax.inject.Inject

@Suppress("UNUSED_EXPRESSION")
abstract class BaseLicensePlateScannerFragment : BaseFragment(), Navigable {
    companion object {
        const val TAG = "LicensePlateFragmentTAG"
        const val CONFIRMATION_DIALOG_TAG = "LicensePlateConfirmationFragmentTAG"
        const val PERMISSIONS_REQUEST_CAMERA = 2726
        const val CUSTOM_CONFIGURATION = "CUSTOM_CONFIGURATION"
    }

    @Inject
    lateinit var checkCameraPermissionUseCase: CheckCameraPermissionUseCase

    @Inject
    lateinit var licensePlateScanner: LicensePlateScanner

    @Inject
    lateinit var licensePlateScannerPresenter: LicensePlateScannerPresenter

    lateinit var licensePlateCameraView: LicensePlateScannerView
    private lateinit var confirmationDialogConfig: LicensePlateDialogConfig
    private val scannerNavigator = LicensePlateScannerNavigator()
    private val configurationHelper = LicensePlateScannerConfigurationHelper()

    init {
        // Keeps this instance across configuration changes, which lets the host activity find it
        // by tag after recreation instead of creating a new one.
        retainInstance = true
    }

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Only parameters whose key is present in the arguments bundle are stored; they take
        // effect later in applyConfiguration, once the view and dialog settings exist.
        arguments?.getBundle(CUSTOM_CONFIGURATION)?.let {
            setConfiguration(LicensePlateScannerConfigurationParams.values()
                .filter { param -> it.containsKey(param.key) }
                .map { param -> param.key to it.getSerializable(param.key)!! }
                .toMap()
            )
        }
    }

    @CallSuper
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(
            R.layout.gallero_sdk_fragment_license_plate_camera,
            container,
            false
        )

        licensePlateCameraView = view?.findViewById<LicensePlateScannerView>(R.id.licensePlateCameraView)!!

        licensePlateCameraView.setLicensePlateScanner(licensePlateScanner)
        licensePlateScanner.setShouldProvideCroppedImage(false)

        val confirmationDialogTitle =
            getString(R.string.license_plate_confirmation_dialog_title)
        val confirmationDialogMessage =
            getString(R.string.license_plate_confirmation_dialog_message)
        val confirmationDialogConfirmText =
            getString(R.string.license_plate_confirmation_dialog_confirm)
        val confirmationDialogRetryText =
            getString(R.string.license_plate_confirmation_dialog_retry)

        // Colour and fill flag come from theme attributes of the view's context, so a host theme
        // can restyle the dialog without code changes.
        confirmationDialogConfig = LicensePlateDialogConfig(
            title = confirmationDialogTitle,
            message = confirmationDialogMessage,
            confirmButtonText = confirmationDialogConfirmText,
            retryButtonText = confirmationDialogRetryText,
            accentColor = getColor(
                view.context,
                R.attr.license_plate_confirmation_dialog_accent_color
            ),
            isConfirmButtonFilled = getBool(
                view.context,
                R.attr.license_plate_confirmation_dialog_confirm_button_filled
            ),
            confirmButtonFilledTextColor = getColor(
                view.context,
                R.attr.license_plate_confirmation_dialog_confirm_button_filled_text_color
            )
        )

        // Must stay after the view lookup and the dialog config are set, since both lateinit
        // values are passed for every parameter.
        applyConfiguration(licensePlateScanner)

        return view
    }

    @CallSuper
    override fun onStart() {
        super.onStart()

        // Bound only while started; the unbind in onStop keeps the navigator from holding the
        // activity once the fragment stops.
        activity?.let { scannerNavigator.bind(it) }
        licensePlateScannerPresenter.setCheckCameraPermissionUseCase(checkCameraPermissionUseCase)
        licensePlateScannerPresenter.resume(licensePlateCameraView)
    }

    @CallSuper
    override fun onStop() {
        super.onStop()

        licensePlateScannerPresenter.pause()
        scannerNavigator.unbind()
    }

    override fun getNavigator(): Navigator {
        return scannerNavigator
    }

    @CallSuper
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            PERMISSIONS_REQUEST_CAMERA -> {
                // Pairs each permission name with its grant result and keeps just the camera
                // entry; an empty result, as when the request is interrupted, leaves an empty map
                // and counts as denied.
                val permissionResults =
                    permissions.zip(grantResults.asList()).toMap().enforceSingleCameraPermission()
                // Granted if any remaining value equals PERMISSION_GRANTED; after the camera
                // filter at most one value remains.
                if (permissionResults.values.firstOrNull { it == PackageManager.PERMISSION_GRANTED } != null) {
                    licensePlateScannerPresenter.cameraPermissionGranted()
                } else {
                    licensePlateScannerPresenter.cameraPermissionDenied()
                }
            }
        }
    }

    private fun setConfiguration(configuration: Map<String, Any>) {
        configurationHelper.setConfiguration(configuration)
    }

    private fun applyConfiguration(licensePlateScanner: LicensePlateScanner) {
        // Each parameter is handed to the helper together with every object it may change, whether
        // or not a value was set for it.
        LicensePlateScannerConfigurationParams.values()
            .forEach {
                configurationHelper.applyConfigurationValue(
                    it,
                    licensePlateScannerPresenter,
                    licensePlateCameraView,
                    licensePlateScanner,
                    confirmationDialogConfig,
                    context!!
                )
            }
    }

    fun requestCameraPermission() {
        // Skipped when the fragment has no activity; the answer arrives in
        // onRequestPermissionsResult under PERMISSIONS_REQUEST_CAMERA.
        activity?.let {
            requestPermissions(
                arrayOf(Manifest.permission.CAMERA),
                PERMISSIONS_REQUEST_CAMERA
            )
        }
    }

    fun processScannedResult(result: LicensePlateScannerResult) {
        // Posted to the UI thread because the view and dialog are touched here; without an
        // activity nothing is shown. The view is marked as pending confirmation before the dialog
        // opens, and retryScanningProcess later releases it through onRetryClicked.
        activity?.runOnUiThread {
            licensePlateCameraView.onConfirmationPending()
            LicensePlateConfirmationDialog.newInstance(confirmationDialogConfig, result)
                .show(fragmentManager!!, CONFIRMATION_DIALOG_TAG)
        }
    }

    fun retryScanningProcess() {
        licensePlateCameraView.onRetryClicked()
    }

    @ColorInt
    private fun getColor(context: Context, colorAttr: Int): Int {
        // Resolves the attribute to a resource id through the theme, then loads the colour;
        // recycle runs in finally so the TypedArray is released even if loading throws. An
        // attribute the theme lacks gives id 0, and the lookup then throws.
        val arr = context.obtainStyledAttributes(intArrayOf(colorAttr))
        try {
            val resourceId = arr.getResourceId(0, 0)
            return ContextCompat.getColor(context, resourceId)
        } finally {
            arr.recycle()
        }
    }

    /**
     * Same theme lookup as getColor, but the resolved resource id is read as a boolean.
     */
    private fun getBool(context: Context, booleanAttr: Int): Boolean {
        val res = context.resources
        val arr = context.obtainStyledAttributes(intArrayOf(booleanAttr))
        try {
            val resourceId = arr.getResourceId(0, 0)
            return res.getBoolean(resourceId)
        } finally {
            arr.recycle()
        }
    }

    /**
     * Drops every other permission from the result map so only the camera grant decides the
     * outcome.
     */
    private fun Map<String, Int>.enforceSingleCameraPermission(): Map<String, Int> {
        return filterKeys { it == Manifest.permission.CAMERA }
    }

}
