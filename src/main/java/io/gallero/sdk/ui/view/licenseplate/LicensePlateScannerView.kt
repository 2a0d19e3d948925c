/*
 * Hosts a camera preview with a wide finder overlay and hands license plate recognition results to
 * a listener. The constructor wires the buttons to the listener, sizes the finder and registers a
 * camera open callback. updateState supplies the observable state: a granted permission resumes
 * the camera, and a close signal shuts it. Once the camera opens, a delayed task attaches a frame
 * handler to the scanner and mirrors the flash stream. Results pass a shake gate, and a validated
 * plate disables the handler until retry.
 */
package io.gallero.sdk.ui.view.licenseplate

import android.content.Context
import android.content.pm.PackageManager
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.FrameLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.gallero.sdk.SdkLicenseError
import io.gallero.sdk.camera.CameraModule
import io.gallero.sdk.camera.CameraOpenCallback
import io.gallero.sdk.camera.CameraPreviewMode
import io.gallero.sdk.camera.FrameHandlerResult
import io.gallero.sdk.licenseplate.LicensePlateScanResult
import io.gallero.sdk.licenseplate.LicensePlateScanner
import io.gallero.sdk.licenseplate.LicensePlateScannerFrameHandler
import io.gallero.sdk.ui.base.databinding.GalleroSdkCameraViewPermissionPlaceholderBinding
import io.gallero.sdk.ui.camera.FinderAspectRatio
import io.gallero.sdk.ui.licenseplate.databinding.GalleroSdkLicensePlateCameraViewBinding
import io.gallero.sdk.ui.utils.events.Signal
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode
import io.gallero.sdk.ui.view.interactor.ShakePauseController
import java.util.concurrent.atomic.AtomicBoolean

