/*
 * Declares what the text data scanner presenter can call on its camera view: a listener, the
 * orientation mode and the camera module, plus State updates through StatelessView. The view
 * reports cancel, flash, permission activation and each recognition frame back through Listener.
 */
package io.gallero.sdk.ui.view.generictext

import io.gallero.sdk.SdkLicenseError
import io.gallero.sdk.camera.CameraModule
import io.gallero.sdk.camera.FrameHandlerResult
import io.gallero.sdk.generictext.GenericTextRecognitionResult
import io.gallero.sdk.ui.utils.StatelessView
import io.gallero.sdk.ui.view.base.ScannerCameraPresenter
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode
import io.gallero.sdk.ui.view.generictext.entity.TextDataScannerStep
import io.reactivex.processors.BehaviorProcessor

/**
 * The text data camera view as its presenter sees it.
 */
interface ITextDataScannerView : StatelessView<ITextDataScannerView.State> {

    fun setListener(listener: Listener)

    fun setCameraOrientationMode(cameraOrientationMode: CameraOrientationMode)

    fun setCameraModule(cameraModule: CameraModule)

    /**
     * The shared camera State plus the step to read.
     */
    class State : ScannerCameraPresenter.CameraState() {
        // A BehaviorProcessor with no default: a subscriber gets the last step pushed even if it
        // subscribes later, and nothing before the first one.
        val currentStep: BehaviorProcessor<TextDataScannerStep> = BehaviorProcessor.create()
    }

    interface Listener {
        fun onCancelClicked()
        fun onFlashClicked()
        fun onActivateCameraPermission()
        fun genericTextScanned(result: FrameHandlerResult<GenericTextRecognitionResult, SdkLicenseError>)

        companion object {
            // No-op listener to hold before setListener is called.
            val NULL: Listener = object : Listener {
                override fun onCancelClicked() {}
                override fun onFlashClicked() {}
                override fun onActivateCameraPermission() {}
                override fun genericTextScanned(result: FrameHandlerResult<GenericTextRecognitionResult, SdkLicenseError>) {}
            }
        }
    }
}
