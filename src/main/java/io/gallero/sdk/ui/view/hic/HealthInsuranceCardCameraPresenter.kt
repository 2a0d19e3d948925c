package io.gallero.sdk.ui.view.hic

import io.gallero.hicscanner.model.HealthInsuranceCardRecognitionResult
import io.gallero.hicscanner.model.HealthInsuranceCardRecognitionResult.RecognitionStatus
import io.gallero.sdk.SdkLicenseError
import io.gallero.sdk.camera.FrameHandlerResult
import io.gallero.sdk.ui.di.BackgroundTaskScheduler
import io.gallero.sdk.ui.utils.CrossViewStatePresenter
import io.gallero.sdk.ui.utils.events.Signal
import io.gallero.sdk.ui.utils.navigator.Navigator
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase
import io.reactivex.Scheduler
import io.reactivex.disposables.CompositeDisposable

/**
 * Drives the health insurance card camera: camera permission, flash, and the way out (a card read,
 * cancel or a licence failure) through the navigator.
 */
class HealthInsuranceCardCameraPresenter(
    private var checkCameraPermissionUseCase: CheckCameraPermissionUseCase,
    private val navigator: Navigator,
    @BackgroundTaskScheduler private val backgroundTaskScheduler: Scheduler
) : CrossViewStatePresenter<IHealthInsuranceCardCameraView.State, IHealthInsuranceCardCameraView>(),
    IHealthInsuranceCardCameraView.Listener {

    private val subscriptions = CompositeDisposable()
    private val currentState = IHealthInsuranceCardCameraView.State()

    init {
        updateState(currentState)
    }

    fun setCheckCameraPermissionUseCase(useCase: CheckCameraPermissionUseCase) {
        checkCameraPermissionUseCase = useCase
    }

    fun setFlashEnabled(enabled: Boolean) = currentState.flash.onNext(enabled)

    override fun resume(view: IHealthInsuranceCardCameraView) {
        view.setListener(this)
        super.resume(view)
        subscriptions.add(checkCameraPermissionUseCase.checkCameraPermission().subscribeOn(backgroundTaskScheduler).subscribe { granted ->
            if (granted) cameraPermissionGranted() else navigator.navigate(NAVIGATE_REQUEST_CAMERA_PERMISSION)
        })
    }

    override fun pause() {
        subscriptions.clear()
        currentState.cameraClosed.onNext(Signal.signal())
        super.pause()
    }

    fun cameraPermissionGranted() = currentState.cameraPermissionGranted.onNext(true)

    fun cameraPermissionDenied() = currentState.cameraPermissionGranted.onNext(false)

    override fun onCancelClicked() = navigator.navigate(NAVIGATE_CANCEL_SNAPPING)

    override fun onFlashClicked() = currentState.flash.onNext(currentState.flash.value != true)

    override fun onActivateCameraPermission() = navigator.navigate(NAVIGATE_CAMERA_PERMISSION_SETTINGS)

    override fun hicScanned(result: FrameHandlerResult<HealthInsuranceCardRecognitionResult, SdkLicenseError>) {
        when (result) {
            is FrameHandlerResult.Failure -> navigator.navigate(NAVIGATE_CANCEL_LICENSE_INVALID)
            is FrameHandlerResult.Success -> if (result.value.status == RecognitionStatus.SUCCESS) navigator.navigate(result.value)
        }
    }

    companion object {
        const val NAVIGATE_CANCEL_SNAPPING = "NAVIGATE_CANCEL_SNAPPING"
        const val NAVIGATE_CANCEL_LICENSE_INVALID = "NAVIGATE_CANCEL_LICENSE_INVALID"
        const val NAVIGATE_CAMERA_PERMISSION_SETTINGS = "NAVIGATE_CAMERA_PERMISSION_SETTINGS"
        const val NAVIGATE_REQUEST_CAMERA_PERMISSION = "NAVIGATE_REQUEST_CAMERA_PERMISSION"
    }
}
