/*
 * Builds the multiple objects camera screen and its arguments. onCreate injects the fragment from
 * a component built on the activity's SDK UI component, then calls super.onCreate. newInstance
 * copies each configuration entry into a nested bundle under CUSTOM_CONFIGURATION.
 */
package io.gallero.sdk.ui.view.multiple_objects

import android.os.Bundle
import io.gallero.sdk.ui.di.components.DaggerMultipleObjectsDetectorComponent
import io.gallero.sdk.ui.di.components.SDKUIComponent
import io.gallero.sdk.ui.di.modules.NavigatorModule
import java.io.Serializable

/**
 * The multiple objects camera screen, injected from its activity's component.
 */
class MultipleObjectsDetectorFragment : BaseMultipleObjectsDetectorFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection comes first, so the injected members are already set when the base class's
        // onCreate runs.
        DaggerMultipleObjectsDetectorComponent.builder()
            .sDKUIComponent(getSDKUIComponent(SDKUIComponent::class.java))
            .navigatorModule(NavigatorModule(this))
            .build()
            .inject(this)
        super.onCreate(savedInstanceState)
    }

    companion object {
        @JvmStatic
        fun newInstance(configuration: Map<String, Serializable>) = MultipleObjectsDetectorFragment().apply {
            arguments = Bundle().apply {
                putBundle(CUSTOM_CONFIGURATION, Bundle().apply { configuration.forEach { (key, value) -> putSerializable(key, value) } })
            }
        }
    }
}
