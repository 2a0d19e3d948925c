package io.gallero.sdk.ui.view.generictext

import io.gallero.sdk.SdkLicenseError
import io.gallero.sdk.camera.FrameHandlerResult
import io.gallero.sdk.generictext.GenericTextRecognitionResult
import io.gallero.sdk.ui.utils.CrossViewStatePresenter
import io.gallero.sdk.ui.utils.events.Signal
import io.gallero.sdk.ui.utils.navigator.Navigator
import io.gallero.sdk.ui.view.generictext.entity.TextDataScannerStep
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase
import io.reactivex.disposables.CompositeDisposable

/**
 * Drives the text data camera: camera permission, flash, the step to read, and the way out (the
 * text read, cancel or a licence failure) through the navigator.
 */
class TextDataScannerPresenter(
    private var checkCameraPermissionUseCase: CheckCameraPermissionUseCase,
    private val navigator: Navigator
) : CrossViewStatePresenter<ITextDataScannerView.State, ITextDataScannerView>(), ITextDataScannerView.Listener {

    private val subscriptions = CompositeDisposable()
    private val currentState = ITextDataScannerView.State()

    init {
        updateState(currentState)
    }

    fun setCheckCameraPermissionUseCase(useCase: CheckCameraPermissionUseCase) {
        checkCameraPermissionUseCase = useCase
    }

    fun setFlashEnabled(enabled: Boolean) = currentState.flash.onNext(enabled)

    fun setStep(step: TextDataScannerStep) = currentState.currentStep.onNext(step)

    override fun resume(view: ITextDataScannerView) {
        view.setListener(this)
        super.resume(view)
        subscriptions.add(checkCameraPermissionUseCase.checkCameraPermission().subscribe { granted ->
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

    override fun genericTextScanned(result: FrameHandlerResult<GenericTextRecognitionResult, SdkLicenseError>) {
        when (result) {
            is FrameHandlerResult.Failure -> navigator.navigate(NAVIGATE_CANCEL_LICENSE_INVALID)
            is FrameHandlerResult.Success -> if (result.value.validationSuccessful) navigator.navigate(result.value)
        }
    }

    companion object {
        const val NAVIGATE_CANCEL_SNAPPING = "NAVIGATE_CANCEL_SNAPPING"
        const val NAVIGATE_CANCEL_LICENSE_INVALID = "NAVIGATE_CANCEL_LICENSE_INVALID"
        const val NAVIGATE_CAMERA_PERMISSION_SETTINGS = "NAVIGATE_CAMERA_PERMISSION_SETTINGS"
        const val NAVIGATE_REQUEST_CAMERA_PERMISSION = "NAVIGATE_REQUEST_CAMERA_PERMISSION"
    }
}
