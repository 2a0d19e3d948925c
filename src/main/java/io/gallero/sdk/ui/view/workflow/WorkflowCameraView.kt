/*
 * Hosts a camera preview for one workflow step at a time and turns the state streams it is given
 * into what is shown on screen. updateState subscribes to permission, close, step, processing and
 * error streams; each new step resets the controls and reconfigures the frame handler, the
 * auto-snapping controller and either the polygon view or the finder overlay. Per-frame detection
 * results reach the result handler, which posts user hints to the UI thread and forwards results
 * to the listener. A captured picture stops detection before it is handed to the listener.
 * closeCamera clears every subscription, so updateState must be called again before the streams
 * drive the view.
 */
package io.gallero.sdk.ui.view.workflow

import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Function3
import io.gallero.sdk.SdkLicenseError
import io.gallero.sdk.camera.CameraModule
import io.gallero.sdk.camera.CameraOpenCallback
import io.gallero.sdk.camera.CameraPreviewMode
import io.gallero.sdk.camera.CaptureInfo
import io.gallero.sdk.camera.FrameHandlerResult
import io.gallero.sdk.camera.PictureCallback
import io.gallero.sdk.core.contourdetector.DetectionResult
import io.gallero.sdk.databinding.GalleroSdkWorkflowCameraViewBinding
import io.gallero.sdk.ui.base.databinding.GalleroSdkCameraViewPermissionPlaceholderBinding
import io.gallero.sdk.ui.camera.toFinderAspectRatios
import io.gallero.sdk.ui.entity.workflow.WorkflowScannersFactory
import io.gallero.sdk.ui.entity.workflow.WorkflowStep
import io.gallero.sdk.ui.entity.workflow.WorkflowStepError
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode
import io.gallero.sdk.ui.view.workflow.camera.WorkflowAutoSnappingController
import io.gallero.sdk.ui.view.workflow.camera.WorkflowFrameHandler
import java.util.concurrent.atomic.AtomicBoolean

class WorkflowCameraView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs), IWorkflowCameraView {

    companion object {
        /**
         * Delay before the shutter click listener is set a second time after the camera opens; the
         * other two delays time the post-open setup and how long a hint stays visible.
         */
        private const val TAKE_PICTURE_BTN_DELAY_MILLIS = 1000L
        private const val CAMERA_OPENED_DELAY_MILLIS = 300L
        private const val HINT_DELAY_MS = 5_000L
    }

    private data class CameraMode(val detectionOn: Boolean)

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the view; it only
     * schedules hideHintRunnable, and showUserGuidance clears it of all pending work.
     */
    private val hintHandler = Handler()
    private val workflowFrameHandler: WorkflowFrameHandler
    private val autoSnappingController: WorkflowAutoSnappingController

    private var ignoreBadAspectRatio: Boolean = false

    /**
     * A non-null factory is passed on to the frame handler at once; assigning null has no effect.
     */
    var workflowScannersFactory: WorkflowScannersFactory? = null
        set(value) {
            value?.let { workflowFrameHandler.setWorkflowScannersFactory(it) }
        }

    internal var state = IWorkflowCameraView.State.DEFAULT
    internal var listener = IWorkflowCameraView.Listener.NULL
    /**
     * Set to true in onCameraOpened and to false in closeCamera; the delayed post-open setup and
     * updateFlashState check it, so nothing is applied to a camera that closed in the meantime.
     */
    internal val cameraOpened = AtomicBoolean(false)

    /**
     * An empty hint string means showUserGuidance reads the text from the matching theme
     * attribute; any other value is shown as it is.
     */
    var hintTooDark: String = ""
    var hintTooNoisy: String = ""
    var hintNothingDetected: String = ""
    var hintBadAspectRatio: String = ""
    var hintBadAngles: String = ""
    var hintOffCenter: String = ""
    var hintTooSmall: String = ""
    var hintDontMove: String = ""

    /**
     * Clearing previousDetectionResult as well as hiding the hint lets the same detection result
     * show a hint again on the next frame.
     */
    private val hideHintRunnable: () -> Unit = {
        cameraBinding.hint.visibility = GONE
        previousDetectionResult = null
    }

