/*
 * Hosts the document camera screen: a live preview with contour detection, auto-snapping, guidance
 * hints and control buttons whose clicks go to an ICameraView.Listener. At construction it creates
 * one contour detector and attaches a frame handler and an auto-snapping controller to the camera
 * view, then registers the open and picture callbacks. A controller pushes an ICameraView.State of
 * Flowables through updateState. Its permission, close and page-count streams are subscribed at
 * once, while mode, flash, multi-page and startup-message streams are subscribed only after the
 * camera opens. closeCamera, run on detach or when cameraClosed emits, clears the open flag and
 * disposes every subscription in the shared CompositeDisposable.
 */
package io.gallero.sdk.ui.view.camera

import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.transition.Slide
import android.transition.TransitionManager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.UiThread
import androidx.annotation.VisibleForTesting
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Function3
import io.reactivex.schedulers.Schedulers
import io.gallero.sdk.R
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.SdkLicenseError
import io.gallero.sdk.camera.CameraModule
import io.gallero.sdk.camera.CameraOpenCallback
import io.gallero.sdk.camera.CameraPreviewMode
import io.gallero.sdk.camera.CaptureInfo
import io.gallero.sdk.camera.FrameHandlerResult
import io.gallero.sdk.camera.PictureCallback
import io.gallero.sdk.contourdetector.ContourDetectorFrameHandler
import io.gallero.sdk.contourdetector.DocumentAutoSnappingController
import io.gallero.sdk.core.contourdetector.DetectionResult
import io.gallero.sdk.databinding.GalleroSdkCameraViewBinding
import io.gallero.sdk.ui.base.databinding.GalleroSdkCameraViewPermissionPlaceholderBinding
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The constructor takes a non-null AttributeSet, so the view is meant to be inflated from a
 * layout.
 */
