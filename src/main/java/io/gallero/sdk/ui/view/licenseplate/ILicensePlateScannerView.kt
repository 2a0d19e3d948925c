/*
 * Contract between the licence plate presenter and its camera view. The presenter registers itself
 * as the Listener, hands over the camera module and orientation mode, and drives the screen
 * through State. The view reports clicks, permission taps and the result of each handled frame
 * back through the Listener.
 */
package io.gallero.sdk.ui.view.licenseplate

import io.gallero.sdk.SdkLicenseError
import io.gallero.sdk.camera.CameraModule
import io.gallero.sdk.camera.FrameHandlerResult
import io.gallero.sdk.licenseplate.LicensePlateScanResult
import io.gallero.sdk.ui.utils.StatelessView
import io.gallero.sdk.ui.view.base.ScannerCameraPresenter
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode

/**
 * The licence plate camera view as its presenter sees it.
 */
interface ILicensePlateScannerView : StatelessView<ILicensePlateScannerView.State> {

    fun setListener(listener: Listener)

    fun setCameraOrientationMode(cameraOrientationMode: CameraOrientationMode)

    fun setCameraModule(cameraModule: CameraModule)

    /** A plate waits for the user's confirmation: the preview stops. */
    fun onConfirmationPending()

    /** The user rejected the plate: scanning goes on. */
    fun onRetryClicked()

    /**
     * Adds nothing to CameraState, so the plate view uses the base camera state as it is.
     */
    class State : ScannerCameraPresenter.CameraState()

    interface Listener {
        fun onCancelClicked()
        fun onFlashClicked()
        fun onActivateCameraPermission()
        // Gets both a success and a licence failure, wrapped in FrameHandlerResult.
        fun licensePlateScanned(result: FrameHandlerResult<LicensePlateScanResult, SdkLicenseError>)

        companion object {
            // Does nothing for every callback. A view can hold it in place of a real listener, so
            // its callbacks need no null check.
            val NULL: Listener = object : Listener {
                override fun onCancelClicked() {}
                override fun onFlashClicked() {}
                override fun onActivateCameraPermission() {}
                override fun licensePlateScanned(result: FrameHandlerResult<LicensePlateScanResult, SdkLicenseError>) {}
            }
        }
    }
}
