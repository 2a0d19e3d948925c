/*
 * Shows a camera preview with a detection overlay and shutter, flash, batch, save and cancel
 * controls, and sends button taps and captured images to a listener. The host passes in a
 * detector, a listener and a State whose flowables drive the UI. updateState subscribes at once to
 * the permission, close and snapped-count streams. The processing, flash and batch streams are
 * subscribed only after the camera-open callback plus a short delay. Closing the camera, from the
 * cameraClosed stream or from window detach, clears every subscription, including those added by
 * updateState.
 */
package io.gallero.sdk.ui.view.multiple_objects

import android.content.Context
import android.content.pm.PackageManager
import android.transition.Slide
import android.transition.TransitionManager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.gallero.multipleobjectsscanner.MultipleObjectsDetector
import io.gallero.sdk.camera.CameraModule
import io.gallero.sdk.camera.CameraPreviewMode
import io.gallero.sdk.camera.CaptureInfo
import io.gallero.sdk.camera.PictureCallback
import io.gallero.sdk.multipleobjects.MultipleObjectsFrameHandler
import io.gallero.sdk.ui.base.databinding.GalleroSdkCameraViewPermissionPlaceholderBinding
import io.gallero.sdk.ui.multipleobjects.R
import io.gallero.sdk.ui.multipleobjects.databinding.GalleroSdkMultipleObjectsDetectorViewBinding
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Camera UI of the multiple objects detector, implemented as a plain [View].
 */
