/*
 * Hosts the polygon editing screen as one EditPolygonFragment and returns the edited page, a
 * cancel or a license failure to the caller as an activity result. newIntent packs each
 * configuration entry into a Bundle under CUSTOM_CONFIGURATION, and onCreate copies back only keys
 * that match a CroppingConfigurationParams entry into the fragment's arguments. The fragment is
 * created on first launch only and is found again by tag after recreation.
 */
package io.gallero.sdk.ui.view.edit

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import io.gallero.sdk.R
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.ui.di.HasComponent
import io.gallero.sdk.ui.di.components.DaggerSDKUIComponent
import io.gallero.sdk.ui.di.components.SDKUIComponent
import io.gallero.sdk.ui.di.modules.RXModule
import io.gallero.sdk.ui.view.base.BaseActivity
import io.gallero.sdk.ui.view.edit.configuration.CroppingConfiguration
import io.gallero.sdk.ui.view.edit.configuration.CroppingConfigurationParams
import java.io.Serializable

class CroppingActivity : BaseActivity(), HasComponent<SDKUIComponent> {

    private lateinit var editPolygonFragment: EditPolygonFragment

    override fun getComponent(): SDKUIComponent {
        return sdkUIComponent
    }

    /**
     * Built on first access and then reused, so every getComponent call on this activity returns
     * the same component.
     */
    private val sdkUIComponent by lazy {
        DaggerSDKUIComponent.builder()
                .rXModule(RXModule())
                .sdkComponent(GalleroSDK(application).sdkComponent)
                .build()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.gallero_sdk_activity_cropping)
        // After recreation the fragment manager restores the fragment itself, so adding another
        // here would stack a second copy in the container.
        if (savedInstanceState == null) {
            val args: MutableMap<String, Serializable>
            val customConfiguration = intent.getBundleExtra(CUSTOM_CONFIGURATION)
            if (customConfiguration == null) {
                args = mutableMapOf()
            } else {
                args = HashMap()
                // Bundle keys that match no CroppingConfigurationParams entry are dropped, and a
                // matching key whose value reads as null is skipped.
                CroppingConfigurationParams.values().filter {
                    customConfiguration.containsKey(it.key)
                }.mapNotNull {
                    customConfiguration.getSerializable(it.key)?.let { prop -> args[it.key] = prop }
                }
            }
            editPolygonFragment = EditPolygonFragment.newInstance(args)
            addFragment(R.id.fragmentContainer, editPolygonFragment, "EditPolygonFragmentTAG")
        } else {
            // Depends on the same tag string used in addFragment above, or the cast fails.
            editPolygonFragment = supportFragmentManager.findFragmentByTag("EditPolygonFragmentTAG") as EditPolygonFragment
        }

    }

    fun closeEdit(finishEdit: EditPolygonPresenter.FinishEdit) {
        val data = Intent()
        // Callers read the edited page back from the result under EDITED_PAGE_EXTRA.
        data.putExtra(EDITED_PAGE_EXTRA, finishEdit.page as Parcelable)
        setResult(Activity.RESULT_OK, data)
        finish()

    }

    fun cancelEditing() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    fun closeEditLicenseInvalid() {
        setResult(RESULT_LICENSE_INVALID)
        finish()
    }

    companion object {
        const val EDITED_PAGE_EXTRA = "EDITED_PAGE_EXTRA"
        private const val CUSTOM_CONFIGURATION = "CUSTOM_CONFIGURATION"
        /**
         * A result code apart from RESULT_OK (-1) and RESULT_CANCELED (0), so callers can tell a
         * license failure from a plain cancel.
         */
        const val RESULT_LICENSE_INVALID = 501

        @JvmStatic
        fun newIntent(context: Context, croppingConfiguration: CroppingConfiguration): Intent {
            val intent = Intent(context, CroppingActivity::class.java)
            val bundle = Bundle()
            // Each entry goes in under its own key, and onCreate later keeps only keys known to
            // CroppingConfigurationParams.
            croppingConfiguration.editPolygonConfiguration.forEach {
                bundle.putSerializable(it.key, it.value)
            }
            intent.putExtra(CUSTOM_CONFIGURATION, bundle)
            return intent
        }
    }
}
