/*
 * Hosts a license plate scanning fragment and turns its outcome into the activity result. On first
 * creation it reads optional configuration from the intent, keeps only keys known to
 * LicensePlateScannerConfigurationParams, and hands the map to the subclass's createFragment.
 * After recreation it reuses the fragment already registered under the fragment's tag. Scanned
 * results go to the fragment for confirmation, and the dialog callbacks either finish with
 * RESULT_OK or restart scanning.
 */
package io.gallero.sdk.ui.view.licenseplate

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.annotation.CallSuper

import io.gallero.sdk.ui.licenseplate.R
import io.gallero.sdk.ui.view.base.BaseActivity
import io.gallero.sdk.ui.view.licenseplate.configuration.LicensePlateScannerConfigurationParams
import io.gallero.sdk.ui.view.licenseplate.dialog.LicensePlateConfirmationDialogInterface
import io.gallero.sdk.ui.view.licenseplate.entity.LicensePlateScannerResult

import java.io.Serializable

@Suppress("unused", "MemberVisibilityCanBePrivate")
abstract class BaseLicensePlateScannerActivity : BaseActivity(), LicensePlateConfirmationDialogInterface {

    companion object {
        /**
         * Result code set by onCancelScanninLicenseInvalid, distinct from RESULT_OK and
         * RESULT_CANCELED so callers can tell the two exits apart.
         */
        const val RESULT_LICENSE_INVALID = 501
        const val EXTRACTED_FIELDS_EXTRA = "extractedFields"
        const val CUSTOM_CONFIGURATION = "CUSTOM_CONFIGURATION"

        const val PACKAGE_SCHEME = "package"
    }

    private lateinit var licensePlateScannerFragment: BaseLicensePlateScannerFragment

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.gallero_sdk_activity_license_plate_camera)

        // Scanner logic:
        if (savedInstanceState == null) {
            // Creating and adding camera fragment
            licensePlateScannerFragment = createFragment(intent.getBundleExtra(CUSTOM_CONFIGURATION)?.let {
                // Keys absent from the bundle are skipped and null values are dropped by
                // mapNotNull, so a bundle holding one known key yields a one-entry map; a missing
                // extra yields an empty map.
                LicensePlateScannerConfigurationParams.values()
                    .filter { param -> it.containsKey(param.key) }
                    .mapNotNull { param -> it.getSerializable(param.key)?.let { value -> param.key to value } }
                    .toMap()
            } ?: emptyMap())

            addFragment(
                containerViewId = R.id.fragmentContainer,
                fragment = licensePlateScannerFragment,
                tag = BaseLicensePlateScannerFragment.TAG
            )
        } else {
            // Not created again because the fragment retains its instance, so the one added under
            // this tag on first creation is still attached.
            licensePlateScannerFragment =
                supportFragmentManager.findFragmentByTag(BaseLicensePlateScannerFragment.TAG) as BaseLicensePlateScannerFragment
        }
    }

    fun onCancelScanning() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    fun onCancelScanninLicenseInvalid() {
        setResult(RESULT_LICENSE_INVALID)
        finish()
    }

    fun processScannedResult(result: LicensePlateScannerResult) {
        licensePlateScannerFragment.processScannedResult(result)
    }

    override fun onLicensePlateConfirmed(result: LicensePlateScannerResult) {
        setResult(Activity.RESULT_OK, buildResultIntent(result))
        finish()
    }

    override fun onLicensePlateRejected() {
        licensePlateScannerFragment.retryScanningProcess()
    }

    abstract fun createFragment(scannerConfiguration: Map<String, Serializable>): BaseLicensePlateScannerFragment

    fun requestCameraPermission() {
        licensePlateScannerFragment.requestCameraPermission()
    }

    private fun buildResultIntent(result: LicensePlateScannerResult): Intent {
        return Intent().apply {
            putExtra(EXTRACTED_FIELDS_EXTRA, result)
        }
    }
}
