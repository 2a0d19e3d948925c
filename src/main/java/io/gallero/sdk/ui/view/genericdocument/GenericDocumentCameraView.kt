/*
 * A camera view that shows a live preview, runs generic-document recognition on its frames and
 * passes each result to a listener. The listener and a state object are set from outside.
 * updateState subscribes to the state's permission and close streams, which resume the preview,
 * toggle the permission overlay or close the camera. When the camera opens, a delayed callback
 * attaches a frame handler for the recognizer and subscribes to the flash and pause streams. All
 * subscriptions share one CompositeDisposable that closeCamera clears, so they must be set up
 * again after a close.
 */
package io.gallero.sdk.ui.view.genericdocument

import android.content.Context
import android.content.pm.PackageManager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.gallero.genericdocument.entity.RootDocumentType
import io.gallero.sdk.SdkLicenseError
import io.gallero.sdk.camera.CameraModule
import io.gallero.sdk.camera.CameraOpenCallback
import io.gallero.sdk.camera.CameraPreviewMode
import io.gallero.sdk.camera.FrameHandlerResult
import io.gallero.sdk.genericdocument.GenericDocumentRecognitionResult
import io.gallero.sdk.genericdocument.GenericDocumentRecognizer
import io.gallero.sdk.genericdocument.GenericDocumentRecognizerFrameHandler
import io.gallero.sdk.ui.genericdocument.databinding.GalleroSdkGenericDocumentCameraViewBinding
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode
import java.util.concurrent.atomic.AtomicBoolean

