/*
 * Base activity for the multiple objects scanner. It owns the SDKUIComponent that fragments inject
 * from. On a fresh start it reads the configuration bundle from the intent, keeps the known keys
 * and lets the subclass build the camera fragment from them. finishWithResult returns the snapped
 * pages to the caller as a Parcelable array.
 */
package io.gallero.sdk.ui.view.multiple_objects

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.ui.di.HasComponent
import io.gallero.sdk.ui.di.components.DaggerSDKUIComponent
import io.gallero.sdk.ui.di.components.SDKUIComponent
import io.gallero.sdk.ui.di.modules.RXModule
import io.gallero.sdk.ui.view.base.BaseActivity
import io.gallero.sdk.ui.view.multiple_objects.configuration.MultipleObjectsDetectorConfigurationParams
import java.io.Serializable

/**
 * Base of a multiple objects scanner screen: hosts the camera fragment the subclass makes from
 * the configuration (a bundle under CUSTOM_CONFIGURATION) and returns the pages found under
 * SNAPPED_PAGE_EXTRA.
 */
abstract class BaseMultipleObjectsDetectorActivity : BaseActivity(), HasComponent<SDKUIComponent> {

    /**
     * Built on first use; every getComponent call returns the same instance.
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
        // After recreation the fragment manager restores the fragment, so it is created only on a
        // fresh start.
        if (savedInstanceState == null) {
            val bundle = intent.getBundleExtra(BaseMultipleObjectsDetectorFragment.CUSTOM_CONFIGURATION)
            // Only keys named by the params enum are kept. Stray keys are dropped, absent ones are
            // omitted, and a missing bundle gives an empty map. For example, one known key plus
            // one unknown key yields a one-entry map.
            val configuration = MultipleObjectsDetectorConfigurationParams.values()
                .mapNotNull { param -> bundle?.getSerializable(param.key)?.let { param.key to it } }.toMap()
            addFragment(android.R.id.content, createFragment(configuration), BaseMultipleObjectsDetectorFragment.TAG)
        }
    }

    abstract fun createFragment(configuration: Map<String, Serializable>): BaseMultipleObjectsDetectorFragment

    fun finishWithResult(pages: List<*>) {
        // Each element is cast to Parcelable; an element that isn't one throws ClassCastException
        // before any result is set.
        setResult(Activity.RESULT_OK, Intent().putExtra(SNAPPED_PAGE_EXTRA, pages.map { it as Parcelable }.toTypedArray()))
        finish()
    }

    companion object {
        const val SNAPPED_PAGE_EXTRA = "SNAPPED_PAGE_EXTRA"
    }
}
