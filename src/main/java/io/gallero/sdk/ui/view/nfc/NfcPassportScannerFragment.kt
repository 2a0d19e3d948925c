/*
 * Injects the passport scan fragment from a component built on the activity's SDK UI component,
 * with the MRZ, NFC passport and navigator modules. newInstance packs the configuration into a
 * nested bundle, where the base class reads it.
 */
package io.gallero.sdk.ui.view.nfc

import android.os.Bundle
import io.gallero.sdk.ui.di.components.DaggerNfcPassportComponent
import io.gallero.sdk.ui.di.components.SDKUIComponent
import io.gallero.sdk.ui.di.modules.MrzModule
import io.gallero.sdk.ui.di.modules.NavigatorModule
import io.gallero.sdk.ui.di.modules.NfcPassportModule
import java.io.Serializable

/**
 * The passport scan screen, injected from its activity's component with the configured photo callback.
 */
class NfcPassportScannerFragment : BaseNfcPassportFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // super.onCreate runs first because it loads the configuration, and the NFC module's photo
        // callback class is read from that configuration.
        super.onCreate(savedInstanceState)
        DaggerNfcPassportComponent.builder()
            .sDKUIComponent(getSDKUIComponent(SDKUIComponent::class.java))
            .mrzModule(MrzModule())
            .nfcPassportModule(NfcPassportModule(configHelper.getPassportPhotoSaveCallbackClass()))
            .navigatorModule(NavigatorModule(this))
            .build()
            .inject(this)
    }

    companion object {
        @JvmStatic
        fun newInstance(configuration: Map<String, Serializable>) = NfcPassportScannerFragment().apply {
            arguments = Bundle().apply {
                putBundle(CUSTOM_CONFIGURATION, Bundle().apply { configuration.forEach { (key, value) -> putSerializable(key, value) } })
            }
        }
    }
}
