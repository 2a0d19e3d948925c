package io.gallero.sdk.ui.view.mrz

import io.gallero.mrzscanner.model.MRZRecognitionResult
import io.gallero.sdk.SdkLicenseError
import io.gallero.sdk.camera.CameraModule
import io.gallero.sdk.camera.FrameHandlerResult
import io.gallero.sdk.ui.utils.StatelessView
import io.gallero.sdk.ui.utils.events.Signal
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode
import io.reactivex.processors.BehaviorProcessor
import io.reactivex.processors.PublishProcessor

/**
 * The MRZ camera view as its presenter sees it.
 */
interface IMRZCameraView : StatelessView<IMRZCameraView.State> {

    fun setListener(listener: Listener)

    fun setCameraOrientationMode(cameraOrientationMode: CameraOrientationMode)

    fun setCameraModule(cameraModule: CameraModule)

    class State {
        val flash: BehaviorProcessor<Boolean> = BehaviorProcessor.createDefault(false)
        val cameraPermissionGranted: BehaviorProcessor<Boolean> = BehaviorProcessor.create()
        val cameraClosed: PublishProcessor<Signal> = PublishProcessor.create()

        companion object {
            @JvmField
            val DEFAULT = State()
        }
    }

    interface Listener {
        fun onCancelClicked()
        fun onFlashClicked()
        fun onActivateCameraPermission()
        fun onCameraOpened()
        fun mrzCodeScanned(result: FrameHandlerResult<MRZRecognitionResult, SdkLicenseError>)

        companion object {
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