class GenericDocumentCameraView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet
) : FrameLayout(context, attrs),
    IGenericDocumentCameraView,
    GenericDocumentRecognizerFrameHandler.ResultHandler {

    /**
     * Null until setDocumentRecognizer is called. If it is still null when the camera opens, no
     * frame handler is attached and no results arrive.
     */
    @JvmSynthetic
    internal var documentRecognizer: GenericDocumentRecognizer? = null

    /**
     * Assigned only in the delayed camera-open callback. The scanningPaused subscription that uses
     * it is added after this assignment, so the field is set whenever that subscription runs.
     */
    @JvmSynthetic
    internal lateinit var frameHandler: GenericDocumentRecognizerFrameHandler

    /**
     * Replaced by updateState. The flash and scanningPaused streams are read from whichever state
     * is current when the camera-open delay runs out.
     */
    @JvmSynthetic
    internal var state = IGenericDocumentCameraView.State.DEFAULT

    /**
     * Starts as the NULL listener, so button clicks and results that arrive before setListener
     * still have a target.
     */
    @JvmSynthetic
    internal var listener = IGenericDocumentCameraView.Listener.NULL

    /**
     * Set true on open and false on close. The delayed attach and updateFlashState both check it,
     * so neither acts on a closed camera.
     */
    @JvmSynthetic
    internal val cameraOpened = AtomicBoolean(false)

    /**
     * Holds every state subscription. closeCamera clears it, which disposes them but leaves the
     * container usable for new ones.
     */
    @JvmSynthetic
    internal val subscriptions = CompositeDisposable()

    /**
     * Inflated with attachToParent set to true, so the layout becomes a child of this FrameLayout.
     */
    @JvmSynthetic
    internal val binding = GalleroSdkGenericDocumentCameraViewBinding.inflate(
        LayoutInflater.from(
            context
        ),
        this,
        true
    )

    internal val permissionBinding = binding.cameraPermissionView

    init {
        // Clicks read the listener field when they happen, so a later setListener takes effect
        // without rebinding.
        binding.cancelBtn.setOnClickListener { listener.onCancelClicked() }
        binding.flashBtn.setOnClickListener { listener.onFlashClicked() }
        permissionBinding.enableCameraBtn.setOnClickListener { listener.onActivateCameraPermission() }

        // On devices without a flash, the button is INVISIBLE, so it keeps its space in the
        // layout.
        binding.flashBtn.visibility = if (context.packageManager
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)
        ) View.VISIBLE else View.INVISIBLE

        // Registers the open callback before the preview is first resumed in subscribeViews, so
        // the first open is caught.
        initCameraView()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the preview and disposes the subscriptions when the view leaves the window.
        closeCamera()
    }

    override fun setListener(listener: IGenericDocumentCameraView.Listener) {
        this.listener = listener
    }

    override fun updateState(newState: IGenericDocumentCameraView.State) {
        // Each call adds new subscriptions without clearing the old ones. Calling it twice leaves
        // both states' streams subscribed until closeCamera.
        state = newState
        subscribeViews()
    }

    override fun setCameraOrientationMode(cameraOrientationMode: CameraOrientationMode) {
        // Any other mode leaves the camera's orientation lock unchanged.
        when (cameraOrientationMode) {
            CameraOrientationMode.PORTRAIT -> binding.galleroCameraView.lockToPortrait(true)
            CameraOrientationMode.LANDSCAPE -> binding.galleroCameraView.lockToLandscape(true)
            else -> {
            }
        }
    }

    /**
     * Sets camera module for CameraView
     */
    override fun setCameraModule(cameraModule: CameraModule) {
        binding.galleroCameraView.setCameraModule(cameraModule)
    }

    override fun handle(result: FrameHandlerResult<GenericDocumentRecognitionResult, SdkLicenseError>): Boolean {
        // Every result is handed straight to the listener, including a license error carried in
        // the FrameHandlerResult.
        listener.documentScanned(result)
        return false
    }


    fun setDocumentRecognizer(recognizer: GenericDocumentRecognizer) {
        documentRecognizer = recognizer
    }

    fun setAcceptedDocumentTypes(documentTypes: List<RootDocumentType>) {
        // Takes effect only after setDocumentRecognizer has been called. Before that, the
        // null-safe call drops the value.
        documentRecognizer?.acceptedDocumentTypes = documentTypes
    }

    fun setSharpnessAcceptanceFactor(sharpnessAcceptanceFactor: Float) {
        documentRecognizer?.acceptedSharpnessScore = sharpnessAcceptanceFactor
    }

    private fun closeCamera() {
        // The flag is cleared first, so a delayed attach still pending makes its early return if
        // the camera closes within the delay.
        cameraOpened.set(false)
        binding.galleroCameraView.onPause()
        subscriptions.clear()
    }

    private fun initCameraView() {
        binding.galleroCameraView.setPreviewMode(CameraPreviewMode.FILL_IN)
        binding.galleroCameraView.setCameraOpenCallback(object : CameraOpenCallback {
            override fun onCameraOpened() {
                cameraOpened.set(true)
                val recognizer = documentRecognizer
                recognizer?.let {
                    // The attach waits CAMERA_OPENED_DELAY_MILLIS and then checks cameraOpened
                    // again, because closeCamera may have run in between.
                    binding.galleroCameraView.postDelayed({
                        if (!cameraOpened.get()) return@postDelayed
                        frameHandler = GenericDocumentRecognizerFrameHandler.attach(
                            binding.galleroCameraView,
                            recognizer
                        )
                        frameHandler.addResultHandler(this@GenericDocumentCameraView)

                        binding.galleroCameraView.setShutterSound(false)
                        binding.galleroCameraView.continuousFocus()
                        // Applies the current flash value at once. The subscription below then
                        // follows later changes.
                        binding.galleroCameraView.useFlash(state.flash.value)
                        listener.onCameraOpened()

                        subscriptions.add(state.flash
                            .subscribeOn(AndroidSchedulers.mainThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe { updateFlashState(it) })

                        // While scanningPaused emits true, the frame handler is disabled. A false
                        // value enables it again.
                        subscriptions.add(state.scanningPaused
                            .subscribeOn(AndroidSchedulers.mainThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe { frameHandler.setEnabled(!it) })
                    }, CAMERA_OPENED_DELAY_MILLIS)
                }
            }
        })
    }

    private fun subscribeViews() {
        subscriptions.add(state.cameraPermissionGranted
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // The preview resumes only when permission is granted. A false value only shows
                // the permission overlay and does not pause the camera.
                if (it) {
                    binding.galleroCameraView.onResume()
                }
                updateCameraPermissionView(it)
            })

        subscriptions.add(state.cameraClosed
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Any emission closes the camera, whatever its value.
                closeCamera()
            })
    }

    private fun updateCameraPermissionView(cameraPermissionGranted: Boolean) {
        if (cameraPermissionGranted) {
            permissionBinding.cameraPermissionView.visibility = View.GONE
        } else {
            permissionBinding.cameraPermissionView.visibility = View.VISIBLE
        }
    }

    @JvmSynthetic
    internal fun updateFlashState(flash: Boolean) {
        // Ignored until the camera is open. The first value is applied in the open callback
        // instead.
        if (cameraOpened.get()) {
            binding.flashBtn.isChecked = flash
            binding.galleroCameraView.useFlash(flash)
        }
    }

    companion object {
        private const val CAMERA_OPENED_DELAY_MILLIS = 300L // delay in millis after the camera opens before the frame handler is attached
    }
}