class LicensePlateScannerView : FrameLayout, ILicensePlateScannerView, LicensePlateScannerFrameHandler.ResultHandler {

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        binding = GalleroSdkLicensePlateCameraViewBinding.inflate(LayoutInflater.from(context), this, true)
        permissionBinding = binding.cameraPermissionView
        binding.cancelBtn.setOnClickListener { listener.onCancelClicked() }
        binding.flashBtn.setOnClickListener { listener.onFlashClicked() }
        permissionBinding.enableCameraBtn.setOnClickListener { listener.onActivateCameraPermission() }
        binding.finderOverlay.setZoomLevel(DEFAULT_ZOOM_LEVEL)
        // Converts the finder height from dp to pixels, so at a density of 2.0 the 70 dp height
        // becomes 140 px.
        val fixedFinderHeight = TypedValue
            .applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_FINDER_HEIGHT, resources.displayMetrics)
            .toInt()
        binding.finderOverlay.setFixedFinderHeight(fixedFinderHeight)
        binding.finderOverlay.setRequiredAspectRatios(listOf(DEFAULT_ASPECT_RATIO))
        // INVISIBLE rather than GONE keeps the button's layout space on devices without a flash.
        binding.flashBtn.visibility = if (context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) VISIBLE else INVISIBLE
        pauseController.setDelayAfterMove(DEFAULT_SHAKE_DELAY_LICENSE_PLATE)
        // Only registers the open callback; the camera itself is resumed later, once the
        // permission stream reports true.
        initCameraView()
    }

    companion object {
        private const val DEFAULT_FINDER_HEIGHT = 70f
        private const val DEFAULT_ZOOM_LEVEL = 1.4f
        private val DEFAULT_ASPECT_RATIO = FinderAspectRatio(4.0, 1.0)

        private const val DEFAULT_SHAKE_DELAY_LICENSE_PLATE = 1000L

        /**
         * Wait between the camera opening and attaching the frame handler, enabling focus and
         * applying flash.
         */
        private const val CAMERA_OPENED_DELAY_MILLIS = 300L
    }

    private var licensePlateScanner: LicensePlateScanner? = null
    private var listener = ILicensePlateScannerView.Listener.NULL
    /**
     * Set when the camera opens and cleared by closeCamera, so late delayed tasks and flash
     * updates can tell the camera is gone.
     */
    private val cameraOpened = AtomicBoolean(false)
    /**
     * Read by the delayed camera-open task, so updateState must run before the camera opens or the
     * lateinit access throws.
     */
    private lateinit var state: ILicensePlateScannerView.State

    private val subscriptions = CompositeDisposable()
    private val pauseController = ShakePauseController(context)

    /**
     * Assigned only if a scanner was set when the camera opened; handle and onRetryClicked use it
     * without a check.
     */
    private lateinit var frameHandler: LicensePlateScannerFrameHandler
    internal lateinit var binding: GalleroSdkLicensePlateCameraViewBinding
    internal lateinit var permissionBinding: GalleroSdkCameraViewPermissionPlaceholderBinding

    internal fun setLicensePlateScanner(recognizer: LicensePlateScanner) {
        licensePlateScanner = recognizer
    }

    internal fun setSignificantShakeDelay(shakeDelay: Long) {
        pauseController.setDelayAfterMove(shakeDelay)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        pauseController.onResume()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        closeCamera()
        pauseController.onPause()
    }

    override fun setListener(listener: ILicensePlateScannerView.Listener) {
        this.listener = listener
    }

    /**
     * Each call adds subscriptions for the new streams; earlier ones stay in the composite until
     * closeCamera clears it.
     */
    override fun updateState(newState: ILicensePlateScannerView.State) {
        state = newState
        subscribeViews()
    }

    /**
     * Results reach the listener only while pauseController.check() passes, i.e. the device has
     * not moved within the shake delay. A successful, validated plate disables the handler so no
     * further frames are scanned. The method always returns false.
     */
    override fun handle(result: FrameHandlerResult<LicensePlateScanResult, SdkLicenseError>): Boolean {
        if (pauseController.check()) {
            listener.licensePlateScanned(result)
            // Stop scanning once a plate passed validation
            if (result is FrameHandlerResult.Success && result.value.validationSuccessful) {
                frameHandler.setEnabled(false)
            }
        }
        return false
    }

    override fun setCameraOrientationMode(cameraOrientationMode: CameraOrientationMode) {
        when (cameraOrientationMode) {
            CameraOrientationMode.PORTRAIT -> binding.galleroCameraView.lockToPortrait(true)

            CameraOrientationMode.LANDSCAPE -> binding.galleroCameraView.lockToLandscape(true)

            else -> {
            }
        }
    }

    override fun setCameraModule(cameraModule: CameraModule) {
        binding.galleroCameraView.setCameraModule(cameraModule)
    }

    /**
     * Freezes the preview and drops queued frames so nothing new is recognised while the user
     * confirms a plate.
     */
    override fun onConfirmationPending() {
        binding.galleroCameraView.stopPreview()
        licensePlateScanner?.cleanRecognitionQueue()
    }

    /**
     * Undoes both the frozen preview and the handler disabled in handle, so scanning resumes.
     */
    override fun onRetryClicked() {
        binding.galleroCameraView.startPreview()
        frameHandler.setEnabled(true)
    }

    /**
     * The flag is cleared first so a delayed open task still queued returns early. Clearing the
     * composite also drops the permission and close subscriptions, so updateState must run again
     * to react to them.
     */
    private fun closeCamera() {
        cameraOpened.set(false)
        binding.galleroCameraView.onPause()
        subscriptions.clear()
    }

    private fun initCameraView() {
        binding.galleroCameraView.setPreviewMode(CameraPreviewMode.FILL_IN)
        binding.galleroCameraView.setCameraOpenCallback(object : CameraOpenCallback {
            override fun onCameraOpened() {
                cameraOpened.set(true)
                // Runs after CAMERA_OPENED_DELAY_MILLIS and bails out if closeCamera ran in the
                // meantime.
                binding.galleroCameraView.postDelayed(object : Runnable {
                    override fun run() {
                        if (!cameraOpened.get()) return
                        licensePlateScanner?.let {
                            frameHandler = LicensePlateScannerFrameHandler.attach(binding.galleroCameraView, it)
                            frameHandler.addResultHandler(this@LicensePlateScannerView)
                        }

                        binding.galleroCameraView.setShutterSound(false)
                        binding.galleroCameraView.continuousFocus()
                        // Applies the flash stream's current value at once; that value must
                        // already be non-null or the !! throws.
                        binding.galleroCameraView.useFlash(state.flash.value!!)
                        // Later flash changes go through updateFlashState, which syncs the toggle
                        // button and the torch.
                        subscriptions.add(state.flash
                                .subscribeOn(AndroidSchedulers.mainThread())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(object : Consumer<Boolean> {
                                    override fun accept(flash: Boolean) {
                                        updateFlashState(flash)
                                    }
                                }))
                    }
                }, CAMERA_OPENED_DELAY_MILLIS)
            }
        })
    }

    /**
     * A granted permission resumes the camera, which in turn leads to onCameraOpened and the
     * delayed handler setup. The placeholder is shown or hidden on every emission.
     */
    private fun subscribeViews() {
        subscriptions.add(state.cameraPermissionGranted
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<Boolean> {
                    override fun accept(cameraPermissionGranted: Boolean) {
                        if (cameraPermissionGranted!!) {
                            binding.galleroCameraView.onResume()
                        }
                        updateCameraPermissionView(cameraPermissionGranted)
                    }
                }))
        subscriptions.add(state.cameraClosed
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<Signal> {
                    // Any close signal, whatever its value, tears the camera down the same way as
                    // detaching from the window.
                    override fun accept(signal: Signal?) {
                        closeCamera()
                    }
                }))
    }

    private fun updateCameraPermissionView(cameraPermissionGranted: Boolean) {
        if (cameraPermissionGranted) {
            permissionBinding.cameraPermissionView.visibility = GONE
        } else {
            permissionBinding.cameraPermissionView.visibility = VISIBLE
        }
    }

    /**
     * Flash changes arriving while the camera is closed are ignored; the next open applies the
     * current value from state.
     */
    private fun updateFlashState(flash: Boolean) {
        if (cameraOpened.get()) {
            binding.flashBtn.setChecked(flash)
            binding.galleroCameraView.useFlash(flash)
        }
    }

}
