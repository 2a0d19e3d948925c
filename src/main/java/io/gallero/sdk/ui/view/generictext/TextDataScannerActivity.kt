/*
 * Activity that runs the text data scanner and reports back through its result. newIntent puts the
 * step and configuration into the intent, onCreate passes them to TextDataScannerFragment, and the
 * fragment's navigator calls cancelScanning, cancelScanningLicenseInvalid or finishWithResult,
 * each of which sets the result and finishes. It also builds the SDKUIComponent the fragment is
 * injected from.
 */
package io.gallero.sdk.ui.view.generictext

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.generictext.GenericTextRecognitionResult
import io.gallero.sdk.ui.di.HasComponent
import io.gallero.sdk.ui.di.components.DaggerSDKUIComponent
import io.gallero.sdk.ui.di.components.SDKUIComponent
import io.gallero.sdk.ui.di.modules.RXModule
import io.gallero.sdk.ui.view.base.BaseActivity
import io.gallero.sdk.ui.view.generictext.entity.TextDataScannerStep
import java.io.Serializable

/**
 * Hosts the text data camera and returns the text read under EXTRACTED_FIELDS_EXTRA, a cancel or
 * a licence failure through the activity result.
 */
class TextDataScannerActivity : BaseActivity(), HasComponent<SDKUIComponent> {

    /**
     * Built on the first getComponent call and kept for this activity instance.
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
        // Added only on first creation; after recreation the restored fragment is already there,
        // and adding again would stack a second one. Both extras come from newIntent, and an
        // intent without them fails the casts.
        if (savedInstanceState == null) addFragment(android.R.id.content, TextDataScannerFragment.newInstance(
            intent.getSerializableExtra(STEP_EXTRA) as TextDataScannerStep,
            intent.getSerializableExtra(CUSTOM_CONFIGURATION) as HashMap<String, Serializable>
        ), BaseTextDataScannerFragment.TAG)
    }

    fun cancelScanning() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    fun cancelScanningLicenseInvalid() {
        setResult(RESULT_LICENSE_INVALID)
        finish()
    }

    fun finishWithResult(result: GenericTextRecognitionResult) {
        setResult(Activity.RESULT_OK, Intent().putExtra(EXTRACTED_FIELDS_EXTRA, result))
        finish()
    }

    companion object {
        /**
         * A custom result code, apart from RESULT_OK (-1) and RESULT_CANCELED (0), for a failed
         * licence check.
         */
        const val RESULT_LICENSE_INVALID = 501
        const val EXTRACTED_FIELDS_EXTRA = "extractedFields"
        private const val STEP_EXTRA = "STEP"
        private const val CUSTOM_CONFIGURATION = "CUSTOM_CONFIGURATION"

        /** configuration: values under TextDataScannerConfigurationParams keys. */
        @JvmStatic
        @JvmOverloads
        fun newIntent(context: Context, step: TextDataScannerStep, configuration: Map<String, Serializable> = emptyMap()): Intent =
            Intent(context, TextDataScannerActivity::class.java)
                .putExtra(STEP_EXTRA, step)
                .putExtra(CUSTOM_CONFIGURATION, HashMap(configuration))
    }
}
