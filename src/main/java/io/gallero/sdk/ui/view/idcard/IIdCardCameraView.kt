/*
 * Declares what the ID card camera view offers its presenter and what it reports back. The
 * presenter sets a listener, an orientation mode and a camera module. The view calls Listener on
 * taps, when the camera opens and with each scan result, success or licence error.
 */
package io.gallero.sdk.ui.view.idcard

import io.gallero.sdk.SdkLicenseError
import io.gallero.sdk.camera.CameraModule
import io.gallero.sdk.camera.FrameHandlerResult
import io.gallero.sdk.idcardscanner.IdScanResult
import io.gallero.sdk.ui.utils.StatelessView
import io.gallero.sdk.ui.view.base.ScannerCameraPresenter
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode

/**
 * The ID card camera view as its presenter sees it.
 */
interface IIdCardCameraView : StatelessView<IIdCardCameraView.State> {

    fun setListener(listener: Listener)

    fun setCameraOrientationMode(cameraOrientationMode: CameraOrientationMode)

    fun setCameraModule(cameraModule: CameraModule)

    class State : ScannerCameraPresenter.CameraState() {
        companion object {
            /**
             * Builds a new State on every read, so two callers never share one instance.
             */
            val DEFAULT: State
                get() = State()
        }
    }

    interface Listener {
        fun onCancelClicked()
        fun onFlashClicked()
        fun onActivateCameraPermission()
        fun onCameraOpened()
        fun idCardScanned(result: FrameHandlerResult<IdScanResult, SdkLicenseError>)

        companion object {
            // Ignores every callback.
            val NULL: Listener = object : Listener {
                override fun onCancelClicked() {}
                override fun onFlashClicked() {}
                override fun onActivateCameraPermission() {}
                override fun onCameraOpened() {}
                override fun idCardScanned(result: FrameHandlerResult<IdScanResult, SdkLicenseError>) {}
            }
        }
    }
}
