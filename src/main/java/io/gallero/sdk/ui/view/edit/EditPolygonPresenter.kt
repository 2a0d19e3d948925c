/*
 * Drives the polygon editing screen by loading the page's original preview image, running the
 * contour detector on it and publishing polygon, lines and image into the shared State the view
 * observes. Save requests go through a PublishProcessor that, while resumed, takes the current
 * polygon, crops and rotates the page on the background scheduler and hands the result to the
 * navigator on the UI scheduler. setPage must run before resume, detect, reset or save, since page
 * is lateinit. pause clears every subscription, so saves and detections pending then are dropped
 * and the next resume rebuilds the save chain.
 */
package io.gallero.sdk.ui.view.edit

import android.graphics.Bitmap
import android.graphics.PointF
import io.reactivex.Flowable
import io.reactivex.Scheduler
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.processors.PublishProcessor
import io.gallero.sdk.core.contourdetector.ContourDetector
import io.gallero.sdk.core.contourdetector.DetectionResult
import io.gallero.sdk.core.contourdetector.Line2D
import io.gallero.sdk.docprocessing.PageProcessor
import io.gallero.sdk.entity.RotationType
import io.gallero.sdk.persistence.Page
import io.gallero.sdk.persistence.PageFileStorage
import io.gallero.sdk.persistence.PageFileStorage.PageFileType
import io.gallero.sdk.ui.di.BackgroundTaskScheduler
import io.gallero.sdk.ui.di.PerFragment
import io.gallero.sdk.ui.di.UiScheduler
import io.gallero.sdk.ui.utils.CrossViewStatePresenter
import io.gallero.sdk.ui.utils.events.Signal
import io.gallero.sdk.ui.utils.navigator.Navigator
import io.gallero.sdk.ui.view.edit.IEditPolygonView.Listener
import io.gallero.sdk.ui.view.edit.IEditPolygonView.State
import io.gallero.sdk.util.PolygonHelper
import javax.inject.Inject

