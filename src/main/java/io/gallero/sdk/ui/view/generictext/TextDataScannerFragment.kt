/*
 * Concrete text data camera screen: fills the base fragment's injected fields from the activity's
 * component and builds its arguments.
 */
package io.gallero.sdk.ui.view.generictext

import android.os.Bundle
import io.gallero.sdk.ui.di.components.DaggerTextDataScannerComponent
import io.gallero.sdk.ui.di.components.SDKUIComponent
import io.gallero.sdk.ui.di.modules.NavigatorModule
import io.gallero.sdk.ui.view.generictext.entity.TextDataScannerStep
import java.io.Serializable

/**
 * The text data camera screen, injected from its activity's component.
 */
class TextDataScannerFragment : BaseTextDataScannerFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate because the base onCreate already calls the
        // injected presenter; in the other order the lateinit field would still be unset.
        DaggerTextDataScannerComponent.builder()
            .sDKUIComponent(getSDKUIComponent(SDKUIComponent::class.java))
            .navigatorModule(NavigatorModule(this))
            .build()
            .inject(this)
        super.onCreate(savedInstanceState)
    }

    companion object {
        @JvmStatic
        fun newInstance(step: TextDataScannerStep, configuration: Map<String, Serializable>) = TextDataScannerFragment().apply {
            arguments = Bundle().apply {
                putSerializable(STEP, step)
                // The configuration goes into a nested bundle under CUSTOM_CONFIGURATION, where
                // the base onCreate reads it back by parameter key.
                putBundle(CUSTOM_CONFIGURATION, Bundle().apply { configuration.forEach { (key, value) -> putSerializable(key, value) } })
            }
        }
    }
}
