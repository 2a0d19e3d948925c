/*
 * Runs the multiple objects camera. On each resume it checks the camera permission, and it turns
 * each snapped image into pages by running detection on the background scheduler and collecting
 * the result on the UI scheduler. Every value the view shows lives in one State whose processors
 * the view observes. Pages build up across snaps and reach the navigator as a copy when the scan
 * is saved.
 */
package io.gallero.sdk.ui.view.multiple_objects

import io.gallero.sdk.camera.CaptureInfo
import io.gallero.sdk.persistence.Page
import io.gallero.sdk.ui.di.BackgroundTaskScheduler
import io.gallero.sdk.ui.di.UiScheduler
import io.gallero.sdk.ui.utils.CrossViewStatePresenter
import io.gallero.sdk.ui.utils.events.Signal
import io.gallero.sdk.ui.utils.navigator.Navigator
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase
import io.gallero.sdk.ui.view.interactor.DetectSaveMultipleObjectsUseCase
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable

/**
 * Drives the multiple objects camera: each snap adds the objects found as pages; the scan ends
 * with the pages (after one snap, or in batch mode on save or at the maximum), on cancel, or when
 * the detector may not run for want of a licence.
 */
class MultipleObjectsDetectorPresenter(
    private var checkCameraPermissionUseCase: CheckCameraPermissionUseCase,
    private val detectSaveMultipleObjectsUseCase: DetectSaveMultipleObjectsUseCase,
    private val navigator: Navigator,
    @BackgroundTaskScheduler private val backgroundTaskScheduler: Scheduler,
    @UiScheduler private val uiScheduler: Scheduler
) : CrossViewStatePresenter<IMultipleObjectsDetectorView.State, IMultipleObjectsDetectorView>(), IMultipleObjectsDetectorView.Listener {

    /**
     * Holds the permission check; pause clears it, which disposes a check still in flight.
     */
    private val subscriptions = CompositeDisposable()
    /**
     * Holds snap processing; pause does not clear it, so a detection begun before pause still adds
     * its pages.
     */
    private val detections = CompositeDisposable()
    private val currentState = IMultipleObjectsDetectorView.State()
    private val pages = mutableListOf<Page>()
    private var maxScannedObjects = 0

    init {
        // The state object is pushed once; later changes reach the view through its processors,
        // not through new states.
        updateState(currentState)
    }

    fun setCheckCameraPermissionUseCase(useCase: CheckCameraPermissionUseCase) {
        checkCameraPermissionUseCase = useCase
    }

    fun setFlashEnabled(enabled: Boolean) = currentState.flash.onNext(enabled)

    fun setBatchEnabled(enabled: Boolean) = currentState.batch.onNext(enabled)

    fun setShutterSoundEnabled(enabled: Boolean) = currentState.shutterSoundEnabled.onNext(enabled)

    /** 0 means no limit. */
    fun setMaxScannedObjects(maxScannedObjects: Int) {
        this.maxScannedObjects = maxScannedObjects
    }

    override fun resume(view: IMultipleObjectsDetectorView) {
        view.setListener(this)
        super.resume(view)
        // The check runs off the UI thread; a denial asks the navigator for the permission request
        // instead of opening the camera.
        subscriptions.add(checkCameraPermissionUseCase.checkCameraPermission()
            .subscribeOn(backgroundTaskScheduler)
            .observeOn(uiScheduler)
            .subscribe { granted ->
                if (granted) cameraPermissionGranted() else navigator.navigate(NAVIGATE_REQUEST_CAMERA_PERMISSION)
            })
    }

    override fun pause() {
        subscriptions.clear()
        // Signals the view to close the camera whenever the screen pauses.
        currentState.cameraClosed.onNext(Signal.signal())
        super.pause()
    }

    fun cameraPermissionGranted() = currentState.cameraPermissionGranted.onNext(true)

    fun cameraPermissionDenied() = currentState.cameraPermissionGranted.onNext(false)

    override fun onCancelClicked() = navigator.navigate(NAVIGATE_CANCEL_SNAPPING)

    /**
     * Passes a copy, so pages added by later snaps don't change the list already sent.
     */
    override fun onSaveClicked() = navigator.navigate(pages.toList())

    /**
     * A batch processor with no value counts as off, so the first click turns batch mode on.
     */
    override fun onBatchModeClicked() = currentState.batch.onNext(currentState.batch.value != true)

    override fun onFlashClicked() = currentState.flash.onNext(currentState.flash.value != true)

    override fun onActivateCameraPermission() = navigator.navigate(NAVIGATE_CAMERA_PERMISSION_SETTINGS)

    override fun onCameraOpened() {}

    override fun imageSnapped(image: ByteArray, captureInfo: CaptureInfo) {
        // Raises the processing flag; both the success and the error path lower it again, and an
        // error leaves pages and the count unchanged.
        currentState.pictureProcessing.onNext(true)
        // A list, as a Single can't carry null: none when the detector may not run.
        detections.add(Single.fromCallable { listOfNotNull(detectSaveMultipleObjectsUseCase.detectAndSave(image, captureInfo)) }
            .subscribeOn(backgroundTaskScheduler)
            .observeOn(uiScheduler)
            .subscribe({ found ->
                currentState.pictureProcessing.onNext(false)
                // An empty list means the use case returned null, which ends the scan as
                // licence-invalid without touching pages.
                if (found.isEmpty()) return@subscribe navigator.navigate(NAVIGATE_CANCEL_LICENSE_INVALID)
                pages.addAll(found.first())
                currentState.snappedObjectsCount.onNext(pages.size)
                // Example: batch on and max 3. Snaps that find 2 and then 2 objects give sizes 2
                // and 4, and the second snap saves all 4, as pages is not trimmed. With batch off,
                // any snap saves at once; a max of 0 or below never triggers.
                if (currentState.batch.value != true || (maxScannedObjects > 0 && pages.size >= maxScannedObjects)) onSaveClicked()
            }, { currentState.pictureProcessing.onNext(false) }))
    }

    companion object {
        const val NAVIGATE_CANCEL_SNAPPING = "MULTIPLE_DETECTOR_NAVIGATE_CANCEL_SNAPPING"
        const val NAVIGATE_CANCEL_LICENSE_INVALID = "MULTIPLE_DETECTOR_NAVIGATE_CANCEL_LICENSE_INVALID"
        const val NAVIGATE_CAMERA_PERMISSION_SETTINGS = "MULTIPLE_DETECTOR_NAVIGATE_CAMERA_PERMISSION_SETTINGS"
        const val NAVIGATE_REQUEST_CAMERA_PERMISSION = "MULTIPLE_DETECTOR_NAVIGATE_REQUEST_CAMERA_PERMISSION"
    }
}
