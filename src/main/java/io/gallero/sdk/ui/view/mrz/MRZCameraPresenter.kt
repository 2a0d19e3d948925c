/*
 * Presenter for the MRZ camera. On resume it makes itself the view's listener and feeds flash
 * changes into the camera state. It turns frame results into navigation, using the shared
 * MrzScanningSession to let only one read through.
 */
package io.gallero.sdk.ui.view.mrz

import io.gallero.mrzscanner.model.MRZRecognitionResult
import io.gallero.sdk.SdkLicenseError
import io.gallero.sdk.camera.FrameHandlerResult
import io.gallero.sdk.ui.utils.navigator.Navigator
import io.gallero.sdk.ui.view.base.ScannerCameraPresenter
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase

/**
 * Drives the MRZ camera: camera permission, flash, and the way out (the zone read, cancel or a
 * licence failure) through the navigator.
 */
class MRZCameraPresenter(
    checkCameraPermissionUseCase: CheckCameraPermissionUseCase,
    navigator: Navigator,
    private val mrzScanningSession: MrzScanningSession
) : ScannerCameraPresenter<IMRZCameraView.State, IMRZCameraView>(checkCameraPermissionUseCase, navigator, IMRZCameraView.State()),
    IMRZCameraView.Listener {

    fun setFlashEnabled(enabled: Boolean) = currentState.flash.onNext(enabled)

    override fun resume(view: IMRZCameraView) {
        view.setListener(this)
        super.resume(view)
    }

    /**
     * Camera opening needs no action here.
     */
    override fun onCameraOpened() {}

    override fun mrzCodeScanned(result: FrameHandlerResult<MRZRecognitionResult, SdkLicenseError>) {
        // A licence failure navigates every time it arrives. A successful recognition navigates
        // only while the session holds no result. The first read is stored, so later successful
        // frames are dropped and the result is sent once.
        when (result) {
            is FrameHandlerResult.Failure -> navigator.navigate(NAVIGATE_CANCEL_LICENSE_INVALID)
            is FrameHandlerResult.Success -> if (result.value.recognitionSuccessful && mrzScanningSession.result == null) {
                mrzScanningSession.result = result.value
                navigator.navigate(result.value)
            }
        }
    }
}
