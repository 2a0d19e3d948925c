/*
 * Holds the list of snapped pages and one ICameraView.State whose processors carry every change to
 * the view. Setter calls fill fields before scanning, and resume registers this presenter as the
 * view's listener and checks the permission. Snapped images are saved with the image scale and
 * filtered on the background scheduler, then added to the list on the UI scheduler. Saving
 * finalizes the pages and hands the result to the navigator, while cancelling deletes the drafts
 * before navigating away.
 */
package io.gallero.sdk.ui.view.camera

import io.gallero.sdk.camera.CaptureInfo
import io.gallero.sdk.persistence.Page
import io.gallero.sdk.persistence.PageStorageProcessor
import io.gallero.sdk.process.ImageFilterType
import io.gallero.sdk.ui.di.BackgroundTaskScheduler
import io.gallero.sdk.ui.di.UiScheduler
import io.gallero.sdk.ui.utils.CrossViewStatePresenter
import io.gallero.sdk.ui.utils.events.Signal
import io.gallero.sdk.ui.utils.navigator.Navigator
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase
import io.gallero.sdk.ui.view.interactor.FilterDocumentPageUseCase
import io.gallero.sdk.ui.view.interactor.FinalizePagesUseCase
import io.gallero.sdk.ui.view.interactor.RemoveDraftPageUseCase
import io.gallero.sdk.ui.view.interactor.SaveTakenPictureUseCase
import io.reactivex.Completable
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.processors.BehaviorProcessor

/**
 * Drives the document scanner: camera permission, toggles, snapped pages and the way out (list of
 * pages, cancel or licence failure) through the navigator.
 */
