/*
 * Reads the caller's settings from the intent into a map and creates the camera fragment with it
 * on first creation. After recreation it finds that fragment again by tag. Navigation actions call
 * back into this activity to finish with pages or a licence failure, to open the permission
 * settings, or to ask the fragment for the permission. Back is passed to the fragment.
 */
package io.gallero.sdk.ui.view.camera

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.provider.Settings
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.ui.di.HasComponent
import io.gallero.sdk.ui.di.components.DaggerSDKUIComponent
import io.gallero.sdk.ui.di.components.SDKUIComponent
import io.gallero.sdk.ui.di.modules.RXModule
import io.gallero.sdk.ui.view.base.BaseActivity
import io.gallero.sdk.ui.view.camera.configuration.DocumentScannerConfiguration
import io.gallero.sdk.ui.view.camera.configuration.DocumentScannerConfigurationParams
import java.io.Serializable

/**
 * Hosts the document scanner's camera fragment and returns the snapped pages under
 * SNAPPED_PAGE_EXTRA, or a licence failure, through the activity result.
 */
class DocumentScannerActivity : BaseActivity(), HasComponent<SDKUIComponent> {

    private lateinit var cameraFragment: CameraFragment

    /**
     * Built on first access and then reused for the activity's lifetime.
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
        // After recreation the fragment manager has restored the fragment, so adding another would
        // duplicate it. The cast throws if no fragment has the tag.
        if (savedInstanceState == null) {
            val configuration = HashMap<String, Serializable>()
            // Only keys named by DocumentScannerConfigurationParams are copied and null values are
            // skipped, and a missing bundle leaves the map empty.
            intent.getBundleExtra(CUSTOM_CONFIGURATION)?.let { bundle ->
                DocumentScannerConfigurationParams.values().forEach { param ->
                    bundle.getSerializable(param.key)?.let { configuration[param.key] = it }
                }
            }
            cameraFragment = CameraFragment.newInstance(configuration)
            addFragment(android.R.id.content, cameraFragment, CameraFragment.TAG)
        } else {
            cameraFragment = supportFragmentManager.findFragmentByTag(CameraFragment.TAG) as CameraFragment
        }
    }

    fun finish(data: Any?) {
        // Throws a ClassCastException unless data is a List whose elements are all Parcelable, and
        // the pages go out as a Parcelable array.
        val pages = (data as List<*>).map { it as Parcelable }.toTypedArray()
        setResult(Activity.RESULT_OK, Intent().putExtra(SNAPPED_PAGE_EXTRA, pages))
        finish()
    }

    fun finishWithLicenseException() {
        // No data is attached, only the result code.
        setResult(RESULT_LICENSE_INVALID)
        finish()
    }

    fun activateCameraPermission() {
        startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null)))
    }

    fun requestCameraPermission() = cameraFragment.requestCameraPermission()

    /**
     * super.onBackPressed is not called, so what back does is left to the fragment.
     */
    @Deprecated("Back goes to the scanner's cancel handling")
    override fun onBackPressed() = cameraFragment.onBackPressed()

    companion object {
        const val SNAPPED_PAGE_EXTRA = "SNAPPED_PAGE_EXTRA"
        private const val CUSTOM_CONFIGURATION = "CUSTOM_CONFIGURATION"

        /**
         * Custom result code, distinct from Android's RESULT_OK (-1) and RESULT_CANCELED (0).
         */
        const val RESULT_LICENSE_INVALID = 501

        @JvmStatic
        fun newIntent(context: Context, configuration: DocumentScannerConfiguration): Intent {
            val bundle = Bundle()
            // Every entry of the configuration map is put into the bundle under its own key, and
            // onCreate later keeps only the known keys.
            configuration.documentScannerConfiguration.forEach { bundle.putSerializable(it.key, it.value) }
            return Intent(context, DocumentScannerActivity::class.java).putExtra(CUSTOM_CONFIGURATION, bundle)
        }
    }
}
