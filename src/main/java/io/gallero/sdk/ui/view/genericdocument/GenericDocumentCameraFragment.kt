/*
 * Supplies the concrete dependency graph for the base camera fragment and a factory that packs a
 * configuration map into its arguments. onCreate first lets the base class store the
 * configuration, then builds a Dagger component from the SDK UI component and injects the
 * fragment. The nested bundle written by newInstance is what the base onCreate reads back.
 */
package io.gallero.sdk.ui.view.genericdocument

import android.os.Bundle
import io.gallero.sdk.ui.di.components.DaggerGenericDocumentComponent
import io.gallero.sdk.ui.di.components.GenericDocumentComponent
import io.gallero.sdk.ui.di.components.SDKUIComponent
import io.gallero.sdk.ui.di.modules.GenericDocumentModule
import io.gallero.sdk.ui.di.modules.NavigatorModule
import io.gallero.sdk.ui.utils.navigator.Navigable
import java.io.Serializable

class GenericDocumentCameraFragment : BaseGenericDocumentCameraFragment() {
    private lateinit var genericDocumentComponent: GenericDocumentComponent

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The navigator module gets this fragment as its Navigable, so bindings built from it can
        // reach this fragment's navigator.
        genericDocumentComponent = DaggerGenericDocumentComponent.builder()
                .sDKUIComponent(getSDKUIComponent(SDKUIComponent::class.java))
                .genericDocumentModule(GenericDocumentModule())
                .navigatorModule(NavigatorModule(this as Navigable))
                .build()

        // Injection finishes inside onCreate, before onCreateView and onStart use the injected
        // fields.
        genericDocumentComponent.inject(this)
    }

    companion object {
        // Stores the scanner configuration as a nested bundle in the fragment arguments
        fun newInstance(scannerConfiguration: Map<String, Serializable>): GenericDocumentCameraFragment {
            val fragment = GenericDocumentCameraFragment()
            val arguments = Bundle()
            val sdkConfigurationBundle = Bundle()

            // Every value goes in through putSerializable, so nested configuration values stay
            // Serializable.
            for ((k, v) in scannerConfiguration) {
                sdkConfigurationBundle.putSerializable(k, v)
            }

            // Even an empty map produces an empty nested bundle, so the base onCreate still sets
            // an empty configuration.
            arguments.putBundle(CUSTOM_CONFIGURATION, sdkConfigurationBundle)

            fragment.arguments = arguments
            return fragment
        }
    }
}
