/*
 * Base activity for a health insurance card scanner: it builds the SDKUIComponent that fragments
 * inject from, and on first creation reads the configuration bundle from the intent and adds the
 * camera fragment a subclass makes from it.
 */
package io.gallero.sdk.ui.view.hic

import android.os.Bundle
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.ui.di.HasComponent
import io.gallero.sdk.ui.di.components.DaggerSDKUIComponent
import io.gallero.sdk.ui.di.components.SDKUIComponent
import io.gallero.sdk.ui.di.modules.RXModule
import io.gallero.sdk.ui.view.base.BaseActivity
import io.gallero.sdk.ui.view.hic.configuration.HealthInsuranceCardScannerConfigurationParams
import java.io.Serializable

/**
 * Base of a health insurance card scanner screen: hosts the camera fragment the subclass makes
 * from the configuration (a bundle under CUSTOM_CONFIGURATION); the fragment sets the result.
 */
abstract class BaseHealthInsuranceCardScannerActivity : BaseActivity(), HasComponent<SDKUIComponent> {

    /**
     * Built on the first getComponent call and kept for this activity instance.
     */
    private val sdkUIComponent by lazy {
        DaggerSDKUIComponent.builder()
            .rXModule(RXModule())
            .sdkComponent(GalleroSDK(application).sdkComponent)
            .build()
    }

    override fun getComponent(): SDKUIComponent = sdkUIComponent

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on first creation; afterwards the restored fragment is already present.
        if (savedInstanceState == null) {
            val bundle = intent.getBundleExtra(BaseHealthInsuranceCardCameraFragment.CUSTOM_CONFIGURATION)
            // Only keys of HealthInsuranceCardScannerConfigurationParams with a value are kept;
            // with no bundle the map is empty.
            val configuration = HealthInsuranceCardScannerConfigurationParams.values()
                .mapNotNull { param -> bundle?.getSerializable(param.key)?.let { param.key to it } }.toMap()
            addFragment(android.R.id.content, createFragment(configuration), BaseHealthInsuranceCardCameraFragment.TAG)
        }
    }

    abstract fun createFragment(configuration: Map<String, Serializable>): BaseHealthInsuranceCardCameraFragment
}
