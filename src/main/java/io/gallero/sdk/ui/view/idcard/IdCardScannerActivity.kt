/*
 * Launches the deprecated ID card scanner. newIntent copies each entry of the configuration into a
 * Bundle stored under CUSTOM_CONFIGURATION, and createFragment turns a configuration map into an
 * IdCardCameraFragment. The activity also exposes a lazily built dependency component through
 * HasComponent.
 */
package io.gallero.sdk.ui.view.idcard

import android.content.Context
import android.content.Intent
import android.os.Bundle

import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.ui.di.HasComponent
import io.gallero.sdk.ui.di.components.DaggerSDKUIComponent
import io.gallero.sdk.ui.di.components.SDKUIComponent
import io.gallero.sdk.ui.di.modules.RXModule
import io.gallero.sdk.ui.view.idcard.configuration.IdCardScannerConfiguration

import java.io.Serializable

/**
 * An Activity to start an Id Card Scanner.
 *
 * To start it use [newIntent] providing an [IdCardScannerConfiguration].
 */
@Deprecated(message = "Use GenericDocumentRecognizerActivity instead", replaceWith = ReplaceWith("GenericDocumentRecognizerActivity", "io.gallero.sdk.ui.view.genericdocument"))
class IdCardScannerActivity : BaseIdCardScannerActivity(), HasComponent<SDKUIComponent> {

    /**
     * Built on first access from the SDK component for this application plus an RXModule, then
     * reused for the rest of the activity's lifetime.
     */
    private val sdkUIComponent: SDKUIComponent by lazy {
        DaggerSDKUIComponent
            .builder()
            .rXModule(RXModule())
            .sdkComponent(GalleroSDK(application).sdkComponent)
            .build()

    }

    override fun getComponent() = sdkUIComponent


    override fun createFragment(scannerConfiguration: Map<String, Serializable>): BaseIdCardCameraFragment {
        return IdCardCameraFragment.newInstance(scannerConfiguration)
    }

    companion object {

        const val EXTRACTED_FIELDS_EXTRA = "extractedFields"

        private const val PACKAGE_SCHEME: String = "package"

        @JvmField
        val RESULT_LICENSE_INVALID = 501

        private const val CUSTOM_CONFIGURATION = "CUSTOM_CONFIGURATION"

        @JvmStatic
        fun newIntent(
            context: Context,
            scannerConfiguration: IdCardScannerConfiguration,
        ): Intent {
            val intent = Intent(context, IdCardScannerActivity::class.java)

            val stepSerializable = Bundle()
            // Each entry keeps its own key, and an empty configuration still puts an empty Bundle
            // under CUSTOM_CONFIGURATION.
            for (stepEntry in scannerConfiguration.getIdCardCameraConfiguration().entries) {
                stepSerializable.putSerializable(stepEntry.key, stepEntry.value)
            }
            intent.putExtra(CUSTOM_CONFIGURATION, stepSerializable)
            return intent
        }
    }
}
