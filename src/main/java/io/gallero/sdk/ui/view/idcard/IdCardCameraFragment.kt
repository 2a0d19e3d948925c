/*
 * Concrete ID card camera screen. It builds its injection component from the SDK UI component, an
 * ID card module and a navigator module wrapping itself, then leaves the rest to the base
 * fragment.
 */
package io.gallero.sdk.ui.view.idcard

import android.os.Bundle
import io.gallero.sdk.ui.di.components.DaggerIdCardCameraComponent
import io.gallero.sdk.ui.di.components.SDKUIComponent
import io.gallero.sdk.ui.di.modules.IdCardModule
import io.gallero.sdk.ui.di.modules.NavigatorModule
import java.io.Serializable

/**
 * The ID card camera screen, injected from its activity's component.
 */
class IdCardCameraFragment : BaseIdCardCameraFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate, so the injected fields are already set for every
        // base lifecycle method.
        DaggerIdCardCameraComponent.builder()
            .sDKUIComponent(getSDKUIComponent(SDKUIComponent::class.java))
            .idCardModule(IdCardModule())
            .navigatorModule(NavigatorModule(this))
            .build()
            .inject(this)
        super.onCreate(savedInstanceState)
    }

    companion object {
        @JvmStatic
        fun newInstance(configuration: Map<String, Serializable>) = IdCardCameraFragment().apply {
            arguments = Bundle().apply {
                // Nests the map under CUSTOM_CONFIGURATION, where the base onCreate reads it back.
                putBundle(CUSTOM_CONFIGURATION, Bundle().apply { configuration.forEach { (key, value) -> putSerializable(key, value) } })
            }
        }
    }
}