    private var previousDetectionResult: WorkflowFrameHandler.DetectedFrameData? = null

    private val workflowFrameResultHandler = object : WorkflowFrameHandler.ResultHandler {
        // Only a success that carries a step result is acted on; a Failure means the license check
        // failed and goes to the listener.
        override fun handle(result: FrameHandlerResult<WorkflowFrameHandler.DetectedFrameData, SdkLicenseError>): Boolean {
            when (result) {
                is FrameHandlerResult.Success -> {
                    val value = result.value
                    val workflowStepResult = value.workflowStepResult
                    if (workflowStepResult != null) {
                        if (workflowStepResult.step.wantsCapturedPage) {
                            // The comparison with false skips the hint when pictureProcessing has
                            // no value yet as well as while it is true; the listener still
                            // receives the result.
                            if (state.pictureProcessing.value == false) {
                                // The hint runnable is posted to the hint view, so
                                // showUserGuidance runs on the UI thread whatever thread delivered
                                // the frame result.
                                cameraBinding.hint.post(ShowHintRunnable(value))
                            }
                        }
                        listener.onNewDetectionResult(value)
                    }
                }
                is FrameHandlerResult.Failure -> listener.onLicenseInvalid()
            }

            return false
        }

        inner class ShowHintRunnable(private val detectedFrameData : WorkflowFrameHandler.DetectedFrameData) : Runnable {
            override fun run() {
                showUserGuidance(detectedFrameData)
            }
        }
    }

    internal val subscriptions = CompositeDisposable()

    lateinit var cameraBinding: GalleroSdkWorkflowCameraViewBinding
    lateinit var permissionBinding: GalleroSdkCameraViewPermissionPlaceholderBinding

    init {
        cameraBinding = GalleroSdkWorkflowCameraViewBinding.inflate(LayoutInflater.from(context), this, true)
        permissionBinding = cameraBinding.cameraPermissionView
        // The frame handler starts disabled and only begins detecting once switchToScan receives a
        // step; the finder overlay's handler is added before this view's own handler.
        workflowFrameHandler = WorkflowFrameHandler.attach(cameraBinding.galleroCameraView)
        workflowFrameHandler.setEnabled(false)
        workflowFrameHandler.addResultHandler(cameraBinding.finderOverlay.workflowResultHandler)
        workflowFrameHandler.addResultHandler(workflowFrameResultHandler)
        autoSnappingController = WorkflowAutoSnappingController.attach(cameraBinding.galleroCameraView, workflowFrameHandler)
        autoSnappingController.setEnabled(false)
        cameraBinding.cancelBtn.setOnClickListener { listener.onCancelClicked() }
        cameraBinding.flashBtn.setOnClickListener { listener.onFlashClicked() }
        // Disabling the shutter on click blocks a second capture; it is enabled again by
        // disablePreviousStep when the step is re-applied.
        cameraBinding.shutterBtn.setOnClickListener {
            cameraBinding.shutterBtn.isEnabled = false
            cameraBinding.galleroCameraView.takePicture(false)
        }
        permissionBinding.enableCameraBtn.setOnClickListener { listener.onActivateCameraPermission() }

        // hide flash button if there is no flashlight on the device:
        cameraBinding.flashBtn.visibility = if (!context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) View.INVISIBLE else View.VISIBLE
        initCameraView()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        closeCamera()
    }

    /**
     * CompositeDisposable.clear disposes the current subscriptions but keeps the container usable,
     * so a later updateState can subscribe again.
     */
    private fun closeCamera() {
        cameraOpened.set(false)
        cameraBinding.galleroCameraView.onPause()
        subscriptions.clear()
    }

    override fun setCameraPreviewMode(cameraPreviewMode: CameraPreviewMode) {
        cameraBinding.galleroCameraView.setPreviewMode(cameraPreviewMode)
    }

