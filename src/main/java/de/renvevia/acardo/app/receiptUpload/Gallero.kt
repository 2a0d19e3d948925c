/*
 * Sets up the document-scanning SDK for receipt uploads. init must run first with the Application.
 * It applies logging, license and page-storage settings, which store JPG pages at quality 80 with
 * previews capped at 1500. It then creates the shared pageStorage and pdfRenderer, which are
 * lateinit and throw UninitializedPropertyAccessException if read before init. isActive checks
 * license validity on a new SDK handle. createDocumentScannerConfig builds a single-page,
 * portrait-locked scanner setup whose colors and texts come from the given context's resources.
 */
package de.renvevia.acardo.app.receiptUpload

import android.app.Application
import android.content.Context
import de.renvevia.android.R
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.GalleroSDKInitializer
import io.gallero.sdk.persistence.CameraImageFormat
import io.gallero.sdk.persistence.PageFileStorage
import io.gallero.sdk.persistence.PageStorageSettings
import io.gallero.sdk.process.PDFRenderer
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode
import io.gallero.sdk.ui.view.camera.configuration.DocumentScannerConfiguration
import kotlin.jvm.JvmStatic

object Gallero {
    /**
     * Exposed as static fields for Java callers and assigned only in init.
     */
    @JvmStatic
    lateinit var pageStorage: PageFileStorage
    @JvmStatic
    lateinit var pdfRenderer: PDFRenderer

    @JvmStatic
    fun isActive(context: Context): Boolean {
        // A new GalleroSDK handle is built on each call instead of reusing one.
        return GalleroSDK(context).licenseInfo.isValid
    }

    @JvmStatic
    fun init(application: Application) {
        // initialize runs before the two creations below, so the storage and renderer are created
        // only after these page storage settings are applied.
        GalleroSDKInitializer()
                .withLogging(false)
                .license(application,
                        "YOUR_GALLERO_LICENSE_KEY")
                .usePageStorageSettings(
                        PageStorageSettings.Builder()
                                .imageFormat(CameraImageFormat.JPG)
                                .imageQuality(80)
                                .previewTargetMax(1500)
                                .build()
                )
                .initialize(application)
        // If initialize throws, neither field is assigned and later reads fail.
        pageStorage = GalleroSDK(application).createPageFileStorage()
        pdfRenderer = GalleroSDK(application).createPdfRenderer()
    }

    @JvmStatic
    fun createDocumentScannerConfig(context: Context): DocumentScannerConfiguration {
        // A fresh configuration on each call, so changes one caller makes don't carry into later
        // scans.
        val configuration = DocumentScannerConfiguration()
        configuration.setMultiPageEnabled(false)
        configuration.setIgnoreBadAspectRatio(true)
        // The scanner takes one page per scan and stays in portrait.
        configuration.setOrientationLockMode(CameraOrientationMode.PORTRAIT)
        // colors ------------------
        val primaryColor = context.resources.getColor(R.color.primary_accent_color)
        // Only two colors are used: the accent color for active and highlighted elements, and
        // white for inactive top bar buttons and guidance text.
        val whiteColor = context.resources.getColor(R.color.white_01)
        // bottom bar buttons
        configuration.setBottomBarButtonsColor(primaryColor)
        // top bar buttons
        configuration.setTopBarButtonsActiveColor(primaryColor)
        configuration.setTopBarButtonsInactiveColor(whiteColor)
        // polygon color
        configuration.setPolygonColorOK(primaryColor)
        // The OK polygon and the default polygon get the same accent color, so the outline looks
        // the same whether or not detection is acceptable.
        configuration.setPolygonColor(primaryColor)
        // userGuidance
        configuration.setUserGuidanceBackgroundColor(primaryColor)
        configuration.setUserGuidanceTextColor(whiteColor)
        // Interface buttons color
        configuration.setShutterButtonAutoOuterColor(primaryColor)        // Auto shutter button color (when in AutoSnappingMode)
        configuration.setShutterButtonManualOuterColor(primaryColor)      // Manual shutter button color
        // ------------------
        configuration.setAutoSnappingButtonTitle(context.getString(R.string.receipt_scan_auto_snap_button_title))
        configuration.setCancelButtonTitle(context.getString(R.string.receipt_scan_cancel_button_title))
        configuration.setEnableCameraButtonTitle(context.getString(R.string.receipt_scan_enable_camera_button_title))
        configuration.setFlashButtonTitle(context.getString(R.string.receipt_scan_flash_button_title))
        configuration.setMultiPageButtonTitle(context.getString(R.string.receipt_scan_multi_page_button_title))
        configuration.setPageCounterButtonTitle(context.getString(R.string.receipt_scan_page_counter_button_title))
        // strings ------------------
        configuration.setEnableCameraExplanationText(context.getString(R.string.receipt_scan_enable_camera_hint))     // Camera permission text
        configuration.setTextHintBadAngles(context.getString(R.string.receipt_scan_bad_angle_hint))                   // 'Bad angles' text hint
        configuration.setTextHintNothingDetected(context.getString(R.string.receipt_scan_nothing_detected_hint))      // 'Nothing detected' text hint
        configuration.setTextHintOK(context.getString(R.string.receipt_scan_ok_hint))                                 // 'Don't move' text hint
        configuration.setTextHintBadAspectRatio(context.getString(R.string.receipt_scan_bad_aspect_ratio_hint))       // 'Bad aspect ratio' text hint
        configuration.setTextHintTooDark(context.getString(R.string.receipt_scan_too_dark_hint))                      // 'Too dark' text hint
        configuration.setTextHintTooNoisy(context.getString(R.string.receipt_scan_too_noisy_hint))                    // 'Too noisy' text hint
        configuration.setTextHintTooSmall(context.getString(R.string.receipt_scan_too_small_hint))
        return configuration
    }
}
