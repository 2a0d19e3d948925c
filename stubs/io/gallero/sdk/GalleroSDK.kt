// Stand-in for the scanner SDK core: entry point, initializer and licence state (no key is ever accepted).
package io.gallero.sdk

import android.app.Application
import android.content.Context
import io.gallero.sdk.barcode.BarcodeDetector
import io.gallero.sdk.core.contourdetector.ContourDetector
import io.gallero.sdk.di.GalleroSdkComponent
import io.gallero.sdk.di.SdkComponent
import io.gallero.sdk.docprocessing.PageProcessor
import io.gallero.sdk.persistence.PageFileStorage
import io.gallero.sdk.persistence.PageStorageSettings
import io.gallero.sdk.process.PDFRenderer

class GalleroSDK(context: Context) {

    private val context: Context = context.applicationContext ?: context

    /** This stand-in can verify no licence key, so the licence is never valid. */
    val licenseInfo: SdkLicenseInfo
        get() = SdkLicenseInfo(false)

    val sdkComponent: SdkComponent
        get() = GalleroSdkComponent(context as? Application ?: throw IllegalStateException("no application context"))

    fun createPageFileStorage(): PageFileStorage = PageFileStorage(context, pageStorageSettings)

    fun createPdfRenderer(): PDFRenderer = PDFRenderer(context, createPageFileStorage())

    fun createContourDetector(): ContourDetector = ContourDetector()

    fun createPageProcessor(): PageProcessor = PageProcessor(createPageFileStorage())

    fun createBarcodeDetector(): BarcodeDetector = BarcodeDetector()

    companion object {
        @Volatile
        internal var pageStorageSettings: PageStorageSettings = PageStorageSettings.Builder().build()
    }
}

class GalleroSDKInitializer {

    private var pageStorageSettings: PageStorageSettings? = null

    fun withLogging(enabled: Boolean): GalleroSDKInitializer = apply { loggingEnabled = enabled }

    /** The key is taken but not verified: the stand-in grants no licence. */
    fun license(application: Application, licenseKey: String): GalleroSDKInitializer = this

    fun usePageStorageSettings(settings: PageStorageSettings): GalleroSDKInitializer =
        apply { pageStorageSettings = settings }

    fun initialize(application: Application): GalleroSDK {
        pageStorageSettings?.let { GalleroSDK.pageStorageSettings = it }
        return GalleroSDK(application)
    }

    companion object {
        @Volatile
        internal var loggingEnabled = false
    }
}

class SdkLicenseInfo(val isValid: Boolean)

class SdkLicenseError(val message: String)
