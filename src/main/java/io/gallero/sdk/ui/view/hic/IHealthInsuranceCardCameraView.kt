/*
 * Declares the contract between the health insurance card camera view and its presenter. The
 * presenter gives the view a listener, an orientation mode and a camera module. The view reports
 * cancel, flash and permission taps, and each recognition result, success or licence error, back
 * through Listener. State adds nothing to the shared camera state.
 */
package io.gallero.sdk.ui.view.hic

import io.gallero.hicscanner.model.HealthInsuranceCardRecognitionResult
import io.gallero.sdk.SdkLicenseError
import io.gallero.sdk.camera.CameraModule
import io.gallero.sdk.camera.FrameHandlerResult
import io.gallero.sdk.ui.utils.StatelessView
import io.gallero.sdk.ui.view.base.ScannerCameraPresenter
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode

/**
 * The health insurance card camera view as its presenter sees it.
 */
interface IHealthInsuranceCardCameraView : StatelessView<IHealthInsuranceCardCameraView.State> {

    fun setListener(listener: Listener)

    fun setCameraOrientationMode(cameraOrientationMode: CameraOrientationMode)

    fun setCameraModule(cameraModule: CameraModule)

    class State : ScannerCameraPresenter.CameraState()

    interface Listener {
        fun onCancelClicked()
        fun onFlashClicked()
        fun onActivateCameraPermission()
        fun hicScanned(result: FrameHandlerResult<HealthInsuranceCardRecognitionResult, SdkLicenseError>)

        companion object {
            // Does nothing for each callback, so a result passed here, whether success or failure,
            // is dropped.
            val NULL: Listener = object : Listener {
                override fun onCancelClicked() {}
                override fun onFlashClicked() {}
                override fun onActivateCameraPermission() {}
                override fun hicScanned(result: FrameHandlerResult<HealthInsuranceCardRecognitionResult, SdkLicenseError>) {}
            }
        }
    }
}
