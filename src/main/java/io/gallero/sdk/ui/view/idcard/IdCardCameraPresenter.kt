package io.gallero.sdk.ui.view.idcard

import io.gallero.sdk.SdkLicenseError
import io.gallero.sdk.camera.FrameHandlerResult
import io.gallero.sdk.idcardscanner.IdScanResult
import io.gallero.sdk.ui.utils.CrossViewStatePresenter
import io.gallero.sdk.ui.utils.events.Signal
import io.gallero.sdk.ui.utils.navigator.Navigator
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase
import io.reactivex.disposables.CompositeDisposable

/**
 * Drives the ID card camera: camera permission, flash, the cards read (into the session), cancel
 * and a licence failure through the navigator.
 */
class IdCardCameraPresenter(
    private var checkCameraPermissionUseCase: CheckCameraPermissionUseCase,
    private val navigator: Navigator,
    private val scanningSession: IdCardScanningSession
) : CrossViewStatePresenter<IIdCardCameraView.State, IIdCardCameraView>(), IIdCardCameraView.Listener {

    private val subscriptions = CompositeDisposable()
    private val currentState = IIdCardCameraView.State()

    var isFlashEnabled: Boolean
        get() = currentState.flash.value == true
        set(value) = currentState.flash.onNext(value)

    init {
        updateState(currentState)
    }

    fun setCheckCameraPermissionUseCase(useCase: CheckCameraPermissionUseCase) {
        checkCameraPermissionUseCase = useCase
    }

    override fun resume(view: IIdCardCameraView) {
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

    override fun onFlashClicked() {
        isFlashEnabled = !isFlashEnabled
    }

    override fun onActivateCameraPermission() = navigator.navigate(NAVIGATE_CAMERA_PERMISSION_SETTINGS)

    override fun onCameraOpened() {}

    override fun idCardScanned(result: FrameHandlerResult<IdScanResult, SdkLicenseError>) {
        when (result) {
            is FrameHandlerResult.Failure -> navigator.navigate(NAVIGATE_CANCEL_LICENSE_INVALID)
            is FrameHandlerResult.Success -> scanningSession.pushResult(result.value)
        }
    }

    companion object {
        const val NAVIGATE_CANCEL_SNAPPING = "NAVIGATE_CANCEL_SNAPPING"
        const val NAVIGATE_CANCEL_LICENSE_INVALID = "NAVIGATE_CANCEL_LICENSE_INVALID"
        const val NAVIGATE_CAMERA_PERMISSION_SETTINGS = "NAVIGATE_CAMERA_PERMISSION_SETTINGS"
        const val NAVIGATE_REQUEST_CAMERA_PERMISSION = "NAVIGATE_REQUEST_CAMERA_PERMISSION"
    }
}
