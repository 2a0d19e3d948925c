/*
 * Runs MRZ recognition on a camera preview and reports each result to a listener. Init inflates
 * the layout, wires the cancel, flash and permission buttons to the listener, and sets the
 * camera-open callback. After the camera opens and a short delay, it attaches a frame handler for
 * the scanner given to setMrzScanner, registers this view for results, and applies and then
 * follows the flash state. The state passed to updateState resumes the camera when permission is
 * granted, toggles the permission placeholder and closes the camera on its closed signal.
 * Detaching from the window also closes the camera.
 */
package io.gallero.sdk.ui.view.mrz

import android.content.Context
import android.content.pm.PackageManager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.CallSuper
import androidx.annotation.LayoutRes
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.gallero.mrzscanner.model.MRZRecognitionResult
import io.gallero.sdk.SdkLicenseError
import io.gallero.sdk.camera.CameraModule
import io.gallero.sdk.camera.CameraOpenCallback
import io.gallero.sdk.camera.CameraPreviewMode
import io.gallero.sdk.camera.FrameHandlerResult
import io.gallero.sdk.mrzscanner.MRZScanner
import io.gallero.sdk.mrzscanner.MRZScannerFrameHandler
import io.gallero.sdk.ui.base.databinding.GalleroSdkCameraViewPermissionPlaceholderBinding
import io.gallero.sdk.ui.mrz.R
import io.gallero.sdk.ui.mrz.databinding.GalleroSdkMrzCameraViewBinding
import io.gallero.sdk.ui.utils.events.Signal
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode
import java.util.concurrent.atomic.AtomicBoolean

