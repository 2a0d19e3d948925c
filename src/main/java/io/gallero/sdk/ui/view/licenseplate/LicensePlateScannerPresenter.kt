package io.gallero.sdk.ui.view.licenseplate

import io.gallero.sdk.SdkLicenseError
import io.gallero.sdk.camera.FrameHandlerResult
import io.gallero.sdk.licenseplate.LicensePlateScanResult
import io.gallero.sdk.ui.utils.CrossViewStatePresenter
import io.gallero.sdk.ui.utils.events.Signal
import io.gallero.sdk.ui.utils.navigator.Navigator
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase
import io.gallero.sdk.ui.view.licenseplate.entity.LicensePlateScannerResult
import io.reactivex.disposables.CompositeDisposable

/**
 * Drives the licence plate camera: camera permission, flash, and the way out (a plate to confirm,
 * cancel or a licence failure) through the navigator.
 */
class LicensePlateScannerPresenter(
    private var checkCameraPermissionUseCase: CheckCameraPermissionUseCase,
    private val navigator: Navigator
) : CrossViewStatePresenter<ILicensePlateScannerView.State, ILicensePlateScannerView>(), ILicensePlateScannerView.Listener {

    private val subscriptions = CompositeDisposable()
    private val currentState = ILicensePlateScannerView.State()

    init {
        updateState(currentState)
    }

    fun setCheckCameraPermissionUseCase(useCase: CheckCameraPermissionUseCase) {
        checkCameraPermissionUseCase = useCase
    }

    fun setFlashEnabled(enabled: Boolean) = currentState.flash.onNext(enabled)

    override fun resume(view: ILicensePlateScannerView) {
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

    override fun licensePlateScanned(result: FrameHandlerResult<LicensePlateScanResult, SdkLicenseError>) {
        when (result) {
            is FrameHandlerResult.Failure -> navigator.navigate(NAVIGATE_CANCEL_LICENSE_INVALID)
            is FrameHandlerResult.Success -> if (result.value.validationSuccessful) {
                navigator.navigate(LicensePlateScannerResult(result.value.licensePlate))
            }
        }
    }

    companion object {
        const val NAVIGATE_CANCEL_SNAPPING = "NAVIGATE_CANCEL_SNAPPING"
        const val NAVIGATE_CANCEL_LICENSE_INVALID = "NAVIGATE_CANCEL_LICENSE_INVALID"
        const val NAVIGATE_CAMERA_PERMISSION_SETTINGS = "NAVIGATE_CAMERA_PERMISSION_SETTINGS"
        const val NAVIGATE_REQUEST_CAMERA_PERMISSION = "NAVIGATE_REQUEST_CAMERA_PERMISSION"
    }
}
