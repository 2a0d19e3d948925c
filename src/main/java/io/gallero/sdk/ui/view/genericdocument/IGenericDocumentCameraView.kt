/*
 * Declares what a presenter can call on the generic document camera view (listener, orientation
 * mode, camera module) and, through StatelessView, the State it hands over. State is a set of Rx
 * processors for flash, camera permission, pause and camera open and close signals, and Listener
 * carries user actions, permission outcomes and each recognition frame back to the presenter.
 */
package io.gallero.sdk.ui.view.genericdocument

import io.gallero.sdk.SdkLicenseError
import io.gallero.sdk.camera.CameraModule
import io.gallero.sdk.camera.FrameHandlerResult
import io.gallero.sdk.genericdocument.GenericDocumentRecognitionResult
import io.gallero.sdk.ui.utils.StatelessView
import io.gallero.sdk.ui.utils.events.Signal
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode
import io.reactivex.processors.BehaviorProcessor
import io.reactivex.processors.PublishProcessor

/**
 * The generic document camera view as its presenter sees it.
 */
interface IGenericDocumentCameraView : StatelessView<IGenericDocumentCameraView.State> {

    fun setListener(listener: Listener)

    fun setCameraOrientationMode(cameraOrientationMode: CameraOrientationMode)

    fun setCameraModule(cameraModule: CameraModule)

    class State {
        val flash: BehaviorProcessor<Boolean> = BehaviorProcessor.createDefault(false)
        // A PublishProcessor replays nothing, so only subscribers present when the signal is
        // pushed receive it.
        val cameraOpened: PublishProcessor<Signal> = PublishProcessor.create()
        // No default value, unlike flash and scanningPaused, so subscribers get nothing until a
        // grant or denial is pushed.
        val cameraPermissionGranted: BehaviorProcessor<Boolean> = BehaviorProcessor.create()
        val scanningPaused: BehaviorProcessor<Boolean> = BehaviorProcessor.createDefault(false)
        val cameraClosed: PublishProcessor<Signal> = PublishProcessor.create()

        companion object {
            // A getter, so each read builds a new State with its own processors; two reads never
            // share values.
            val DEFAULT: State
                get() = State()
        }
    }

    interface Listener {
        fun onCancelClicked()
        fun onFlashClicked()
        fun onActivateCameraPermission()
        fun onCameraOpened()
        fun documentScanned(result: FrameHandlerResult<GenericDocumentRecognitionResult, SdkLicenseError>)
        fun cameraPermissionGranted()
        fun cameraPermissionDenied()

        companion object {
            // No-op listener to hold before setListener is called, so callers need no null checks.
            val NULL: Listener = object : Listener {
                override fun onCancelClicked() {}
                override fun onFlashClicked() {}
                override fun onActivateCameraPermission() {}
                override fun onCameraOpened() {}
                override fun documentScanned(result: FrameHandlerResult<GenericDocumentRecognitionResult, SdkLicenseError>) {}
                override fun cameraPermissionGranted() {}
                override fun cameraPermissionDenied() {}
            }
        }
    }
}