open class MRZCameraView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs),
    IMRZCameraView, MRZScannerFrameHandler.ResultHandler {

    lateinit var cameraBinding: GalleroSdkMrzCameraViewBinding
    lateinit var permissionBinding: GalleroSdkCameraViewPermissionPlaceholderBinding

    private var mrzScanner: MRZScanner? = null
    private lateinit var mrzScannerFrameHandler: MRZScannerFrameHandler

    private var state = IMRZCameraView.State.DEFAULT
    private var listener = IMRZCameraView.Listener.NULL
    /**
     * Set true by the open callback and false by closeCamera, so the delayed setup and flash
     * updates that arrive after a close do nothing.
     */
    private val cameraOpened = AtomicBoolean(false)
    /**
     * Holds both the state subscriptions and the flash subscription. closeCamera clears them all,
     * so updateState must be called again to react to permission and close signals.
     */
    private val subscriptions = CompositeDisposable()

    /**
     * When true, handle stops recognition after the first successful result.
     */
    var singleCodeScanningMode: Boolean = true
        set(value) {
            field = value
        }

    init {
        val inflater = LayoutInflater.from(getContext())
        val rootView = inflater.inflate(getLayoutRes(), this, true)
        cameraBinding = GalleroSdkMrzCameraViewBinding.bind(rootView.findViewById(R.id.cameraRootLayout))
        permissionBinding = cameraBinding.cameraPermissionView

        // The listener starts as IMRZCameraView.Listener.NULL, so clicks before setListener reach
        // that object.
        cameraBinding.cancelBtn.setOnClickListener { listener.onCancelClicked() }
        cameraBinding.flashBtn.setOnClickListener { listener.onFlashClicked() }
        val showFlashButton =
            getContext().packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)
        // INVISIBLE keeps the button's space in the layout on devices without a flash.
        cameraBinding.flashBtn.visibility = if (showFlashButton) VISIBLE else INVISIBLE

        permissionBinding.enableCameraBtn.setOnClickListener { listener.onActivateCameraPermission() }

        initCameraView()
    }

    /** Layout to inflate; subclasses may override it to customize the view. */
    @LayoutRes
    protected open fun getLayoutRes(): Int {
        return R.layout.gallero_sdk_mrz_camera_view
    }

    fun setMrzScanner(scanner: MRZScanner) {
        this.mrzScanner = scanner
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        closeCamera()
    }

    override fun setListener(listener: IMRZCameraView.Listener) {
        this.listener = listener
    }

    /**
     * Each call adds new subscriptions, and those from earlier calls stay until closeCamera clears
     * them.
     */
    override fun updateState(newState: IMRZCameraView.State) {
        state = newState
        subscribeViews()
    }

    /**
     * Every result reaches the listener, including license errors and unsuccessful recognitions.
     */
    override fun handle(result: FrameHandlerResult<MRZRecognitionResult, SdkLicenseError>): Boolean {
        listener.mrzCodeScanned(result)

        if (singleCodeScanningMode && result is FrameHandlerResult.Success) {
            val recognitionResult = result.value
            if (recognitionResult != null && recognitionResult.recognitionSuccessful) {
                // This view is registered as a result handler only after mrzScannerFrameHandler is
                // assigned, so the property is initialized here.
                mrzScannerFrameHandler.setEnabled(false)
            }
        }
        return false
    }

    override fun setCameraOrientationMode(cameraOrientationMode: CameraOrientationMode) {
        when (cameraOrientationMode) {
            CameraOrientationMode.PORTRAIT -> {
                cameraBinding.galleroCameraView.lockToPortrait(true)
            }
            CameraOrientationMode.LANDSCAPE -> {
                cameraBinding.galleroCameraView.lockToLandscape(true)
            }
            else -> {
            }
        }
    }

    override fun setCameraModule(cameraModule: CameraModule) {
        cameraBinding.galleroCameraView.setCameraModule(cameraModule)
    }

    /**
     * Runs on detach and on the state's cameraClosed signal, and pauses the camera without
     * releasing the view.
     */
    private fun closeCamera() {
        cameraOpened.set(false)
        cameraBinding.galleroCameraView.onPause()

        subscriptions.clear()
    }

    private fun initCameraView() {
        cameraBinding.galleroCameraView.setPreviewMode(CameraPreviewMode.FILL_IN)
        cameraBinding.galleroCameraView.setCameraOpenCallback(object : CameraOpenCallback {
            override fun onCameraOpened() {
                cameraOpened.set(true)

                // The delay gives the camera time to settle, and the check skips setup if
                // closeCamera ran while it was pending.
                cameraBinding.galleroCameraView.postDelayed({
                    if (!cameraOpened.get()) return@postDelayed
                    // With no scanner set at this point, no frame handler is attached and no
                    // results arrive.
                    mrzScanner?.let {
                        mrzScannerFrameHandler =
                            MRZScannerFrameHandler.attach(cameraBinding.galleroCameraView, it)
                        mrzScannerFrameHandler.addResultHandler(this@MRZCameraView)
                    }
                    cameraBinding.galleroCameraView.setShutterSound(false)
                    cameraBinding.galleroCameraView.continuousFocus()
                    // Requires state.flash to already hold a value, or the !! throws.
                    cameraBinding.galleroCameraView.useFlash(state.flash.value!!)
                    listener.onCameraOpened()

                    // This is added after setup, so flash changes start reaching the camera only
                    // once it is open.
                    subscriptions.add(state.flash.subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(Consumer { updateFlashState(it) }))
                }, CAMERA_OPENED_DELAY_MILLIS)
            }
        })
    }

    private fun subscribeViews() {
        subscriptions.add(state.cameraPermissionGranted.subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<Boolean> {
                // Resuming the camera leads to the open callback. Without permission, only the
                // placeholder is shown.
                if (it) {
                    cameraBinding.galleroCameraView.onResume()
                }
                updateCameraPermissionView(it)
            }))

        subscriptions.add(state.cameraClosed.subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<Signal> {
                closeCamera()
            }))
    }

    /**
     * Overrides must call super so the placeholder's visibility keeps following the permission.
     */
    @CallSuper
    protected open fun updateCameraPermissionView(cameraPermissionGranted: Boolean) {
        permissionBinding.cameraPermissionView.visibility =
            if (cameraPermissionGranted) View.GONE else View.VISIBLE
    }

    private fun updateFlashState(enabled: Boolean) {
        if (cameraOpened.get()) {
            cameraBinding.flashBtn.isChecked = enabled
            cameraBinding.galleroCameraView.useFlash(enabled)
        }
    }

    companion object {
        /**
         * The wait, in milliseconds, between the camera opening and attaching the scanner.
         */
        private const val CAMERA_OPENED_DELAY_MILLIS = 300L
    }
}