class MultipleObjectsDetectorView(context: Context, attrs: AttributeSet) :
    FrameLayout(context, attrs), IMultipleObjectsDetectorView {

    /**
     * Set true in onCameraOpened and false in closeCamera. The delayed open block checks it, so a
     * close within the delay skips attaching. Flash and batch updates are ignored while it is
     * false.
     */
    private val cameraOpened = AtomicBoolean(false)
    /**
     * Starts as IMultipleObjectsDetectorView.NULL until setListener replaces it. Click lambdas
     * read this field at tap time, so a later setListener still takes effect.
     */
    private var listener: IMultipleObjectsDetectorView.Listener = IMultipleObjectsDetectorView.NULL
    /**
     * Replaced by updateState. The open block, pictureProcessingUpdate and updateSaveBtn read
     * `.value` of its flowables with `as Boolean`, so those flowables must hold a value by then,
     * because a null would fail the cast.
     */
    private var state: IMultipleObjectsDetectorView.State = IMultipleObjectsDetectorView.State.DEFAULT
    /**
     * Holds every subscription of the view. It is emptied with clear() rather than dispose(), so
     * it can accept new subscriptions after the camera reopens.
     */
    private val subscriptions = CompositeDisposable()

    internal lateinit var cameraBinding: GalleroSdkMultipleObjectsDetectorViewBinding
    internal lateinit var permissionBinding: GalleroSdkCameraViewPermissionPlaceholderBinding

    /**
     * Must be set before the open delay fires, since the open block passes it with `!!`.
     */
    private var multipleObjectsDetector: MultipleObjectsDetector? = null
    /**
     * Created in the delayed open block. pictureProcessingUpdate toggles its isEnabled while a
     * picture is processed.
     */
    private var multipleObjectsFrameHandler: MultipleObjectsFrameHandler? = null
    /**
     * Fallback caption, used when no custom format was set or the custom one is empty.
     */
    private val defaultSaveButtonCaptionFormat: String = resources.getString(R.string.multiple_object_detector_snapped_pages_count_format)
    private var saveButtonCaptionFormat: String? = null

    init {
        // Inflated with attachToParent true, so the layout root becomes a child of this
        // FrameLayout.
        cameraBinding = GalleroSdkMultipleObjectsDetectorViewBinding.inflate(
            LayoutInflater.from(
                context
            ), this, true
        )
        permissionBinding = cameraBinding.cameraPermissionView
        cameraBinding.cancelButton.setOnClickListener { v -> listener.onCancelClicked() }
        cameraBinding.saveButton.setOnClickListener { v -> listener.onSaveClicked() }
        cameraBinding.batchButton.setOnClickListener { v -> listener.onBatchModeClicked() }
        cameraBinding.flashButton.setOnClickListener { v -> listener.onFlashClicked() }
        permissionBinding.enableCameraBtn.setOnClickListener { listener.onActivateCameraPermission() }
        // Routes each captured image to onPictureTaken below.
        cameraBinding.cameraView.addPictureCallback(object : PictureCallback() {
            override fun onPictureTaken(image: ByteArray, captureInfo: CaptureInfo) {
                this@MultipleObjectsDetectorView.onPictureTaken(
                    image,
                    captureInfo
                )
            }
        })
        cameraBinding.cameraView.setPreviewMode(CameraPreviewMode.FILL_IN)
        // onCameraOpened runs once the camera view reports it has opened.
        cameraBinding.cameraView.setCameraOpenCallback { onCameraOpened() }

        // Show flash button only if device has flash / torch:
        cameraBinding.flashButton.visibility =
            if (context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) VISIBLE else GONE
    }

    fun setMultipleObjectsDetector(detector: MultipleObjectsDetector) {
        multipleObjectsDetector = detector
    }

    /**
     * Schedules two delayed steps. After 300 ms it attaches the frame handler, applies flash and
     * shutter sound, and subscribes to state streams. After 1000 ms it installs the shutter click
     * handler, so taps before then do nothing.
     */
    private fun onCameraOpened() {
        cameraOpened.set(true)
        cameraBinding.cameraView.postDelayed({
            // Skips all setup if closeCamera ran during the delay.
            if (!cameraOpened.get()) return@postDelayed
            multipleObjectsFrameHandler = MultipleObjectsFrameHandler.attach(
                cameraBinding.cameraView,
                multipleObjectsDetector!!
            )
            // attach may return null, in which case no overlay result handler is added.
            if (multipleObjectsFrameHandler != null) {
                multipleObjectsFrameHandler!!.addResultHandler(cameraBinding.polygonView.multipleObjectDetectorHandler)
            }
            cameraBinding.cameraView.continuousFocus()
            // Applies the current flash and shutter-sound values once, before the change
            // subscriptions below exist.
            cameraBinding.cameraView.useFlash(state.flash.value as Boolean)
            cameraBinding.cameraView.setShutterSound(state.shutterSoundEnabled.value as Boolean)

            //Subscribe to changes:
            subscriptions.add(
                Flowable.combineLatest(
                    state.pictureProcessing,
                    state.batch,
                    CameraPictureProcessingState.creator
                )
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { s: CameraPictureProcessingState -> pictureProcessingUpdate(s) }
            )
            subscriptions.add(
                state.flash
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { flash: Boolean -> updateFlashState(flash) }
            )
            subscriptions.add(
                state.batch
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { isBatch: Boolean -> updateBatchState(isBatch) }
            )

            //Invoke listener callback
            listener.onCameraOpened()
        }, CAMERA_OPENED_DELAY_MILLIS.toLong())

        // Enable taking pictures after camera has been opened:
        cameraBinding.cameraView.postDelayed({
            // This post does not check cameraOpened, so the listener is set even if the camera
            // closed in the meantime.
            cameraBinding.shutterButton.setOnClickListener { v: View? ->
                cameraBinding.shutterButton.isEnabled = false
                cameraBinding.cameraView.takePicture(false)
            }
        }, TAKE_PICTURE_BTN_DELAY_MILLIS.toLong())
    }

    /**
     * While processing, this shows progress, disables the buttons, hides the overlay and shutter,
     * disables the frame handler and stops the preview. When processing ends, it reverses all of
     * that and restarts the preview.
     */
    internal fun pictureProcessingUpdate(state: CameraPictureProcessingState) {
        val processingPicture = state.pictureProcessing
        val controlsEnabled = !state.pictureProcessing
        cameraBinding.progressView.visibility = if (processingPicture) VISIBLE else GONE
        if (processingPicture) {
            cameraBinding.fadeAnimationView.startProgressAnimation()
        } else {
            cameraBinding.fadeAnimationView.stopProgressAnimation()
        }
        cameraBinding.flashButton.isEnabled = controlsEnabled
        cameraBinding.batchButton.isEnabled = controlsEnabled
        cameraBinding.shutterButton.isEnabled = controlsEnabled
        cameraBinding.saveButton.isEnabled = controlsEnabled
        cameraBinding.polygonView.visibility = if (processingPicture) GONE else VISIBLE
        val mainLayout = cameraBinding.cameraRootLayout
        // Must come before the visibility changes it animates, so the shutter hide and show slides
        // instead of jumping.
        TransitionManager.beginDelayedTransition(mainLayout, Slide())
        cameraBinding.shutterButton.visibility = if (processingPicture) GONE else VISIBLE
        multipleObjectsFrameHandler?.isEnabled = controlsEnabled
        if (controlsEnabled) {
            // Restores flash from state, because onPictureTaken turns flash off for each capture.
            cameraBinding.cameraView.useFlash(this.state.flash.value as Boolean)
            cameraBinding.cameraView.continuousFocus()
            cameraBinding.cameraView.startPreview()
        } else {
            cameraBinding.cameraView.stopPreview()
        }
    }

    internal fun updateFlashState(flash: Boolean) {
        if (cameraOpened.get()) {
            cameraBinding.flashButton.isChecked = flash
            cameraBinding.cameraView.useFlash(flash)
        }
    }

    internal fun updateBatchState(isBatch: Boolean) {
        if (cameraOpened.get()) {
            cameraBinding.batchButton.setChecked(isBatch)
        }
    }

    override fun setListener(listener: IMultipleObjectsDetectorView.Listener) {
        this.listener = listener
    }

    /**
     * Each call adds subscriptions without removing those of an earlier state. The older ones stay
     * active until closeCamera clears them all.
     */
    override fun updateState(newState: IMultipleObjectsDetectorView.State) {
        state = newState
        subscriptions.add(newState.cameraPermissionGranted
            .subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { cameraPermissionGranted ->
                if (cameraPermissionGranted) {
                    // Resumes the camera only on a grant. A denial just shows the permission
                    // placeholder.
                    cameraBinding.cameraView.onResume()
                }
                permissionBinding.cameraPermissionView.visibility = if (cameraPermissionGranted) GONE else VISIBLE
            })
        )
        // Any emission closes the camera, whatever its value.
        subscriptions.add(
            state.cameraClosed.subscribeOn(AndroidSchedulers.mainThread()).observeOn(
                AndroidSchedulers.mainThread()
            ).subscribe { closeCamera() })
        // The save button is recomputed only when the count emits, not when batch mode changes.
        subscriptions.add(state.snappedObjectsCount
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { count ->
                updateSaveBtn(count)
            })
        )
    }

    /**
     * The button shows only in batch mode with at least one snapped object. For example, with
     * batch true, count 3 and a custom format "Save (%d)", the caption becomes "Save (3)". A count
     * of 0 or batch false hides it.
     */
    private fun updateSaveBtn(snappedObjectsCount: Int) {
        val show =
            state.batch.value as Boolean && snappedObjectsCount > 0
        val saveBtn = cameraBinding.saveButton
        if (show) {
            val format = if (saveButtonCaptionFormat.isNullOrEmpty()) defaultSaveButtonCaptionFormat else saveButtonCaptionFormat!!
            saveBtn.text = String.format(format, snappedObjectsCount)
            saveBtn.visibility = VISIBLE
        } else {
            saveBtn.visibility = GONE
        }
    }

    override fun setCameraPreviewMode(cameraPreviewMode: CameraPreviewMode) {
        cameraBinding.cameraView.setPreviewMode(cameraPreviewMode)
    }

    override fun setCameraOrientationMode(cameraOrientationMode: CameraOrientationMode) {
        // Modes other than PORTRAIT and LANDSCAPE make no call, leaving any existing lock as it
        // was.
        when (cameraOrientationMode) {
            CameraOrientationMode.PORTRAIT -> cameraBinding.cameraView.lockToPortrait(true)
            CameraOrientationMode.LANDSCAPE -> cameraBinding.cameraView.lockToLandscape(true)
            else -> {}
        }
    }

    override fun setCameraModule(cameraModule: CameraModule) {
        cameraBinding.cameraView.setCameraModule(cameraModule)
    }

    /**
     * Turns flash off after each capture. pictureProcessingUpdate turns it back on from state when
     * processing finishes.
     */
    fun onPictureTaken(image: ByteArray, captureInfo: CaptureInfo) {
        cameraBinding.cameraView.useFlash(false)
        listener.imageSnapped(image, captureInfo)
    }

    override fun setSaveButtonFormat(format: String) {
        saveButtonCaptionFormat = format
    }

    /**
     * Ignored if no detector has been set yet.
     */
    override fun setMultipleObjectsDetectorParams(params: MultipleObjectsDetector.Params) {
        if (multipleObjectsDetector != null) {
            multipleObjectsDetector!!.params = params
        }
    }

    override fun onDetachedFromWindow() {
        // Pauses the camera and drops subscriptions before the view leaves the window.
        closeCamera()
        super.onDetachedFromWindow()
    }

    private fun closeCamera() {
        // Cleared first, so pending delayed open work and flash or batch updates stop acting.
        cameraOpened.set(false)
        cameraBinding.cameraView.onPause()
        subscriptions.clear()
    }

    /**
     * Pairs the latest processing and batch values for the combineLatest stream in onCameraOpened.
     */
    internal data class CameraPictureProcessingState(val pictureProcessing: Boolean, val isBatch: Boolean) {
        companion object {
            val creator: BiFunction<Boolean, Boolean, CameraPictureProcessingState> =
                BiFunction { pictureProcessing: Boolean, batchEnabled: Boolean ->
                    CameraPictureProcessingState(
                        pictureProcessing,
                        batchEnabled
                    )
                }
        }
    }

    companion object {
        /**
         * The open delay gives the camera time to settle before the handler attaches. The shutter
         * becomes clickable only after the longer delay.
         */
        private const val CAMERA_OPENED_DELAY_MILLIS = 300L
        private const val TAKE_PICTURE_BTN_DELAY_MILLIS = 1000L
    }
}
