/*
 * Launch point for the batch barcode scanner. newIntent packs a configuration and an optional
 * mapper class into an Intent. The inherited onCreate reads them back and calls createFragment.
 * The activity also holds the UI dependency component, which callers get through getComponent.
 */
package io.gallero.sdk.ui.view.barcode.batch

import android.content.Context
import android.content.Intent
import android.os.Bundle
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.barcode.entity.FormattedBarcodeDataMapper
import io.gallero.sdk.ui.di.HasComponent
import io.gallero.sdk.ui.di.components.DaggerSDKUIComponent
import io.gallero.sdk.ui.di.components.SDKUIComponent
import io.gallero.sdk.ui.di.modules.RXModule
import io.gallero.sdk.ui.view.barcode.batch.configuration.BatchBarcodeScannerConfiguration
import java.io.Serializable

class BatchBarcodeScannerActivity : InternalBatchBarcodeScannerActivity(), HasComponent<SDKUIComponent> {

    companion object {

        const val RESULT_LICENSE_INVALID = 503

        const val CANCELLATION_REASON_TIMEOUT = "CANCELLATION_REASON_TIMEOUT"

        private const val CUSTOM_CONFIGURATION = "CUSTOM_CONFIGURATION"
        /**
         * These key strings are repeated as literals in
         * InternalBatchBarcodeScannerActivity.onCreate, so a change here must be made there too.
         */
        private const val FORMATTED_DATA_MAPPER = "FORMATTED_DATA_MAPPER"

        @JvmStatic
        fun newIntent(
            context: Context,
            scannerConfiguration: BatchBarcodeScannerConfiguration,
            formattedDataMapper: Class<out FormattedBarcodeDataMapper>? = null
        ): Intent {
            val intent = Intent(context, BatchBarcodeScannerActivity::class.java)
            val bundle = Bundle()
            // Each configuration entry becomes its own bundle entry, and on the reading side only
            // keys that match a BatchBarcodeScannerConfigurationParams key are taken back.
            for ((key, value) in scannerConfiguration.barcodeCameraConfiguration) {
                bundle.putSerializable(key, value)
            }
            intent.putExtra(CUSTOM_CONFIGURATION, bundle)
            // With no mapper the extra is left out, and onCreate then passes null to
            // createFragment.
            if (formattedDataMapper != null) {
                intent.putExtra(FORMATTED_DATA_MAPPER, formattedDataMapper)
            }
            return intent
        }
    }

    override fun createFragment(
        configuration: Map<String, Serializable>,
        customMapper: Class<out FormattedBarcodeDataMapper>?
    ): InternalBatchBarcodeCameraFragment {
        return BatchBarcodeCameraFragment.newInstance(configuration, customMapper) as InternalBatchBarcodeCameraFragment
    }

    /**
     * Built once, on the first getComponent call, from a new RXModule and the SDK's own component.
     */
    private val sdkUIComponent: SDKUIComponent by lazy<SDKUIComponent> {
        DaggerSDKUIComponent.builder()
            .rXModule(RXModule())
            .sdkComponent(GalleroSDK(application).sdkComponent)
            .build()
    }

    override fun getComponent(): SDKUIComponent = sdkUIComponent

}
