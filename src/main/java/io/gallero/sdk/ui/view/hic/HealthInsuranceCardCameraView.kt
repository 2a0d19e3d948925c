/*
 * Camera view for health insurance cards: it inflates the camera layout, sets a card-shaped
 * finder, and when the camera opens attaches a frame handler for the scanner given through
 * setHicScanner. Each frame result sets the text under the finder by its status and is passed to
 * the listener. updateState subscribes to the State for camera permission and closing, and each
 * camera open subscribes to flash; all these subscriptions share one CompositeDisposable that
 * closeCamera clears on a closed signal or when the view leaves the window.
 */
package io.gallero.sdk.ui.view.hic

import android.content.Context
import android.content.pm.PackageManager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import io.gallero.hicscanner.model.HealthInsuranceCardRecognitionResult
import io.gallero.hicscanner.model.HealthInsuranceCardRecognitionResult.RecognitionStatus
import io.gallero.sdk.R
import io.gallero.sdk.SdkLicenseError
import io.gallero.sdk.camera.CameraModule
import io.gallero.sdk.camera.CameraOpenCallback
import io.gallero.sdk.camera.FrameHandlerResult
import io.gallero.sdk.hicscanner.HealthInsuranceCardScanner
import io.gallero.sdk.hicscanner.HealthInsuranceCardScannerFrameHandler
import io.gallero.sdk.ui.base.databinding.GalleroSdkCameraViewPermissionPlaceholderBinding
import io.gallero.sdk.ui.camera.FinderAspectRatio
import io.gallero.sdk.ui.mrz.databinding.GalleroSdkMrzCameraViewBinding
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

/**
 * Camera with a card-shaped finder; the text under the finder tells how the last frame went.
 */
class HealthInsuranceCardCameraView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs),
    IHealthInsuranceCardCameraView, HealthInsuranceCardScannerFrameHandler.ResultHandler {

    /**
     * Inflated and added as a child at construction, so the bindings exist when init runs.
     */
    val cameraBinding = GalleroSdkMrzCameraViewBinding.bind(LayoutInflater.from(context).inflate(R.layout.gallero_sdk_hic_camera_view, this, false).also { addView(it) })
    val permissionBinding: GalleroSdkCameraViewPermissionPlaceholderBinding = cameraBinding.cameraPermissionView

    private var scanner: HealthInsuranceCardScanner? = null
    private var frameHandler: HealthInsuranceCardScannerFrameHandler? = null
    /**
     * No-op until setListener, so clicks and frames before that are dropped.
     */
    private var listener = IHealthInsuranceCardCameraView.Listener.NULL
    private var state = IHealthInsuranceCardCameraView.State()
    private val subscriptions = CompositeDisposable()
    private var defaultText = context.getString(R.string.gallero_sdk_finder_description)
    /**
     * A failed detection shows the default text unless its own setter is called.
     */
    private var failedDetectionText = defaultText
    private var failedValidationText = context.getString(R.string.gallero_sdk_hic_failed_validation)
    private var successText = context.getString(R.string.gallero_sdk_hic_success)

    init {
        cameraBinding.cancelBtn.setOnClickListener { listener.onCancelClicked() }
        cameraBinding.flashBtn.setOnClickListener { listener.onFlashClicked() }
        // INVISIBLE, not GONE, so a device without a flash keeps the button's space in the layout.
        cameraBinding.flashBtn.visibility = if (context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) VISIBLE else INVISIBLE
        permissionBinding.enableCameraBtn.setOnClickListener { listener.onActivateCameraPermission() }
        // Example: 85.6 by 54 gives a finder about 1.59 times as wide as it is tall.
        cameraBinding.finderOverlay.setRequiredAspectRatios(listOf(CARD_ASPECT_RATIO))
        cameraBinding.galleroCameraView.setCameraOpenCallback(CameraOpenCallback {
            // The handler is made once and reused on later opens; if no scanner was set yet, none
            // is attached and the next open tries again.
            if (frameHandler == null) frameHandler = scanner?.let {
                HealthInsuranceCardScannerFrameHandler.attach(cameraBinding.galleroCameraView, it).apply { addResultHandler(this@HealthInsuranceCardCameraView) }
            }
            cameraBinding.galleroCameraView.continuousFocus()
            // Re-made on each open after closeCamera cleared it; the BehaviorProcessor replays the
            // current flash value, so the button and the torch match the State at once.
            subscriptions.add(state.flash.observeOn(AndroidSchedulers.mainThread()).subscribe {
                cameraBinding.flashBtn.isChecked = it
                cameraBinding.galleroCameraView.useFlash(it)
            })
        })
    }

    fun setHicScanner(scanner: HealthInsuranceCardScanner) {
        this.scanner = scanner
    }

    fun setDetectionStatusDefaultText(text: String) {
        defaultText = text
    }

    fun setDetectionStatusFailedDetectionText(text: String) {
        failedDetectionText = text
    }

    fun setDetectionStatusFailedValidationText(text: String) {
        failedValidationText = text
    }

    fun setDetectionStatusSuccessText(text: String) {
        successText = text
    }

    override fun setListener(listener: IHealthInsuranceCardCameraView.Listener) {
        this.listener = listener
    }

    override fun updateState(newState: IHealthInsuranceCardCameraView.State) {
        state = newState
        // A grant resumes the camera and hides the permission placeholder; a denial only shows the
        // placeholder.
        subscriptions.add(state.cameraPermissionGranted.observeOn(AndroidSchedulers.mainThread()).subscribe { granted ->
            if (granted) cameraBinding.galleroCameraView.onResume()
            permissionBinding.cameraPermissionView.visibility = if (granted) GONE else VISIBLE
        })
        // A closed signal pauses the camera and drops every subscription, including these two.
        subscriptions.add(state.cameraClosed.observeOn(AndroidSchedulers.mainThread()).subscribe { closeCamera() })
    }

    override fun setCameraOrientationMode(cameraOrientationMode: CameraOrientationMode) {
        when (cameraOrientationMode) {
            CameraOrientationMode.PORTRAIT -> cameraBinding.galleroCameraView.lockToPortrait(true)
            CameraOrientationMode.LANDSCAPE -> cameraBinding.galleroCameraView.lockToLandscape(true)
            else -> {}
        }
    }

    override fun setCameraModule(cameraModule: CameraModule) = cameraBinding.galleroCameraView.setCameraModule(cameraModule)

    override fun handle(result: FrameHandlerResult<HealthInsuranceCardRecognitionResult, SdkLicenseError>): Boolean {
        // post moves the text change onto the UI thread, since a TextView may only be changed
        // there.
        if (result is FrameHandlerResult.Success) post {
            // The when has no else, so it must cover every RecognitionStatus to compile.
            cameraBinding.finderDescription.text = when (result.value.status) {
                RecognitionStatus.SUCCESS -> successText
                RecognitionStatus.FAILED_VALIDATION -> failedValidationText
                RecognitionStatus.FAILED_DETECTION -> failedDetectionText
            }
        }
        // Failures reach the listener too but leave the text as it was.
        listener.hicScanned(result)
        return false
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Also closed on detach so the camera is paused and no subscription outlives the view.
        closeCamera()
    }

    private fun closeCamera() {
        cameraBinding.galleroCameraView.onPause()
        // clear, not dispose, so the CompositeDisposable still accepts subscriptions from the next
        // updateState or camera open.
        subscriptions.clear()
    }

    /**
     * ID-1 card proportions for the finder.
     */
    private companion object {
        /** ID-1 card format, 85.6 x 54 mm. */
        val CARD_ASPECT_RATIO = FinderAspectRatio(85.6, 54.0)
    }
}
