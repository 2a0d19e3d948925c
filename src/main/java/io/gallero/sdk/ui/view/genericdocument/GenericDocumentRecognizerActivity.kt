/*
 * An activity that lazily builds its dependency-injection component and hosts a generic-document
 * camera fragment. newIntent flattens a configuration's key-value map into a Bundle and stores it
 * under one extra. createFragment receives a map of configuration values and passes it on to the
 * fragment factory. The companion also holds public constants for the result extra and the
 * license-failure result code.
 */
package io.gallero.sdk.ui.view.genericdocument

import android.content.Context
import android.content.Intent
import android.os.Bundle
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.ui.di.HasComponent
import io.gallero.sdk.ui.di.components.DaggerSDKUIComponent
import io.gallero.sdk.ui.di.components.SDKUIComponent
import io.gallero.sdk.ui.di.modules.RXModule
import io.gallero.sdk.ui.view.genericdocument.configuration.GenericDocumentRecognizerConfiguration
import java.io.Serializable

/**
 * Document scanner activity.
 */
class GenericDocumentRecognizerActivity : BaseGenericDocumentRecognizerActivity(),
    HasComponent<SDKUIComponent> {

    /**
     * Built on the first getComponent call. It combines a new RXModule with the SDK component from
     * a GalleroSDK created on the application.
     */
    private val sdkUIComponent: SDKUIComponent by lazy {
        val uiComponentBuilder = DaggerSDKUIComponent.builder()
            .rXModule(RXModule())

        val sdkComponent = GalleroSDK(application).sdkComponent
        uiComponentBuilder.sdkComponent(sdkComponent).build()
    }

    override fun getComponent(): SDKUIComponent = sdkUIComponent

    /**
     * The configuration map is passed unchanged to the fragment's factory.
     */
    override fun createFragment(scannerConfiguration: Map<String, Serializable>): BaseGenericDocumentCameraFragment = GenericDocumentCameraFragment.newInstance(scannerConfiguration)

    companion object {
        /**
         * An extra field for the list of extracted fields.
         */
        const val EXTRACTED_FIELDS_EXTRA = "extractedFields"

        /**
         * Result code for an invalid SDK license.
         */
        const val RESULT_LICENSE_INVALID = 501

        // The extra key under which newIntent stores the configuration Bundle.
        private const val CUSTOM_CONFIGURATION = "CUSTOM_CONFIGURATION"

        private const val PACKAGE_SCHEME = "package"

        /**
         * Creates a new intent.
         *
         * @param context the context to get the package name from.
         * @param scannerConfiguration the [GenericDocumentRecognizerConfiguration] to use.
         * @return the intent.
         */
        @JvmStatic
        fun newIntent(
            context: Context,
            scannerConfiguration: GenericDocumentRecognizerConfiguration
        ): Intent {
            val intent = Intent(context, GenericDocumentRecognizerActivity::class.java)
            val bundle = Bundle()
            // Each configuration entry becomes one Serializable Bundle entry under the same key.
            // For example, a map with keys "a" and "b" gives a Bundle holding exactly those two
            // keys.
            for (entry in scannerConfiguration.genericDocumentConfiguration.entries) {
                bundle.putSerializable(entry.key, entry.value)
            }
            // The whole Bundle is nested under a single extra instead of being spread across the
            // intent's own extras.
            intent.putExtra(CUSTOM_CONFIGURATION, bundle)
            return intent
        }
    }
}
