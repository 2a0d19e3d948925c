/*
 * Keeps one CameraState given by the subclass and pushes it to the base presenter once, at
 * construction, after which this class only changes the processors inside it. Each resume
 * subscribes to the permission check and either marks the permission granted or asks the navigator
 * to request it. Each pause drops those subscriptions and emits cameraClosed before the view is
 * detached.
 */
package io.gallero.sdk.ui.view.base

import io.gallero.sdk.ui.utils.CrossViewStatePresenter
import io.gallero.sdk.ui.utils.StatelessView
import io.gallero.sdk.ui.utils.events.Signal
import io.gallero.sdk.ui.utils.navigator.Navigator
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.processors.BehaviorProcessor
import io.reactivex.processors.PublishProcessor

/**
 * What the scanner camera presenters share: the camera permission check on each resume, flash,
 * closing the camera on pause, and the ways out for cancel and the permission settings through the
 * navigator. Each presenter adds the recognition result of its scanner.
 */
abstract class ScannerCameraPresenter<S : ScannerCameraPresenter.CameraState, V : StatelessView<S>>(
    private var checkCameraPermissionUseCase: CheckCameraPermissionUseCase,
    protected val navigator: Navigator,
    protected val currentState: S
) : CrossViewStatePresenter<S, V>() {

    /** The camera part of a scanner view's state. */
    open class CameraState {
        /**
         * Flash starts off. The permission processor starts empty, so subscribers see nothing
         * until a check answers and then get the latest answer. cameraClosed reaches only current
         * subscribers.
         */
        val flash: BehaviorProcessor<Boolean> = BehaviorProcessor.createDefault(false)
        val cameraPermissionGranted: BehaviorProcessor<Boolean> = BehaviorProcessor.create()
        val cameraClosed: PublishProcessor<Signal> = PublishProcessor.create()
    }

    private val subscriptions = CompositeDisposable()

    /**
     * Runs after the constructor properties are set, so state is non-null before the first resume
     * delivers it.
     */
    init {
        updateState(currentState)
    }

    fun setCheckCameraPermissionUseCase(useCase: CheckCameraPermissionUseCase) {
        checkCameraPermissionUseCase = useCase
    }

    /**
     * Open so a subclass can supply its own permission source.
     */
    protected open fun checkCameraPermission(): Flowable<Boolean> = checkCameraPermissionUseCase.checkCameraPermission()

    override fun resume(view: V) {
        super.resume(view)
        // Every resume adds one subscription and pause clears all of them, so a resume and pause
        // pair leaves none running.
        subscriptions.add(checkCameraPermission().subscribe { granted ->
            if (granted) cameraPermissionGranted() else navigator.navigate(NAVIGATE_REQUEST_CAMERA_PERMISSION)
        })
    }

    override fun pause() {
        // Cleared first so that a late permission answer cannot act after the pause.
        subscriptions.clear()
        currentState.cameraClosed.onNext(Signal.signal())
        super.pause()
    }

    fun cameraPermissionGranted() = currentState.cameraPermissionGranted.onNext(true)

    fun cameraPermissionDenied() = currentState.cameraPermissionGranted.onNext(false)

    fun onCancelClicked() = navigator.navigate(NAVIGATE_CANCEL_SNAPPING)

    /**
     * A null value counts as off, so false or null becomes true and true becomes false.
     */
    fun onFlashClicked() = currentState.flash.onNext(currentState.flash.value != true)

    fun onActivateCameraPermission() = navigator.navigate(NAVIGATE_CAMERA_PERMISSION_SETTINGS)

    companion object {
        const val NAVIGATE_CANCEL_SNAPPING = "NAVIGATE_CANCEL_SNAPPING"
        const val NAVIGATE_CANCEL_LICENSE_INVALID = "NAVIGATE_CANCEL_LICENSE_INVALID"
        const val NAVIGATE_CAMERA_PERMISSION_SETTINGS = "NAVIGATE_CAMERA_PERMISSION_SETTINGS"
        const val NAVIGATE_REQUEST_CAMERA_PERMISSION = "NAVIGATE_REQUEST_CAMERA_PERMISSION"
    }
}
