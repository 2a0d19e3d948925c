/*
 * Contract between the MRZ presenter and its camera view. The presenter registers as the Listener
 * and hands over camera module and orientation. The view reports clicks, permission taps, the
 * camera opening and each frame's recognition result.
 */
package io.gallero.sdk.ui.view.mrz

import io.gallero.mrzscanner.model.MRZRecognitionResult
import io.gallero.sdk.SdkLicenseError
import io.gallero.sdk.camera.CameraModule
import io.gallero.sdk.camera.FrameHandlerResult
import io.gallero.sdk.ui.utils.StatelessView
import io.gallero.sdk.ui.view.base.ScannerCameraPresenter
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode

/**
 * The MRZ camera view as its presenter sees it.
 */
interface IMRZCameraView : StatelessView<IMRZCameraView.State> {

    fun setListener(listener: Listener)

    fun setCameraOrientationMode(cameraOrientationMode: CameraOrientationMode)

    fun setCameraModule(cameraModule: CameraModule)

    /**
     * DEFAULT is one instance shared by the whole class; MRZCameraPresenter builds its own State
     * instead.
     */
    class State : ScannerCameraPresenter.CameraState() {
        companion object {
            @JvmField
            val DEFAULT = State()
        }
    }

    interface Listener {
        fun onCancelClicked()
        fun onFlashClicked()
        fun onActivateCameraPermission()
        /**
         * MRZCameraPresenter leaves this empty.
         */
        fun onCameraOpened()
        /**
         * Gets both a success and a licence failure, wrapped in FrameHandlerResult.
         */
        fun mrzCodeScanned(result: FrameHandlerResult<MRZRecognitionResult, SdkLicenseError>)

        companion object {
            // Does nothing for every callback, so a view can hold it instead of null.
            val NULL: Listener = object : Listener {
                override fun onCancelClicked() {}
                override fun onFlashClicked() {}
                override fun onActivateCameraPermission() {}
                override fun onCameraOpened() {}
                override fun mrzCodeScanned(result: FrameHandlerResult<MRZRecognitionResult, SdkLicenseError>) {}
            }
        }
    }
}
