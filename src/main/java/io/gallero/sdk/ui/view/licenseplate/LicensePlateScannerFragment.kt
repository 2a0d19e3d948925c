/*
 * Concrete licence plate camera fragment. It builds its Dagger component from the activity's
 * SDKUIComponent plus a navigator module, and is created with its configuration stored as
 * arguments.
 */
package io.gallero.sdk.ui.view.licenseplate

import android.os.Bundle
import io.gallero.sdk.ui.di.components.DaggerLicensePlateScannerComponent
import io.gallero.sdk.ui.di.components.SDKUIComponent
import io.gallero.sdk.ui.di.modules.NavigatorModule
import java.io.Serializable

/**
 * The licence plate camera screen, injected from its activity's component.
 */
class LicensePlateScannerFragment : BaseLicensePlateScannerFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate, so the fields are set before the base onCreate
        // runs.
        DaggerLicensePlateScannerComponent.builder()
            .sDKUIComponent(getSDKUIComponent(SDKUIComponent::class.java))
            .navigatorModule(NavigatorModule(this))
            .build()
            .inject(this)
        super.onCreate(savedInstanceState)
    }

    companion object {
        @JvmStatic
        fun newInstance(configuration: Map<String, Serializable>) = LicensePlateScannerFragment().apply {
            arguments = Bundle().apply {
                putBundle(CUSTOM_CONFIGURATION, Bundle().apply { configuration.forEach { (key, value) -> putSerializable(key, value) } })
            }
        }
    }
}