    override fun setIgnoreBadAspectRatio(value: Boolean) {
        ignoreBadAspectRatio = value
        autoSnappingController.setIgnoreBadAspectRatio(value)
    }

    /**
     * Modes other than PORTRAIT and LANDSCAPE leave the current orientation lock unchanged.
     */
    override fun setCameraOrientationMode(cameraOrientationMode: CameraOrientationMode) {
        when (cameraOrientationMode) {
            CameraOrientationMode.PORTRAIT -> cameraBinding.galleroCameraView.lockToPortrait(true)
            CameraOrientationMode.LANDSCAPE -> cameraBinding.galleroCameraView.lockToLandscape(true)
            else -> Unit
        }
    }

    override fun setCameraModule(cameraModule: CameraModule) {
        cameraBinding.galleroCameraView.setCameraModule(cameraModule)
    }

    private fun initCameraView() {
        cameraBinding.galleroCameraView.setPreviewMode(CameraPreviewMode.FILL_IN)

        cameraBinding.galleroCameraView.setCameraOpenCallback(object : CameraOpenCallback {
            override fun onCameraOpened() {
                cameraOpened.set(true)
                // Post-open setup runs 300 ms after the open callback and is skipped if
                // closeCamera ran in between; flash and shutter sound use the current stream
                // values, and the three subscriptions it adds are cleared again by closeCamera.
                cameraBinding.galleroCameraView.postDelayed({
                    if (!cameraOpened.get()) return@postDelayed
                    cameraBinding.galleroCameraView.continuousFocus()
                    cameraBinding.galleroCameraView.useFlash(state.flash.value)
                    cameraBinding.galleroCameraView.setShutterSound(state.shutterSoundEnabled.value)
                    listener.onCameraOpened()
                    subscriptions.add(state.pictureProcessing.subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread())
                            .subscribe { updatePictureProcessing(it) })
                    subscriptions.add(state.errorProcessing.subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread())
                            .subscribe { updateErrorProcessing(it) })
                    subscriptions.add(state.flash.subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread())
                            .subscribe { updateFlashState(it) })
                }, CAMERA_OPENED_DELAY_MILLIS)

                // After 1000 ms the shutter click listener is set again with the same behaviour as
                // the one set in init.
                cameraBinding.galleroCameraView.postDelayed({
                    cameraBinding.shutterBtn.setOnClickListener {
                        cameraBinding.shutterBtn.isEnabled = false
                        cameraBinding.galleroCameraView.takePicture(false)
                    }
                }, TAKE_PICTURE_BTN_DELAY_MILLIS)
            }
        })

        cameraBinding.galleroCameraView.addPictureCallback(object : PictureCallback() {
            override fun onPictureTaken(image: ByteArray, captureInfo: CaptureInfo) {
                this@WorkflowCameraView.onPictureTaken(image, captureInfo)
            }
        })
    }

    override fun setListener(listener: IWorkflowCameraView.Listener) {
        this.listener = listener
    }

    /**
     * Each call subscribes again to the streams of the new state; all of these subscriptions share
     * the composite that closeCamera clears.
     */
    override fun updateState(newState: IWorkflowCameraView.State) {
        state = newState
        subscribeViews()
    }

    private fun subscribeViews() {
        // Granting permission resumes the camera preview; in both cases the permission placeholder
        // is shown or hidden to match.
        subscriptions.add(state.cameraPermissionGranted.subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe { granted ->
                    if (granted) cameraBinding.galleroCameraView.onResume()
                    updateCameraPermissionView(granted)
                })

        subscriptions.add(state.cameraClosed.subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe { closeCamera() })

        // combineLatest emits only after all three streams have emitted at least once. While a
        // picture or an error is being processed it emits Unit, which the subscriber below drops;
        // for example, with step S active, pictureProcessing going true emits Unit, and going back
        // to false emits S again, so S is re-applied and detection resumes.
        val modeFlowable: Flowable<Any> = Flowable.combineLatest(
                state.currentStep,
                state.pictureProcessing, state.errorProcessing,
                Function3<Any, Boolean, Boolean, Any> { workflowStep, pictureProcessing, errorProcessing ->
                    // the step is only passed on while neither a picture nor an error is being processed
                    if (pictureProcessing || errorProcessing) Unit else workflowStep
                })

        subscriptions.add(
                modeFlowable.subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe { (it as? WorkflowStep)?.let(::updateWorkflowStep) }
        )

        subscriptions.add(
                state.workflowStepError.subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe { showWorkflowStepError(it) }
        )
    }

    /**
     * A dialog closed with OK or by cancelling reports onErrorDialogClosed to the listener; a
     * toast reports nothing, and any other show mode displays nothing.
     */
    private fun showWorkflowStepError(workflowStepError: WorkflowStepError) {
        when (workflowStepError.showMode) {
            WorkflowStepError.ShowMode.DIALOG -> {
                AlertDialog.Builder(context, io.gallero.sdk.R.style.Theme_AppCompat_Light_Dialog_Alert)
                        .setMessage(workflowStepError.localizedDescription)
                        .setNegativeButton(android.R.string.ok, DialogInterface.OnClickListener { dialog, _ -> dialog.cancel() })
                        .setOnCancelListener { listener.onErrorDialogClosed() }
                        .create()
                        .show()
            }
            WorkflowStepError.ShowMode.TOAST -> {
                Toast.makeText(context, workflowStepError.localizedDescription, Toast.LENGTH_SHORT).show()
            }
            else -> {
                /* nop */
            }
        }
    }

    /**
     * Resetting first means every step, or a re-emitted one, starts from the same cleared controls
     * and disabled detection.
     */
    private fun updateWorkflowStep(workflowStep: WorkflowStep) {
        disablePreviousStep()
        switchToScan(workflowStep)
    }

    /**
     * Restores the shutter and flash controls that a capture or an error disabled, stops detection
     * and auto-snapping, and removes the polygon handler and both overlays before the next step is
     * applied.
     */
    private fun disablePreviousStep() {
        cameraBinding.flashBtn.isEnabled = true
        cameraBinding.shutterBtn.isEnabled = true
        cameraBinding.shutterBtn.visibility = VISIBLE
        workflowFrameHandler.setEnabled(false)
        workflowFrameHandler.removeResultHandler(cameraBinding.polygonView.workflowResultHandler)
        autoSnappingController.setEnabled(false)
        cameraBinding.finderOverlay.visibility = GONE
        cameraBinding.finderOverlay.setRequiredAspectRatios(emptyList())
        cameraBinding.polygonView.visibility = GONE
    }

    private fun switchToScan(workflowStep: WorkflowStep) {
        // A step without required aspect ratios shows the detected polygon; otherwise the finder
        // overlay shows the required ratios and the polygon stays hidden.
        if (workflowStep.requiredAspectRatios.isEmpty()) {
            cameraBinding.polygonView.visibility = VISIBLE
            workflowFrameHandler.addResultHandler(cameraBinding.polygonView.workflowResultHandler)
        } else {
            cameraBinding.finderOverlay.setRequiredAspectRatios(workflowStep.requiredAspectRatios.toFinderAspectRatios())
            cameraBinding.finderOverlay.visibility = View.VISIBLE
        }
        workflowFrameHandler.setWorkflowStep(workflowStep)
        workflowFrameHandler.setEnabled(true)
        // Auto-snapping is enabled only for steps that want a captured page; other steps only
        // detect.
        if (workflowStep.wantsCapturedPage) {
            autoSnappingController.setEnabled(true)
        }

        cameraBinding.finderTitle.visibility = if (workflowStep.title.isEmpty()) GONE else VISIBLE
        cameraBinding.finderTitle.text = workflowStep.title
        cameraBinding.finderMessage.visibility = if (workflowStep.message.isEmpty()) GONE else VISIBLE
        cameraBinding.finderMessage.text = workflowStep.message
    }

    private fun updateCameraPermissionView(cameraPermissionGranted: Boolean) {
        permissionBinding.cameraPermissionView.visibility = if (cameraPermissionGranted) GONE else VISIBLE
    }

    /**
     * The false branch restarts the preview but does not enable detection again; that happens when
     * the step stream emits the current step again after processing ends.
     */
    internal fun updatePictureProcessing(pictureProcessing: Boolean) {
        cameraBinding.progressView.visibility = if (pictureProcessing) VISIBLE else GONE
        if (pictureProcessing) {
            cameraBinding.flashBtn.isEnabled = false
            cameraBinding.shutterBtn.isEnabled = false
            workflowFrameHandler.setEnabled(false)
            autoSnappingController.setEnabled(false)
            cameraBinding.polygonView.visibility = GONE
            cameraBinding.shutterBtn.visibility = GONE
            cameraBinding.hint.visibility = GONE
            // The preview is stopped while a captured picture is processed, and a progress
            // animation runs over it.
            cameraBinding.galleroCameraView.stopPreview()
            cameraBinding.fadeAnimationView.startProgressAnimation()
        } else {
            cameraBinding.galleroCameraView.useFlash(state.flash.value)
            cameraBinding.galleroCameraView.continuousFocus()
            cameraBinding.galleroCameraView.startPreview()
            cameraBinding.fadeAnimationView.stopProgressAnimation()
        }
    }

    /**
     * Only the true case acts; on false the controls and detection come back when the step stream
     * re-applies the current step.
     */
    internal fun updateErrorProcessing(errorProcessing: Boolean) {
        if (errorProcessing) {
            cameraBinding.flashBtn.isEnabled = false
            cameraBinding.shutterBtn.isEnabled = false
            workflowFrameHandler.setEnabled(false)
            autoSnappingController.setEnabled(false)
            cameraBinding.polygonView.visibility = GONE
            cameraBinding.hint.visibility = GONE
        }
    }

    internal fun updateFlashState(flash: Boolean) {
        // Before the camera has opened the flash is not touched here; the delayed post-open setup
        // applies state.flash.value instead.
        if (cameraOpened.get()) {
            cameraBinding.flashBtn.isChecked = flash
            cameraBinding.galleroCameraView.useFlash(flash)
        }
    }

    internal fun showUserGuidance(result: WorkflowFrameHandler.DetectedFrameData) {
        // A result equal to the one on screen returns early and does not restart the hide timer.
        // For example, if the same result arrives on every frame, the hint hides 5000 ms after it
        // first appeared, previousDetectionResult is cleared, and the next equal result shows it
        // again.
        if (previousDetectionResult == result) {
            return
        }
        // Removes every pending callback, so a different result cancels the hide of the previous
        // hint before a new timer is set.
        hintHandler.removeCallbacksAndMessages(null)
        when (result.detectionResult) {
            DetectionResult.OK_BUT_TOO_SMALL -> {
                if (hintTooSmall == "") {
                    // The theme attribute gives the string resource id of the default hint; the
                    // TypedArray is recycled in finally even if setText throws.
                    context.obtainStyledAttributes(intArrayOf(io.gallero.sdk.R.attr.too_small_hint)).run {
                        try {
                            cameraBinding.hint.setText(getResourceId(0, 0))
                        } finally {
                            recycle()
                        }
                    }
                } else {
                    cameraBinding.hint.setText(hintTooSmall)
                }
            }
            DetectionResult.OK_BUT_BAD_ANGLES -> {
                if (hintBadAngles == "") {
                    context.obtainStyledAttributes(intArrayOf(io.gallero.sdk.R.attr.bad_angles_hint)).run {
                        try {
                            cameraBinding.hint.setText(getResourceId(0, 0))
                        } finally {
                            recycle()
                        }
                    }
                } else {
                    cameraBinding.hint.setText(hintBadAngles)
                }
            }
            DetectionResult.OK_OFF_CENTER -> {
                if (hintOffCenter == "") {
                    context.obtainStyledAttributes(intArrayOf(io.gallero.sdk.R.attr.off_center_hint)).run {
                        try {
                            cameraBinding.hint.setText(getResourceId(0, 0))
                        } finally {
                            recycle()
                        }
                    }
                } else {
                    cameraBinding.hint.setText(hintOffCenter)
                }
            }
            DetectionResult.OK_BUT_BAD_ASPECT_RATIO -> {
                // When bad aspect ratios are ignored, this result shows the same don't-move hint
                // as OK.
                if (ignoreBadAspectRatio) {
                    if (hintDontMove == "") {
                        context.obtainStyledAttributes(intArrayOf(io.gallero.sdk.R.attr.dont_move_hint)).run {
                            try {
                                cameraBinding.hint.setText(getResourceId(0, 0))
                            } finally {
                                recycle()
                            }
                        }
                    } else {
                        cameraBinding.hint.setText(hintDontMove)
                    }
                } else {
                    if (hintBadAspectRatio == "") {
                        context.obtainStyledAttributes(intArrayOf(io.gallero.sdk.R.attr.bad_aspect_ratio_hint)).run {
                            try {
                                cameraBinding.hint.setText(getResourceId(0, 0))
                            } finally {
                                recycle()
                            }
                        }
                    } else {
                        cameraBinding.hint.setText(hintBadAspectRatio)
                    }
                }
            }
            DetectionResult.OK -> {
                if (hintDontMove == "") {
                    context.obtainStyledAttributes(intArrayOf(io.gallero.sdk.R.attr.dont_move_hint)).run {
                        try {
                            cameraBinding.hint.setText(getResourceId(0, 0))
                        } finally {
                            recycle()
                        }
                    }
                } else {
                    cameraBinding.hint.setText(hintDontMove)
                }
            }
            DetectionResult.ERROR_NOTHING_DETECTED -> {
                if (hintNothingDetected == "") {
                    context.obtainStyledAttributes(intArrayOf(io.gallero.sdk.R.attr.nothing_detected_hint)).run {
                        try {
                            cameraBinding.hint.setText(getResourceId(0, 0))
                        } finally {
                            recycle()
                        }
                    }
                } else {
                    cameraBinding.hint.setText(hintNothingDetected)
                }
            }
            DetectionResult.ERROR_TOO_NOISY -> {
                if (hintTooNoisy == "") {
                    context.obtainStyledAttributes(intArrayOf(io.gallero.sdk.R.attr.too_noisy_hint)).run {
                        try {
                            cameraBinding.hint.setText(getResourceId(0, 0))
                        } finally {
                            recycle()
                        }
                    }
                } else {
                    cameraBinding.hint.setText(hintTooNoisy)
                }
            }
            DetectionResult.ERROR_TOO_DARK -> {
                if (hintTooDark == "") {
                    context.obtainStyledAttributes(intArrayOf(io.gallero.sdk.R.attr.too_dark_hint)).run {
                        try {
                            cameraBinding.hint.setText(getResourceId(0, 0))
                        } finally {
                            recycle()
                        }
                    }
                } else {
                    cameraBinding.hint.setText(hintTooDark)
                }
            }
            else -> {
                // Unknown results hide the hint and clear previousDetectionResult; the hide
                // timer is already cancelled.
                cameraBinding.hint.visibility = GONE
                previousDetectionResult = null
                return
            }
        }
        // Every handled result makes the hint visible for 5000 ms and records the result for the
        // equality check above.
        cameraBinding.hint.visibility = VISIBLE
        hintHandler.postDelayed(hideHintRunnable, HINT_DELAY_MS)
        previousDetectionResult = result
    }

    /**
     * Passed straight to the auto-snapping controller.
     */
    fun setAutosnappingSensitivity(value: Float) {
        autoSnappingController.setSensitivity(value)
    }

    /**
     * The flash is switched off and detection and auto-snapping are stopped before the image and
     * capture info go to the listener, so no further frames trigger another snap while the page is
     * handled.
     */
    private fun onPictureTaken(image: ByteArray, captureInfo: CaptureInfo) {
        cameraBinding.galleroCameraView.useFlash(false)
        workflowFrameHandler.setEnabled(false)
        autoSnappingController.setEnabled(false)
        listener.pageSnapped(image, captureInfo)
    }
}
