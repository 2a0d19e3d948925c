package io.gallero.sdk.ui.view.idcard

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import io.gallero.sdk.ui.idcard.R
import io.gallero.sdk.ui.idcard.databinding.GalleroSdkActivityIdcardCameraBinding
import io.gallero.sdk.ui.view.base.BaseActivity
import io.gallero.sdk.ui.view.idcard.configuration.IdCardScannerConfigurationParams
import io.gallero.sdk.ui.view.idcard.list.IdCardFieldListPresenter
import java.io.Serializable

/**
 * Base of an ID card scanner screen: hosts the camera fragment the subclass makes from the
 * configuration (a bundle under CUSTOM_CONFIGURATION) and returns the fields read (by field type
 * name) under EXTRACTED_FIELDS_EXTRA with the saved images' URIs, a cancel or a licence failure.
 */
abstract class BaseIdCardScannerActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(GalleroSdkActivityIdcardCameraBinding.inflate(layoutInflater).root)
        if (savedInstanceState == null) {
            val bundle = intent.getBundleExtra(CUSTOM_CONFIGURATION)
            val configuration = IdCardScannerConfigurationParams.values()
                .mapNotNull { param -> bundle?.getSerializable(param.key)?.let { param.key to it } }.toMap()
            addFragment(R.id.fragmentContainer, createFragment(configuration), BaseIdCardCameraFragment.TAG)
        }
    }

    abstract fun createFragment(scannerConfiguration: Map<String, Serializable>): BaseIdCardCameraFragment

    fun cancelScanning() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    fun cancelScanningLicenseInvalid() {
        setResult(IdCardScannerActivity.RESULT_LICENSE_INVALID)
        finish()
    }

    fun finishWithResult(result: IdCardFieldListPresenter.IdCardScanningFinished) {
        setResult(Activity.RESULT_OK, Intent()
            .putExtra(IdCardScannerActivity.EXTRACTED_FIELDS_EXTRA, result.fields)
            .putExtra(PHOTO_URI_EXTRA, result.images.photoUri)
            .putExtra(SIGNATURE_URI_EXTRA, result.images.signatureUri))
        finish()
    }

    companion object {
        const val CUSTOM_CONFIGURATION = "CUSTOM_CONFIGURATION"
        const val PHOTO_URI_EXTRA = "photoUri"
        const val SIGNATURE_URI_EXTRA = "signatureUri"
    }
}
