/*
 * Presenter for the plate camera. On resume it makes itself the view's listener, it pushes flash
 * changes into the camera state, and it turns each frame result into a navigation event. Cancel,
 * flash and permission callbacks come from ScannerCameraPresenter.
 */
package io.gallero.sdk.ui.view.licenseplate

import io.gallero.sdk.SdkLicenseError
import io.gallero.sdk.camera.FrameHandlerResult
import io.gallero.sdk.licenseplate.LicensePlateScanResult
import io.gallero.sdk.ui.utils.navigator.Navigator
import io.gallero.sdk.ui.view.base.ScannerCameraPresenter
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase
import io.gallero.sdk.ui.view.licenseplate.entity.LicensePlateScannerResult

/**
 * Drives the licence plate camera: camera permission, flash, and the way out (a plate to confirm,
 * cancel or a licence failure) through the navigator.
 */
class LicensePlateScannerPresenter(
    checkCameraPermissionUseCase: CheckCameraPermissionUseCase,
    navigator: Navigator
) : ScannerCameraPresenter<ILicensePlateScannerView.State, ILicensePlateScannerView>(checkCameraPermissionUseCase, navigator, ILicensePlateScannerView.State()),
    ILicensePlateScannerView.Listener {

    /**
     * Emits the value into the state's flash stream for whatever observes it.
     */
    fun setFlashEnabled(enabled: Boolean) = currentState.flash.onNext(enabled)

    override fun resume(view: ILicensePlateScannerView) {
        // The listener is set before super.resume, so callbacks from the view during the base
        // resume already reach this presenter.
        view.setListener(this)
        super.resume(view)
    }

    override fun licensePlateScanned(result: FrameHandlerResult<LicensePlateScanResult, SdkLicenseError>) {
        // A licence failure navigates to NAVIGATE_CANCEL_LICENSE_INVALID. A success navigates only
        // when validation passed; otherwise the frame is dropped. There is no once-only guard, so
        // each validated frame navigates again.
        when (result) {
            is FrameHandlerResult.Failure -> navigator.navigate(NAVIGATE_CANCEL_LICENSE_INVALID)
            is FrameHandlerResult.Success -> if (result.value.validationSuccessful) {
                navigator.navigate(LicensePlateScannerResult(result.value.licensePlate))
            }
        }
    }
}