class CameraPresenter(
    private var checkCameraPermissionUseCase: CheckCameraPermissionUseCase,
    private val saveTakenPictureUseCase: SaveTakenPictureUseCase,
    private val filterDocumentPageUseCase: FilterDocumentPageUseCase,
    private val removeDraftPageUseCase: RemoveDraftPageUseCase,
    private val finalizePagesUseCase: FinalizePagesUseCase,
    private val navigator: Navigator,
    @BackgroundTaskScheduler private val backgroundTaskScheduler: Scheduler,
    @UiScheduler private val uiScheduler: Scheduler
) : CrossViewStatePresenter<ICameraView.State, ICameraView>(), ICameraView.Listener {

    private val subscriptions = CompositeDisposable()
    /**
     * Pages snapped but not yet finalized, emptied after a successful save or on cancel.
     */
    private val pages = mutableListOf<Page>()
    private val currentState = ICameraView.State()
    /**
     * 0 disables the page limit, since the count checked after an add is at least 1.
     */
    private var maxNumberOfPages = 0
    private var imageFilterType = ImageFilterType.NONE
    /**
     * Passed to savePicture for every snapped page, and 1 by default.
     */
    private var imageScale = 1f
    /**
     * Stays null until set and is handed to finalizePages as it is.
     */
    private var documentImageSizeLimit: PageStorageProcessor.Configuration.Size? = null

    /**
     * Pushes the one State object so each resumed view gets it. This class never calls updateState
     * again, so every later change goes through its processors.
     */
    init {
        updateState(currentState)
    }

    /**
     * Takes effect at the next resume, where the check runs.
     */
    fun setCheckCameraPermissionUseCase(useCase: CheckCameraPermissionUseCase) {
        checkCameraPermissionUseCase = useCase
    }

    fun setAutoSnappingEnabled(enabled: Boolean) = currentState.autoSnapping.onNext(enabled)

    fun setFlashEnabled(enabled: Boolean) = currentState.flash.onNext(enabled)

    fun setMultiPageEnabled(enabled: Boolean) = currentState.multiPage.onNext(enabled)

    fun setShutterSoundEnabled(enabled: Boolean) = currentState.shutterSoundEnabled.onNext(enabled)

    /** In multi-page mode the scan ends by itself once this many pages are snapped; 0 means no limit. */
    fun setMaxNumberOfPages(maxNumberOfPages: Int) {
        this.maxNumberOfPages = maxNumberOfPages
    }

    fun setImageFilterType(imageFilterType: ImageFilterType) {
        this.imageFilterType = imageFilterType
    }

    fun setImageScale(imageScale: Float) {
        this.imageScale = imageScale
    }

    fun setDocumentImageSizeLimit(documentImageSizeLimit: PageStorageProcessor.Configuration.Size) {
        this.documentImageSizeLimit = documentImageSizeLimit
    }

    /**
     * The listener is set before the state is pushed, so a view reacting to the state can already
     * call back.
     */
    override fun resume(view: ICameraView) {
        view.setListener(this)
        super.resume(view)
        // The check runs on the background scheduler and its answer is handled on the UI
        // scheduler.
        subscriptions.add(checkCameraPermissionUseCase.checkCameraPermission()
            .subscribeOn(backgroundTaskScheduler)
            .observeOn(uiScheduler)
            .subscribe { granted ->
                if (granted) cameraPermissionGranted() else navigator.navigate(NAVIGATE_REQUEST_CAMERA_PERMISSION)
            })
    }

    override fun pause() {
        // Clearing disposes any save or filter still running, so pictureProcessing is reset here
        // or it could stay true.
        subscriptions.clear()
        currentState.pictureProcessing.onNext(false)
        currentState.cameraClosed.onNext(Signal.signal())
        super.pause()
    }

    fun cameraPermissionGranted() = currentState.cameraPermissionGranted.onNext(true)

    fun cameraPermissionDenied() = currentState.cameraPermissionGranted.onNext(false)

    /**
     * Copies the drafts and empties the list before the removal runs, and navigates away whether
     * the removal succeeds or fails.
     */
    override fun onCancelClicked() {
        val drafts = pages.toList()
        pages.clear()
        subscriptions.add(Completable.fromAction { removeDraftPageUseCase.removePages(drafts) }
            .subscribeOn(backgroundTaskScheduler)
            .observeOn(uiScheduler)
            .subscribe({ navigator.navigate(NAVIGATE_CANCEL_SNAPPING) }, { navigator.navigate(NAVIGATE_CANCEL_SNAPPING) }))
    }

    /**
     * Finalizes a snapshot of the pages, and the finalizer's result itself is the navigation
     * event. The list is emptied only on success, while a failure keeps the pages and just ends
     * the processing state.
     */
    override fun onSavePagesClicked() {
        val snapped = pages.toList()
        currentState.pictureProcessing.onNext(true)
        subscriptions.add(Single.fromCallable { finalizePagesUseCase.finalizePages(snapped, documentImageSizeLimit) }
            .subscribeOn(backgroundTaskScheduler)
            .observeOn(uiScheduler)
            .subscribe({ finished ->
                pages.clear()
                currentState.pictureProcessing.onNext(false)
                navigator.navigate(finished)
            }, { currentState.pictureProcessing.onNext(false) }))
    }

    override fun onAutoSnappingClicked() = toggle(currentState.autoSnapping)

    override fun onMultiPageClicked() = toggle(currentState.multiPage)

    override fun onFlashClicked() = toggle(currentState.flash)

    /**
     * A null value counts as off, so the toggle then turns the flag on.
     */
    private fun toggle(flag: BehaviorProcessor<Boolean>) = flag.onNext(flag.value != true)

    override fun onActivateCameraPermission() = navigator.navigate(NAVIGATE_CAMERA_PERMISSION_SETTINGS)

    override fun onCameraOpened() {}

    override fun onLicenseInvalid() = navigator.navigate(NAVIGATE_CANCEL_LICENSE_INVALID)

    /** A single-page scan, or a multi-page scan that reached its page limit, ends with the snapped pages. */
    override fun pageSnapped(image: ByteArray, captureInfo: CaptureInfo) {
        currentState.pictureProcessing.onNext(true)
        // Saving with imageScale and then filtering with imageFilterType both run on the
        // background scheduler, and the page joins the list on the UI scheduler.
        subscriptions.add(Single.fromCallable {
            filterDocumentPageUseCase.filterDocumentPage(
                saveTakenPictureUseCase.savePicture(image, captureInfo, imageScale), imageFilterType)
        }
            .subscribeOn(backgroundTaskScheduler)
            .observeOn(uiScheduler)
            .subscribe({ page ->
                pages.add(page)
                currentState.snappedPagesCount.onNext(pages.size)
                currentState.pictureProcessing.onNext(false)
                // Example: in single-page mode the first page triggers the save, and in multi-page
                // mode with a limit of 3 the third page does. With a limit of 0, only the save
                // button ends the scan.
                if (currentState.multiPage.value != true || pages.size == maxNumberOfPages) onSavePagesClicked()
            }, { currentState.pictureProcessing.onNext(false) }))
    }

    /**
     * Event strings for the navigator, with the same names as in ScannerCameraPresenter.
     */
    companion object {
        const val NAVIGATE_CANCEL_SNAPPING = "NAVIGATE_CANCEL_SNAPPING"
        const val NAVIGATE_CANCEL_LICENSE_INVALID = "NAVIGATE_CANCEL_LICENSE_INVALID"
        const val NAVIGATE_CAMERA_PERMISSION_SETTINGS = "NAVIGATE_CAMERA_PERMISSION_SETTINGS"
        const val NAVIGATE_REQUEST_CAMERA_PERMISSION = "NAVIGATE_REQUEST_CAMERA_PERMISSION"
    }
}