@PerFragment
class EditPolygonPresenter @Inject constructor(
        private val pageProcessor: PageProcessor,
        private val contourDetector: ContourDetector,
        private val pageFileStorage: PageFileStorage,
        private val navigator: Navigator,
        @BackgroundTaskScheduler private val backgroundTaskScheduler: Scheduler,
        @UiScheduler private val uiScheduler: Scheduler) :
        CrossViewStatePresenter<State, IEditPolygonView>(), Listener {

    /**
     * Result for one image, where the line lists may be null or empty and polygon is the outline
     * to show.
     */
    data class BitmapLines(val horizontal: List<Line2D>?, val vertical: List<Line2D>?, val bitmap: Bitmap, val polygon: List<PointF>)

    data class FinishEdit(val page: Page)

    /**
     * Runs once per presenter instance, before resume can assign State.DEFAULT as the state.
     */
    init {
        State.resetDefault()
    }

    /**
     * Carries save() requests into the chain built in resume; a signal sent with no subscriber, as
     * while paused, is lost.
     */
    private val save: PublishProcessor<Signal> = PublishProcessor.create()
    private var subscription: CompositeDisposable = CompositeDisposable()
    private lateinit var page: Page

    override fun resume(view: IEditPolygonView) {
        super.resume(view)

        view.setListener(this)

        // A first resume with no restored state starts from State.DEFAULT.
        if (state == null) {
            updateState(State.DEFAULT)
        }

        state?.let { state ->

            if (state.needDetect) detect()

            // Added to subscription so pause can clear it, and each resume builds a fresh chain
            // bound to the current state.
            subscription.add(save.map(resumeMapper(state))
                    .observeOn(backgroundTaskScheduler).map(resumeImageMapper(state, this, view))
                    .subscribeOn(uiScheduler).observeOn(uiScheduler)
                    // A failed save shows the image again without progress and keeps later saves working.
                    .doOnError { state.image.value?.let { state.image.onNext(it) } }
                    .retry().subscribe(resumeConsumer(state))
            )

        }

    }

    /**
     * Takes the polygon as edited at the moment of the save.
     */
    private fun resumeMapper(state: State) = Function<Signal, List<PointF>> {
        // A missing polygon falls back to the full-image polygon, so the whole page is kept.
        state.polygon.value ?: PolygonHelper.getFullPolygon()
    }

    /**
     * Cuts the page's document image to the polygon and turns it by the chosen rotation.
     */
    private fun resumeImageMapper(state: State, listener: Listener, view: IEditPolygonView) = Function<List<PointF>, Page> { polygon ->
        pageProcessor.cropAndRotate(page, state.rotation, polygon)
    }

    /**
     * Runs on the UI scheduler and passes the cropped page to the navigator.
     */
    private fun resumeConsumer(state: State) = Consumer<Page> { editedPage ->
        navigator.navigate(editedPage)
    }

    private fun resetConsumer(state: State) = Consumer<BitmapLines> { bitmapLines ->
        processResult(bitmapLines)
    }

    override fun pause() {
        super.pause()
        subscription.clear()
    }

    override fun save() {
        // loadingStarted is signalled before the save signal so the view can show progress while
        // the crop runs.
        state?.loadingStarted?.apply { onNext(Signal.signal()) }
        save.onNext(Signal.signal())
    }

    override fun rotate() {
        state?.let {
            it.rotate.onNext(Signal.signal())
            // Advances one step clockwise per call, and this value is what cropAndRotate receives
            // at save time.
            it.rotation = RotationType.rotateClockwise(it.rotation)
        }
    }

    /**
     * Skips detection and feeds empty line lists with the full polygon into processResult, but
     * while needDetect is still true a stored page polygon is shown instead; errors are ignored.
     */
    override fun reset() {
        state?.let { state ->
            subscription.add(
                    Flowable.fromCallable {
                        pageFileStorage.getPreviewImage(page.pageId, PageFileType.ORIGINAL)
                    }
                            .map { bitmap ->
                                BitmapLines(emptyList(), emptyList(), bitmap, PolygonHelper.getFullPolygon())
                            }
                            .observeOn(uiScheduler)
                            .subscribeOn(backgroundTaskScheduler)
                            .subscribe(resetConsumer(state), Consumer<Throwable> { }))
        }
    }

    /**
     * For the four OK results the detector's polygon is used as is, even when empty, while for any
     * other result or a null result an empty or missing polygon becomes the full polygon; the
     * lines come from the detector's fields as left by this detect call.
     */
    private fun detectStillImage(bitmap: Bitmap): BitmapLines {
        return contourDetector.detect(bitmap)?.let {
            when (it) {
                DetectionResult.OK,
                DetectionResult.OK_BUT_BAD_ANGLES,
                DetectionResult.OK_BUT_TOO_SMALL,
                DetectionResult.OK_BUT_BAD_ASPECT_RATIO -> {
                    BitmapLines(contourDetector.horizontalLines, contourDetector.verticalLines,
                            bitmap, contourDetector.polygonF ?: listOf())
                }
                else -> {
                    val polygon = contourDetector.polygonF ?: listOf()
                    BitmapLines(contourDetector.horizontalLines, contourDetector.verticalLines, bitmap,
                            if (polygon.isEmpty()) PolygonHelper.getFullPolygon() else polygon)
                }
            }
        } ?: run {
            val polygon = contourDetector.polygonF ?: listOf()
            BitmapLines(contourDetector.horizontalLines, contourDetector.verticalLines, bitmap,
                    if (polygon.isEmpty()) PolygonHelper.getFullPolygon() else polygon)
        }
    }

    override fun selectedPolygonStateChanged(isFullPolygonSelected: Boolean) {
        state?.let { it.fullPolygonSelected?.apply { onNext(isFullPolygonSelected) } }
    }

    private fun processResult(bitmapLines: BitmapLines) {
        state?.let {
            // The page's stored polygon wins only on the first result while needDetect is true, so
            // opening a page with a saved polygon shows it, and a later reset shows the full
            // polygon.
            val polygon = if (page.polygon.isNotEmpty() && it.needDetect) page.polygon else bitmapLines.polygon
            it.needDetect = false
            it.polygon.onNext(polygon)
            // Compares point lists by value, so this is true only for an exact match with
            // getFullPolygon.
            it.fullPolygonSelected.onNext(polygon == PolygonHelper.getFullPolygon())
            it.image.onNext(bitmapLines.bitmap)
            // Null line lists leave the previously published lines in place.
            bitmapLines.horizontal?.apply { it.horizontal.onNext(this) }
            bitmapLines.vertical?.apply { it.vertical.onNext(this) }
        }
    }

    /**
     * Loading and detection errors are ignored, leaving the state unchanged and needDetect still
     * true.
     */
    override fun detect() {
        subscription.add(
                Flowable.fromCallable {
                    pageFileStorage.getPreviewImage(page.pageId, PageFileType.ORIGINAL)
                }
                        .map { bitmap ->
                            detectStillImage(bitmap)
                        }
                        .observeOn(uiScheduler)
                        .subscribeOn(backgroundTaskScheduler)
                        .subscribe({ detectedPolygon ->
                            processResult(detectedPolygon)
                        }, Consumer<Throwable> { }))
    }

    override fun cancel() {
        navigator.navigate(CANCEL)
    }

    override fun cancelLicenseInvalid() {
        navigator.navigate(CANCEL_LICENSE_INVALID)

    }

    /**
     * Must be called before any method that reads page, or the lateinit access throws.
     */
    fun setPage(page: Page) {
        this.page = page
    }

    companion object {
        const val CANCEL = "CANCEL"
        const val CANCEL_LICENSE_INVALID = "CANCEL_LICENSE_INVALID"
    }
}
