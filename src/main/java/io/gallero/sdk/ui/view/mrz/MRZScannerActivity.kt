/*
 * Activity that hosts the MRZ camera fragment and owns the SDKUIComponent its fragment injects
 * from. It ends with one of three results: RESULT_OK with the recognition under
 * EXTRACTED_FIELDS_EXTRA, RESULT_CANCELED, or RESULT_LICENSE_INVALID.
 */
package io.gallero.sdk.ui.view.mrz

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import io.gallero.mrzscanner.model.MRZRecognitionResult
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.ui.di.HasComponent
import io.gallero.sdk.ui.di.components.DaggerSDKUIComponent
import io.gallero.sdk.ui.di.components.SDKUIComponent
import io.gallero.sdk.ui.di.modules.RXModule
import io.gallero.sdk.ui.view.base.BaseActivity

/**
 * Hosts the MRZ camera and returns the zone read under EXTRACTED_FIELDS_EXTRA, a cancel or a
 * licence failure through the activity result.
 */
class MRZScannerActivity : BaseActivity(), HasComponent<SDKUIComponent> {

    /**
     * Built on first use from this application's SDK component. Every getComponent call then
     * returns the same instance.
     */
    private val sdkUIComponent by lazy {
        DaggerSDKUIComponent.builder()
            .rXModule(RXModule())
            .sdkComponent(GalleroSDK(application).sdkComponent)
            .build()
    }

    override fun getComponent(): SDKUIComponent = sdkUIComponent

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Added only on a fresh start; after recreation the fragment manager restores the
        // fragment, and adding it again would give two.
        if (savedInstanceState == null) addFragment(android.R.id.content, MRZCameraFragment(), BaseMRZCameraFragment.TAG)
    }

    fun cancelScanning() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    fun cancelScanningLicenseInvalid() {
        setResult(RESULT_LICENSE_INVALID)
        finish()
    }

    fun finishWithResult(result: MRZRecognitionResult) {
        setResult(Activity.RESULT_OK, Intent().putExtra(EXTRACTED_FIELDS_EXTRA, result))
        finish()
    }

    companion object {
        /**
         * 501 differs from RESULT_OK (-1), RESULT_CANCELED (0) and RESULT_FIRST_USER (1), so
         * callers can tell a licence failure apart.
         */
        const val RESULT_LICENSE_INVALID = 501
        const val EXTRACTED_FIELDS_EXTRA = "extractedFields"

        @JvmStatic
        fun newIntent(context: Context): Intent = Intent(context, MRZScannerActivity::class.java)
    }
}
