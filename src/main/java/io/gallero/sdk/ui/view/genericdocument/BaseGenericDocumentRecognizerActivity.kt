/*
 * Hosts the camera fragment and forwards permission requests, back presses and results to it. On
 * first creation it builds a configuration map from the intent's optional bundle extra, asks the
 * subclass to create the fragment with it and adds it under the fragment's TAG. After recreation
 * it finds the retained fragment by that tag instead of making a new one. The cancel methods close
 * the screen with RESULT_CANCELED or the custom license result code, while finishWithResult lets
 * the fragment set RESULT_OK.
 */
package io.gallero.sdk.ui.view.genericdocument

import android.app.Activity
import android.os.Bundle
import androidx.fragment.app.Fragment
import io.gallero.genericdocument.entity.GenericDocument
import io.gallero.sdk.ui.genericdocument.R
import io.gallero.sdk.ui.result.ResultWrapper
import io.gallero.sdk.ui.view.base.BaseActivity
import io.gallero.sdk.ui.view.genericdocument.configuration.GenericDocumentRecognizerConfigurationParams
import java.io.Serializable

abstract class BaseGenericDocumentRecognizerActivity : BaseActivity() {
    private lateinit var cameraFragment: BaseGenericDocumentCameraFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.gallero_sdk_activity_generic_document_camera)
        if (savedInstanceState == null) {
            //optional fragment-arguments
            val configuration: MutableMap<String, Serializable> = if (intent.getBundleExtra(CUSTOM_CONFIGURATION) == null)
                LinkedHashMap()
            else
                intent.getBundleExtra(CUSTOM_CONFIGURATION)
                        // Filter the allowed keys
                        .let { configurationBundle ->
                            // Build map <Key, Parameter> by filtering existing keys
                            GenericDocumentRecognizerConfigurationParams.values()
                                    .filter { it -> configurationBundle.containsKey(it.getKey()) }
                                    // Put the Pair(key, value) in map
                                    .mapNotNull { param ->
                                        val serial: Serializable? = configurationBundle.getSerializable(param.getKey())
                                        // Value (parameter) can be null, just exclude it from map
                                        if (serial == null) {
                                            null
                                        }
                                        else {
                                            param.getKey() to serial
                                        }
                                    }.toMap().toMutableMap()
                        }

            cameraFragment = createFragment(configuration)

            // The tag is what the else branch uses to recover the same fragment after recreation.
            addFragment(R.id.fragmentContainer, cameraFragment as Fragment, BaseGenericDocumentCameraFragment.TAG)

        } else {
            // Recovers the fragment added earlier so that the delegating methods keep using the
            // instance that is still attached.
            val fragment = supportFragmentManager.findFragmentByTag(BaseGenericDocumentCameraFragment.TAG)
            cameraFragment = fragment as BaseGenericDocumentCameraFragment
        }

    }

    /**
     * The map holds only recognised parameter keys with non-null values.
     */
    abstract fun createFragment(scannerConfiguration: Map<String, Serializable>): BaseGenericDocumentCameraFragment

    fun onCancelScanning() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    fun onCancelScanninLicenseInvalid() {
        setResult(RESULT_LICENSE_INVALID)
        finish()
    }

    fun requestCameraPermission() {
        cameraFragment.requestCameraPermission()
    }

    override fun onBackPressed() {
        // The field list gets the first chance to handle back; otherwise the activity's default
        // behaviour runs.
        if (!cameraFragment.onBackPressed()) {
            super.onBackPressed()
        }
    }

    fun finishWithResult(resultDocumentIds: List<ResultWrapper<GenericDocument>>) {
        cameraFragment.finishWithResult(resultDocumentIds)
    }

    companion object {
        const val EXTRACTED_FIELDS_EXTRA = "extractedFields"
        const val PACKAGE_SCHEME = "package"
        const val CUSTOM_CONFIGURATION = "CUSTOM_CONFIGURATION"

        /**
         * A custom result code, distinct from RESULT_OK and RESULT_CANCELED, so callers can tell
         * license failures apart.
         */
        const val RESULT_LICENSE_INVALID = 501
    }
}
