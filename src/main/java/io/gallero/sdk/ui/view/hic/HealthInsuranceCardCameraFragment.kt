/*
 * Concrete health insurance card camera screen: fills the base fragment's injected fields from the
 * activity's component and builds its arguments.
 */
package io.gallero.sdk.ui.view.hic

import android.os.Bundle
import io.gallero.sdk.ui.di.components.DaggerHealthInsuranceCardCameraComponent
import io.gallero.sdk.ui.di.components.SDKUIComponent
import io.gallero.sdk.ui.di.modules.NavigatorModule
import java.io.Serializable

/**
 * The health insurance card camera screen, injected from its activity's component.
 */
class HealthInsuranceCardCameraFragment : BaseHealthInsuranceCardCameraFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate so the injected fields are set by the time the base
        // fragment's onCreate runs.
        DaggerHealthInsuranceCardCameraComponent.builder()
            .sDKUIComponent(getSDKUIComponent(SDKUIComponent::class.java))
            .navigatorModule(NavigatorModule(this))
            .build()
            .inject(this)
        super.onCreate(savedInstanceState)
    }

    companion object {
        @JvmStatic
        fun newInstance(configuration: Map<String, Serializable>) = HealthInsuranceCardCameraFragment().apply {
            arguments = Bundle().apply {
                // The configuration goes into a nested bundle under CUSTOM_CONFIGURATION, one
                // entry per key.
                putBundle(CUSTOM_CONFIGURATION, Bundle().apply { configuration.forEach { (key, value) -> putSerializable(key, value) } })
            }
        }
    }
}
