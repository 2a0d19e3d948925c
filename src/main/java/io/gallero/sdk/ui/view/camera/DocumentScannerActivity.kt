package io.gallero.sdk.ui.view.camera

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import io.gallero.sdk.ui.view.camera.configuration.DocumentScannerConfiguration

/**
 * Document scanner screen; returns the snapped pages under SNAPPED_PAGE_EXTRA.
 */
class DocumentScannerActivity : AppCompatActivity() {

    companion object {
        const val SNAPPED_PAGE_EXTRA = "SNAPPED_PAGE_EXTRA"
        private const val CUSTOM_CONFIGURATION = "CUSTOM_CONFIGURATION"

        @JvmStatic
        fun newIntent(context: Context, configuration: DocumentScannerConfiguration): Intent {
            val bundle = Bundle()
            configuration.documentScannerConfiguration.forEach { bundle.putSerializable(it.key, it.value) }
            return Intent(context, DocumentScannerActivity::class.java).putExtra(CUSTOM_CONFIGURATION, bundle)
        }
    }
}
