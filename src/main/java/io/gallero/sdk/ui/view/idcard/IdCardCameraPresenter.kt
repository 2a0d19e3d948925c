/*
 * Presenter for the ID card camera view. On resume it registers itself as the view's listener. It
 * turns each frame result into either a licence-failure navigation or a new reading in the shared
 * scanning session, which the field list observes.
 */
package io.gallero.sdk.ui.view.idcard

import io.gallero.sdk.SdkLicenseError
import io.gallero.sdk.camera.FrameHandlerResult
import io.gallero.sdk.idcardscanner.IdScanResult
import io.gallero.sdk.ui.utils.navigator.Navigator
import io.gallero.sdk.ui.view.base.ScannerCameraPresenter
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase

/**
 * Drives the ID card camera: camera permission, flash, the cards read (into the session), cancel
 * and a licence failure through the navigator.
 */
class IdCardCameraPresenter(
    checkCameraPermissionUseCase: CheckCameraPermissionUseCase,
    navigator: Navigator,
    private val scanningSession: IdCardScanningSession
) : ScannerCameraPresenter<IIdCardCameraView.State, IIdCardCameraView>(checkCameraPermissionUseCase, navigator, IIdCardCameraView.State()),
    IIdCardCameraView.Listener {

    /**
     * Backed by the state's flash processor; an unset value reads as false.
     */
    var isFlashEnabled: Boolean
        get() = currentState.flash.value == true
        set(value) = currentState.flash.onNext(value)

    override fun resume(view: IIdCardCameraView) {
        view.setListener(this)
        super.resume(view)
    }

    override fun onCameraOpened() {}

    override fun idCardScanned(result: FrameHandlerResult<IdScanResult, SdkLicenseError>) {
        // Any failure ends the scan through the licence-invalid navigation, while a success only
        // updates the session.
        when (result) {
            is FrameHandlerResult.Failure -> navigator.navigate(NAVIGATE_CANCEL_LICENSE_INVALID)
            is FrameHandlerResult.Success -> scanningSession.pushResult(result.value)
        }
    }
}