class CameraView @JvmOverloads constructor(context: Context, attrs: AttributeSet) :
    FrameLayout(context, attrs), ICameraView {

    companion object {
        /**
         * A shown hint stays visible this long after its last change before hideHintRunnable hides
         * it.
         */
        private const val HINT_DELAY_MS: Long = 5000
        /**
         * Focus, flash and stream subscriptions wait this long after the camera opens. The delayed
         * task re-checks cameraOpened, so a close within the window skips them.
         */
        private const val CAMERA_OPENED_DELAY_MILLIS: Long = 300
        /**
         * The shutter click listener is attached only after this delay. On the first open, taps
         * before then have no handler.
         */
        private const val TAKE_PICTURE_BTN_DELAY_MILLIS: Long = 1000
    }

    /**
     * Starts as DEFAULT until updateState replaces it. It is read again when the camera opens and
     * when processing ends, to restore the current flash value.
     */
    private var state: ICameraView.State = ICameraView.State.DEFAULT
    /**
     * A null-object default lets clicks and callbacks call the listener before setListener runs.
     */
    private var listener: ICameraView.Listener = ICameraView.Listener.NULL

    /**
     * Set true in onCameraOpened and false in closeCamera. Delayed open work, updateFlashState and
     * updateMultiPageState do nothing while it is false.
     */
    private val cameraOpened = AtomicBoolean(false)

    /**
     * Kept locally so showUserGuidance can show the don't-move hint for a bad aspect ratio instead
     * of the bad-aspect-ratio hint.
     */
    private var ignoreBadAspectRatio = false
    /**
     * Read only when processing ends in updateCameraMode, so changing it does not hide or show the
     * button right away.
     */
    private var shutterButtonHidden = false

    /**
     * Clearing previousDetectionResult lets the same detection result show the hint again after it
     * has timed out.
     */
    private val hideHintRunnable: () -> Unit = {
        binding.hint.visibility = GONE
        previousDetectionResult = null
    }

    /**
     * Holds every subscription. clear() disposes them but keeps the container usable, so a later
     * updateState or reopen can add new ones.
     */
    private val subscribtions = CompositeDisposable()

    /**
     * The last result that produced a hint. An identical result is ignored, so the timer is not
     * reset and the text is not announced again. With OK arriving continuously, the hint shows
     * once, hides after 5 s, then shows again.
     */
    private var previousDetectionResult: DetectionResult? = null

    /**
     * When empty, the save button uses the plural resource. Otherwise it is a format string: "%d
     * pages" with 3 snapped pages gives "3 pages".
     */
    var pageText = ""

    var pageTextContentDescription = ""

    /**
     * This and the following hint texts override the themed hints. An empty string falls back to
     * the theme attribute.
     */
    var hintTooDark = ""

    var hintTooNoisy = ""

    var hintNothingDetected = ""

    var hintBadAspectRatio = ""

    var hintBadAngles = ""

    var hintTooSmall = ""

    var hintDontMove = ""


    /**
     * A combined snapshot of the three mode streams, emitted by combineLatest and applied by
     * updateCameraMode.
     */
    internal data class CameraMode(val autoSnapping: Boolean, val pictureProcessing: Boolean, val multiPage: Boolean)

    /**
     * Returns false on every path. A success is posted to the hint view's thread before showing
     * guidance, and a failure reports an invalid license to the listener.
     */
    protected val contourDetectorResultHandler = object : ContourDetectorFrameHandler.ResultHandler {
        override fun handle(result: FrameHandlerResult<ContourDetectorFrameHandler.DetectedFrame, SdkLicenseError>): Boolean {
            if (result is FrameHandlerResult.Success) {
                binding.hint.post { showUserGuidance(result.value.detectionResult) }
                return false
            }
            if (result is FrameHandlerResult.Failure) {
                listener?.onLicenseInvalid()
            }
            return false
        }
    }

    /**
     * Inflated with attachToParent true, so the layout becomes this FrameLayout's child.
     */
    var binding: GalleroSdkCameraViewBinding = GalleroSdkCameraViewBinding.inflate(LayoutInflater.from(context), this, true)

    var permissionBinding: GalleroSdkCameraViewPermissionPlaceholderBinding = binding.cameraPermissionView
    /**
     * A Handler created without a Looper uses the constructing thread's looper. It only carries
     * the hide-hint timer.
     */
    private val hintHandler: Handler = Handler()
    private val contourDetectorFrameHandler: ContourDetectorFrameHandler
    private val autoSnappingController: DocumentAutoSnappingController

    init {

        // The frame handler and the auto-snapping controller share one detector instance.
        val imageProcessor = GalleroSDK(context).createContourDetector()
        contourDetectorFrameHandler = ContourDetectorFrameHandler.attach(binding.galleroCameraView, imageProcessor)
        autoSnappingController = DocumentAutoSnappingController.attach(binding.galleroCameraView, imageProcessor)
        autoSnappingController.setStateListener(binding.polygonView)
        binding.cancelBtn.setOnClickListener {
            listener.onCancelClicked()
        }
        binding.saveBtn.setOnClickListener {
            listener.onSavePagesClicked()
        }
        binding.autoSnapBtn.setOnClickListener {
            listener.onAutoSnappingClicked()
        }
        binding.multiPageBtn.setOnClickListener {
            listener.onMultiPageClicked()
        }
        binding.flashBtn.setOnClickListener {
            listener.onFlashClicked()
        }
        permissionBinding.enableCameraBtn.setOnClickListener {
            listener.onActivateCameraPermission()
        }
        // The flash button is hidden on devices without a camera flash.
        binding.flashBtn.setVisibility(if (context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) View.VISIBLE else View.GONE)
        initCameraView()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Detaching pauses the camera and disposes all subscriptions.
        closeCamera()
    }

    @UiThread
    override fun setCameraPreviewMode(cameraPreviewMode: CameraPreviewMode) {
        binding.galleroCameraView.setPreviewMode(cameraPreviewMode)
    }

    @UiThread
    override fun setIgnoreBadAspectRatio(ignoreBadAspectRatio: Boolean) {
        this.ignoreBadAspectRatio = ignoreBadAspectRatio
        autoSnappingController.setIgnoreBadAspectRatio(ignoreBadAspectRatio)
    }

    @UiThread
    override fun setCameraOrientationMode(cameraOrientationMode: CameraOrientationMode) {
        // Any other orientation mode leaves the camera's orientation lock untouched.
        when (cameraOrientationMode) {
            CameraOrientationMode.LANDSCAPE -> binding.galleroCameraView.lockToLandscape(true)
            CameraOrientationMode.PORTRAIT -> binding.galleroCameraView.lockToPortrait(true)
            else -> {}
        }
    }

    @UiThread
    override fun setCameraModule(cameraModule: CameraModule) {
        binding.galleroCameraView.setCameraModule(cameraModule)
    }

    fun setShutterButtonHidden(hidden: Boolean) {
        shutterButtonHidden = hidden
    }

    @UiThread
    private fun initCameraView() {
        // FILL_IN is the default; setCameraPreviewMode can replace it.
        binding.galleroCameraView.setPreviewMode(CameraPreviewMode.FILL_IN)
        binding.galleroCameraView.setCameraOpenCallback(object : CameraOpenCallback {
            override fun onCameraOpened() {
                // The flag is set immediately, while the rest of the setup runs after
                // CAMERA_OPENED_DELAY_MILLIS.
                cameraOpened.set(true)
                binding.galleroCameraView.postDelayed({
                    if (!cameraOpened.get()) return@postDelayed
                    binding.galleroCameraView.continuousFocus()
                    binding.galleroCameraView.useFlash(state.flash.value)
                    binding.galleroCameraView.setShutterSound(state.shutterSoundEnabled.value)
                    listener.onCameraOpened()
                    // combineLatest emits only once all three streams have emitted. After that,
                    // every change in any of them yields a new CameraMode. These subscriptions are
                    // added on each open and disposed by closeCamera.
                    subscribtions.add(Flowable.combineLatest(
                        state.autoSnapping,
                        state.pictureProcessing,
                        state.multiPage,
                        Function3 { autoSnapping: Boolean, pictureProcessing: Boolean, multiPage: Boolean ->
                            CameraMode(autoSnapping, pictureProcessing, multiPage)
                        }
                    )
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { mode -> updateCameraMode(mode) })
                    subscribtions.add(state.flash.subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { b -> updateFlashState(b) })
                    subscribtions.add(state.multiPage.subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { b -> updateMultiPageState(b) })
                    subscribtions.add(
                        state.showStartupMessage.subscribeOn(AndroidSchedulers.mainThread()).observeOn(
                            AndroidSchedulers.mainThread()
                        ).subscribe {
                            binding.startupMessage.setVisibility(
                                if (it) View.VISIBLE else View.GONE
                            )
                        }
                    )
                }, CAMERA_OPENED_DELAY_MILLIS)
                binding.galleroCameraView.postDelayed({
                    binding.shutterBtn.setOnClickListener {
                        // The button stays disabled until updateCameraMode runs with
                        // pictureProcessing false and re-enables it.
                        binding.shutterBtn.isEnabled = false
                        binding.galleroCameraView.takePicture(false)
                    }
                }, TAKE_PICTURE_BTN_DELAY_MILLIS)
            }
        })
        // Detection and auto-snapping start off. updateAutoSnappingState turns them on once a mode
        // arrives with autoSnapping true.
        contourDetectorFrameHandler.setEnabled(false)
        // Default thresholds of 75 and 80 can be changed with setAcceptedAngleScore and
        // setAcceptedSizeScore.
        contourDetectorFrameHandler.acceptedAngleScore = 75.0
        contourDetectorFrameHandler.acceptedSizeScore = 80.0
        // The polygon view's handler is registered before this view's own hint handler.
        contourDetectorFrameHandler.addResultHandler(binding.polygonView.contourDetectorResultHandler)
        contourDetectorFrameHandler.addResultHandler(contourDetectorResultHandler)
        autoSnappingController.setEnabled(false)
        binding.galleroCameraView.addPictureCallback(object : PictureCallback() {
            override fun onPictureTaken(image: ByteArray, captureInfo: CaptureInfo) {
                this@CameraView.onPictureTaken(image, captureInfo)
            }
        })
    }

    override fun setListener(listener: ICameraView.Listener) {
        this.listener = listener
    }

    @UiThread
    override fun updateState(newState: ICameraView.State) {
        state = newState
        // Earlier subscriptions are not disposed, so calling updateState again adds three more on
        // top of those already present.
        subscribeViews()
    }

    @UiThread
    private fun subscribeViews() {
        subscribtions.add(state.cameraPermissionGranted.subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread()).subscribe { granted ->
                if (granted) {
                    // The camera is resumed only on grant. A false emission only shows the
                    // permission placeholder.
                    binding.galleroCameraView.onResume()
                }
                updateCameraPermissionView(granted)
            })
        subscribtions.add(state.cameraClosed.subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread()).subscribe { closeCamera() })
        subscribtions.add(state.snappedPagesCount.subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread()).subscribe { snappedPagesCount ->
                updateSaveBtn(snappedPagesCount)
            })
    }

    @UiThread
    private fun updateSaveBtn(snappedPagesCount: Int) {
        binding.saveBtn.apply {
            setText(
                if (pageText == "")
                    resources.getQuantityString(
                        R.plurals.snapped_pages_count, snappedPagesCount, snappedPagesCount
                    )
                else
                    pageText.format(snappedPagesCount)
            )

            // With no description text the content description is null, which leaves the button's
            // default accessibility text in place.
            contentDescription = if (pageTextContentDescription.isEmpty())
                null
            else
                pageTextContentDescription.format(snappedPagesCount)
            // The button is hidden while no pages are snapped.
            visibility = if (snappedPagesCount > 0) VISIBLE else GONE
        }
    }

    @UiThread
    private fun updateCameraPermissionView(cameraPermissionGranted: Boolean) {
        if (cameraPermissionGranted) {
            permissionBinding.cameraPermissionView.setVisibility(GONE)
        } else {
            permissionBinding.cameraPermissionView.setVisibility(VISIBLE)
        }
    }

    @UiThread
    @VisibleForTesting
    internal fun updateCameraMode(mode: CameraMode) {
        binding.progressView.setVisibility(if (mode.pictureProcessing) View.VISIBLE else View.GONE)
        binding.flashBtn.setEnabled(!mode.pictureProcessing)
        binding.autoSnapBtn.setEnabled(!mode.pictureProcessing)
        binding.multiPageBtn.setEnabled(!mode.pictureProcessing)
        binding.shutterBtn.setEnabled(!mode.pictureProcessing)
        binding.saveBtn.setEnabled(!mode.pictureProcessing)
        // While a picture is processed, detection, auto-snapping and preview stop, and the shutter
        // button slides out.
        if (mode.pictureProcessing) {
            contourDetectorFrameHandler.setEnabled(false)
            autoSnappingController.setEnabled(false)
            binding.galleroCameraView.stopPreview()
            binding.fadeAnimationView.startProgressAnimation()
            binding.polygonView.setVisibility(GONE)
            binding.hint.setVisibility(GONE)
            TransitionManager.beginDelayedTransition(binding.cameraHolder, Slide())
            binding.shutterBtn.setVisibility(GONE)
        } else {
            binding.fadeAnimationView.stopProgressAnimation()
            updateAutoSnappingState(mode.autoSnapping)
            binding.cameraTopToolbar.setVisibility(VISIBLE)
            binding.galleroCameraView.useFlash(state.flash.value)
            binding.galleroCameraView.continuousFocus()
            binding.galleroCameraView.startPreview()
            if (!shutterButtonHidden) {
                TransitionManager.beginDelayedTransition(binding.cameraHolder, Slide())
                binding.shutterBtn.setVisibility(VISIBLE)
            }
        }
    }

    @UiThread
    @VisibleForTesting
    internal fun updateFlashState(flash: Boolean) {
        // Emissions that arrive while the camera is closed are dropped, not queued.
        if (cameraOpened.get()) {
            binding.flashBtn.setChecked(flash)
            binding.galleroCameraView.useFlash(flash)
        }
    }

    @UiThread
    @VisibleForTesting
    internal fun updateMultiPageState(multiPage: Boolean) {
        if (cameraOpened.get()) {
            binding.multiPageBtn.setChecked(multiPage)
        }
    }

    @UiThread
    private fun updateAutoSnappingState(autoSnap: Boolean) {
        binding.autoSnapBtn.setChecked(autoSnap)
        binding.polygonView.setVisibility(if (autoSnap) VISIBLE else GONE)
        contourDetectorFrameHandler.setEnabled(autoSnap)
        // The controller is enabled only after a 1-second delay, and only if the button is still
        // checked then. Turning auto-snap off within that second leaves it disabled.
        if (autoSnap) {
            binding.shutterBtn.showAutoButton()
            // Enable auto-snapping after a short delay, only if the button is still checked
            subscribtions.add(Completable.complete().delay(1, TimeUnit.SECONDS, Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { autoSnappingController.setEnabled(binding.autoSnapBtn.isChecked) }
            )
        } else {
            // With auto-snap off, no guidance hint stays on screen.
            binding.hint.setVisibility(GONE)
            binding.shutterBtn.showManualButton()
            autoSnappingController.setEnabled(false)
        }
    }

    @UiThread
    private fun closeCamera() {
        // The flag is cleared first, so a pending delayed open task returns without subscribing.
        cameraOpened.set(false)
        binding.galleroCameraView.onPause()
        subscribtions.clear()
    }

    @UiThread
    internal fun showUserGuidance(result: DetectionResult) {
        // Repeated identical results return early, leaving the running hide timer alone.
        if (previousDetectionResult == result) {
            return
        }
        // Passing null removes every pending callback on hintHandler, which cancels the running
        // hide timer.
        hintHandler.removeCallbacksAndMessages(null)
        when (result) {
            DetectionResult.OK_BUT_TOO_SMALL -> if (hintTooSmall != "") binding.hint.text = hintTooSmall
                else binding.hint.setText(R.attr.too_small_hint.resolveAttributeResId(context))
            DetectionResult.OK_BUT_BAD_ANGLES -> if (hintBadAngles != "") binding.hint.text = hintBadAngles
                else binding.hint.setText(R.attr.bad_angles_hint.resolveAttributeResId(context))
            DetectionResult.ERROR_NOTHING_DETECTED -> if (hintNothingDetected != "") binding.hint.text = hintNothingDetected
                else binding.hint.setText(R.attr.nothing_detected_hint.resolveAttributeResId(context))
            DetectionResult.ERROR_TOO_DARK -> if (hintTooDark != "") binding.hint.text = hintTooDark
                else binding.hint.setText(R.attr.too_dark_hint.resolveAttributeResId(context))
            DetectionResult.ERROR_TOO_NOISY -> if (hintTooNoisy != "") binding.hint.text = hintTooNoisy
                else binding.hint.setText(R.attr.too_noisy_hint.resolveAttributeResId(context))
            // When bad aspect ratio is ignored, this result counts as acceptable and shows the
            // don't-move hint.
            DetectionResult.OK_BUT_BAD_ASPECT_RATIO -> if (ignoreBadAspectRatio) {
                if (hintDontMove != "") binding.hint.text = hintDontMove
                else binding.hint.setText(R.attr.dont_move_hint.resolveAttributeResId(context))
            } else {
                if (hintBadAspectRatio != "") binding.hint.text = hintBadAspectRatio
                else binding.hint.setText(R.attr.bad_aspect_ratio_hint.resolveAttributeResId(context))
            }
            DetectionResult.OK -> if (hintDontMove != "") binding.hint.text = hintDontMove
                else binding.hint.setText(R.attr.dont_move_hint.resolveAttributeResId(context))
            else -> {
                // Other results hide the hint without arming the timer and clear
                // previousDetectionResult.
                binding.hint.setVisibility(GONE)
                previousDetectionResult = null
                return
            }
        }
        binding.hint.setVisibility(VISIBLE)
        // The new text is announced for accessibility each time it changes.
        binding.hint.announceForAccessibility(binding.hint.text)

        // The hint hides HINT_DELAY_MS after the last new result unless another result resets the
        // timer first.
        hintHandler.postDelayed(hideHintRunnable, HINT_DELAY_MS)
        previousDetectionResult = result
    }

    /**
     * Resolves a theme attribute to the resource id it points at, giving 0 if the theme does not
     * set it. The typed array is recycled even if the lookup throws.
     */
    private fun Int.resolveAttributeResId(context: Context): Int {
        val a = context.obtainStyledAttributes(intArrayOf(this))
        try {
            return a.getResourceId(0, 0)
        } finally {
            a.recycle()
        }
    }

    @UiThread
    fun setAutosnappingSensitivity(sensitivity: Float) {
        // This and the two score setters below pass values straight through to the controller and
        // the frame handler.
        autoSnappingController.setSensitivity(sensitivity)
    }

    @UiThread
    fun setAcceptedAngleScore(acceptedAngleScore: Double) {
        contourDetectorFrameHandler.acceptedAngleScore = acceptedAngleScore
    }

    @UiThread
    fun setAcceptedSizeScore(acceptedSizeScore: Double) {
        contourDetectorFrameHandler.acceptedSizeScore = acceptedSizeScore
    }

    @UiThread
    private fun onPictureTaken(image: ByteArray, captureInfo: CaptureInfo) {
        // Flash is turned off after every capture, until updateCameraMode restores the state's
        // flash value.
        binding.galleroCameraView.useFlash(false)
        listener.pageSnapped(image, captureInfo)
    }
}
