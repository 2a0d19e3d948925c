/*
 * Steps run strictly in order: the size of results is the index of the step now running, so each
 * completed step moves the workflow one step on. Frame detections complete steps that take no
 * picture. pageSnapped does scanning, saving, filtering and finalizing on the background
 * scheduler, then completes a picture step on the UI scheduler. Every change is pushed into the
 * single State object that init hands to updateState. setWorkflow must come first, or no step
 * exists for a snap or detection to complete.
 */
package io.gallero.sdk.ui.view.workflow

import android.content.Context
import android.graphics.BitmapFactory
import io.gallero.sdk.R
import io.gallero.sdk.camera.CaptureInfo
import io.gallero.sdk.persistence.PageStorageProcessor
import io.gallero.sdk.process.ImageFilterType
import io.gallero.sdk.ui.di.BackgroundTaskScheduler
import io.gallero.sdk.ui.di.UiScheduler
import io.gallero.sdk.ui.entity.workflow.Workflow
import io.gallero.sdk.ui.entity.workflow.WorkflowScannersFactory
import io.gallero.sdk.ui.entity.workflow.WorkflowStepError
import io.gallero.sdk.ui.entity.workflow.WorkflowStepResult
import io.gallero.sdk.ui.utils.CrossViewStatePresenter
import io.gallero.sdk.ui.utils.events.Signal
import io.gallero.sdk.ui.utils.navigator.Navigator
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase
import io.gallero.sdk.ui.view.interactor.FilterDocumentPageUseCase
import io.gallero.sdk.ui.view.interactor.FinalizePagesUseCase
import io.gallero.sdk.ui.view.interactor.RemoveDraftPageUseCase
import io.gallero.sdk.ui.view.interactor.SaveTakenPictureUseCase
import io.gallero.sdk.ui.view.workflow.camera.WorkflowFrameHandler
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable

/**
 * Leads through the steps of a workflow: a step that takes a picture ends with the snapped page
 * (and what the step's scanner reads on it), any other step once its scanner reads a frame. The
 * results of all steps, cancel or a licence failure go out through the navigator.
 */
