/*
 * Creates the SDK UI component its fragment injects from, and adds the fragment with the
 * configuration that newIntent put in the intent. The fragment's navigator calls back into the
 * finishing methods below.
 */
package io.gallero.sdk.ui.view.nfc

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.ui.di.HasComponent
import io.gallero.sdk.ui.di.components.DaggerSDKUIComponent
import io.gallero.sdk.ui.di.components.SDKUIComponent
import io.gallero.sdk.ui.di.modules.RXModule
import io.gallero.sdk.ui.view.base.BaseActivity
import java.io.Serializable

/**
 * Hosts the passport scan and returns the chip's zone (MRZ_EXTRA) and the saved photo's URI
 * (PHOTO_URI_EXTRA), a cancel or a licence failure through the activity result.
 */
class NfcPassportScannerActivity : BaseActivity(), HasComponent<SDKUIComponent> {

    /**
     * Built on first use and then reused for the life of this activity instance.
     */
    private val sdkUIComponent by lazy {
        DaggerSDKUIComponent.builder()
            .rXModule(RXModule())
            .sdkComponent(GalleroSDK(application).sdkComponent)
            .build()
    }

    override fun getComponent(): SDKUIComponent = sdkUIComponent

    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Skipped when restoring, as the fragment manager brings back the fragment added before.
        if (savedInstanceState == null) addFragment(android.R.id.content, NfcPassportScannerFragment.newInstance(
            intent.getSerializableExtra(CUSTOM_CONFIGURATION) as HashMap<String, Serializable>), BaseNfcPassportFragment.TAG)
    }

    fun cancelScanning() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    fun cancelScanningLicenseInvalid() {
        setResult(RESULT_LICENSE_INVALID)
        finish()
    }

    fun finishWithResult(read: NfcPassportPresenter.PassportRead) {
        // A null photoUri is still put, as a null extra.
        setResult(Activity.RESULT_OK, Intent().putExtra(MRZ_EXTRA, read.mrz).putExtra(PHOTO_URI_EXTRA, read.photoUri))
        finish()
    }

    companion object {
        /**
         * A result code of its own, beside RESULT_OK and RESULT_CANCELED.
         */
        const val RESULT_LICENSE_INVALID = 501
        const val MRZ_EXTRA = "mrz"
        const val PHOTO_URI_EXTRA = "photoUri"
        private const val CUSTOM_CONFIGURATION = "CUSTOM_CONFIGURATION"

        /** configuration: values under NfcPassportConfigurationParams keys. */
        @JvmStatic
        fun newIntent(context: Context, configuration: Map<String, Serializable>): Intent =
            Intent(context, NfcPassportScannerActivity::class.java).putExtra(CUSTOM_CONFIGURATION, HashMap(configuration))
    }
}