class WorkflowCameraPresenter(
    private val context: Context,
    private var checkCameraPermissionUseCase: CheckCameraPermissionUseCase,
    private val saveTakenPictureUseCase: SaveTakenPictureUseCase,
    private val filterDocumentPageUseCase: FilterDocumentPageUseCase,
    private val removeDraftPageUseCase: RemoveDraftPageUseCase,
    private val finalizePagesUseCase: FinalizePagesUseCase,
    private val workflowScannersFactory: WorkflowScannersFactory,
    private val navigator: Navigator,
    @BackgroundTaskScheduler private val backgroundTaskScheduler: Scheduler,
    @UiScheduler private val uiScheduler: Scheduler
) : CrossViewStatePresenter<IWorkflowCameraView.State, IWorkflowCameraView>(), IWorkflowCameraView.Listener {

    /**
     * pause clears these, so the permission check started by a resume lasts only until the next
     * pause.
     */
    private val subscriptions = CompositeDisposable()
    /**
     * Kept apart from subscriptions: pause clears only those, so picture processing that is under
     * way keeps running across a pause.
     */
    private val pictureSubscriptions = CompositeDisposable()
    private val currentState = IWorkflowCameraView.State()
    /**
     * One entry per finished step, in step order; its size is the index of the step that runs
     * next.
     */
    private val results = mutableListOf<WorkflowStepResult>()
    /**
     * Empty until setWorkflow, so getOrNull finds no step and a snap is ignored.
     */
    private var workflow = Workflow(emptyList())

    /**
     * When true, cancel deletes the draft pages captured by the steps finished so far.
     */
    var cleanupOnCancel = false
    /**
     * Reads false while the subject holds no value yet.
     */
    var shutterSoundEnabled: Boolean
        get() = currentState.shutterSoundEnabled.value == true
        set(value) = currentState.shutterSoundEnabled.onNext(value)
    /**
     * Passed to savePicture for every snapped page.
     */
    var imageScale = 1f
    /**
     * Passed to finalizePages as it is, null included.
     */
    var documentImageSizeLimit: PageStorageProcessor.Configuration.Size? = null

    init {
        // Passed once; later updates reach it through the subjects of this same State object.
        updateState(currentState)
    }

    /**
     * Clears earlier results, so the workflow restarts at its first step. An empty workflow
     * publishes Unit, the same value that is published after the last step.
     */
    fun setWorkflow(workflow: Workflow) {
        this.workflow = workflow
        results.clear()
        currentState.currentStep.onNext(workflow.steps.firstOrNull() ?: Unit)
    }

    fun setCheckCameraPermissionUseCase(useCase: CheckCameraPermissionUseCase) {
        checkCameraPermissionUseCase = useCase
    }

    fun setFlashEnabled(enabled: Boolean) = currentState.flash.onNext(enabled)

    /**
     * The listener is set before the base resume, so events raised during resume already reach
     * this presenter.
     */
    override fun resume(view: IWorkflowCameraView) {
        view.setListener(this)
        super.resume(view)
        // An error raised while paused had no view to show its dialog; let the step run again.
        if (currentState.errorProcessing.value == true) currentState.errorProcessing.onNext(false)
        // Checked on the background scheduler and answered on the UI scheduler. A denial asks the
        // navigator for a permission request instead of publishing false.
        subscriptions.add(checkCameraPermissionUseCase.checkCameraPermission()
            .subscribeOn(backgroundTaskScheduler)
            .observeOn(uiScheduler)
            .subscribe { granted ->
                if (granted) cameraPermissionGranted() else navigator.navigate(NAVIGATE_REQUEST_CAMERA_PERMISSION)
            })
    }

    /**
     * Drops a pending permission check and signals the camera to close before the base class
     * pauses.
     */
    override fun pause() {
        subscriptions.clear()
        currentState.cameraClosed.onNext(Signal.signal())
        super.pause()
    }

    fun cameraPermissionGranted() = currentState.cameraPermissionGranted.onNext(true)

    fun cameraPermissionDenied() = currentState.cameraPermissionGranted.onNext(false)

    /**
     * Only captured pages of finished steps are removed, and mapNotNull skips steps without a
     * page. Results are cleared either way, so a later snap starts again at step 0.
     */
    override fun onCancelClicked() {
        if (cleanupOnCancel) removeDraftPageUseCase.removePages(results.mapNotNull { it.capturedPage })
        results.clear()
        navigator.navigate(NAVIGATE_CANCEL_SNAPPING)
    }

    /**
     * A missing value counts as off, so the first click turns the flash on.
     */
    override fun onFlashClicked() = currentState.flash.onNext(currentState.flash.value != true)

    override fun onActivateCameraPermission() = navigator.navigate(NAVIGATE_CAMERA_PERMISSION_SETTINGS)

    override fun onCameraOpened() {}

    override fun onLicenseInvalid() = navigator.navigate(NAVIGATE_CANCEL_LICENSE_INVALID)

    override fun onErrorDialogClosed() = currentState.errorProcessing.onNext(false)

    /**
     * Frames without a step result are ignored.
     */
    override fun onNewDetectionResult(result: WorkflowFrameHandler.DetectedFrameData) {
        val stepResult = result.workflowStepResult ?: return
        // Completes only steps that take no picture, only when the scanner read something, and
        // only for the step currently published. A late frame for a step that is already done no
        // longer equals the current step and is dropped, so it can't complete the next one.
        if (!stepResult.step.wantsCapturedPage && stepResult.scanResult != null && stepResult.step == currentState.currentStep.value) {
            completeStep(stepResult)
        }
    }

    override fun pageSnapped(image: ByteArray, captureInfo: CaptureInfo) {
        // The step at index results.size. Once every step is done, getOrNull gives null and the
        // snap is ignored.
        val step = workflow.steps.getOrNull(results.size) ?: return
        currentState.pictureProcessing.onNext(true)
        // All work runs inside one callable on the background scheduler. An exception anywhere in
        // it lands in the error branch.
        pictureSubscriptions.add(Single.fromCallable {
            val scanner = workflowScannersFactory.createScanner(step)
            // The scanner reads the decoded original bytes, whatever imageScale is. A step without
            // a scanner gets a null result and still completes.
            val scanResult = scanner?.scan(BitmapFactory.decodeByteArray(image, 0, image.size))
            val page = filterDocumentPageUseCase.filterDocumentPage(
                saveTakenPictureUseCase.savePicture(image, captureInfo, imageScale), ImageFilterType.NONE)
            // A list, as a Single can't carry null: no result when the step's scanner reads nothing.
            if (scanner != null && scanResult == null) {
                // A scanner that reads nothing leaves no page behind: the draft is deleted before
                // the failure is reported.
                removeDraftPageUseCase.removePages(listOf(page))
                listOf(null)
            } else listOf(WorkflowStepResult(step, finalizePagesUseCase.finalizePages(listOf(page), documentImageSizeLimit).first(), scanResult))
        }
            .subscribeOn(backgroundTaskScheduler)
            .observeOn(uiScheduler)
            .subscribe({ (stepResult) ->
                if (stepResult == null) {
                    // The step stays current. errorProcessing stays true until onErrorDialogClosed
                    // or the next resume clears it.
                    currentState.errorProcessing.onNext(true)
                    currentState.workflowStepError.onNext(WorkflowStepError(
                        context.getString(R.string.gallero_sdk_workflow_step_failed), WorkflowStepError.ShowMode.DIALOG))
                }
                currentState.pictureProcessing.onNext(false)
                // Processing is switched off before completeStep, so the next step starts with
                // processing off.
                stepResult?.let { completeStep(it) }
            }, {
                // Reports the same failure as an empty read, but deletes no page; the step stays
                // current.
                currentState.errorProcessing.onNext(true)
                currentState.workflowStepError.onNext(WorkflowStepError(
                    context.getString(R.string.gallero_sdk_workflow_step_failed), WorkflowStepError.ShowMode.DIALOG))
                currentState.pictureProcessing.onNext(false)
            }))
    }

    /**
     * Example with steps [A, B]: completing A raises results.size to 1, so B is published.
     * Completing B finds no step at index 2, so Unit is published and all results go to the
     * navigator. A beep is requested for each step.
     */
    private fun completeStep(stepResult: WorkflowStepResult) {
        results.add(stepResult)
        navigator.navigate(NAVIGATE_PLAY_BEEP)
        val next = workflow.steps.getOrNull(results.size)
        currentState.currentStep.onNext(next ?: Unit)
        // toList sends a copy, so a later clear of results doesn't change what was sent.
        if (next == null) navigator.navigate(results.toList())
    }

    /**
     * Keys passed to navigator.navigate for every outcome other than the finished results.
     */
    companion object {
        const val NAVIGATE_CANCEL_SNAPPING = "NAVIGATE_CANCEL_SNAPPING"
        const val NAVIGATE_CANCEL_LICENSE_INVALID = "NAVIGATE_CANCEL_LICENSE_INVALID"
        const val NAVIGATE_PLAY_BEEP = "NAVIGATE_PLAY_BEEP"
        const val NAVIGATE_CAMERA_PERMISSION_SETTINGS = "NAVIGATE_CAMERA_PERMISSION_SETTINGS"
        const val NAVIGATE_REQUEST_CAMERA_PERMISSION = "NAVIGATE_REQUEST_CAMERA_PERMISSION"
    }
}
