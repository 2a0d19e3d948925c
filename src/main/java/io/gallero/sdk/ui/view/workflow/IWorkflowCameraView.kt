/*
 * Declares what a workflow camera presenter drives and hears from: setters for camera options, a
 * State whose processors carry values to the view, and a Listener for the view's events.
 */
package io.gallero.sdk.ui.view.workflow

import io.gallero.sdk.camera.CameraModule
import io.gallero.sdk.camera.CameraPreviewMode
import io.gallero.sdk.camera.CaptureInfo
import io.gallero.sdk.ui.entity.workflow.WorkflowStepError
import io.gallero.sdk.ui.utils.StatelessView
import io.gallero.sdk.ui.utils.events.Signal
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode
import io.gallero.sdk.ui.view.workflow.camera.WorkflowFrameHandler
import io.reactivex.processors.BehaviorProcessor
import io.reactivex.processors.PublishProcessor

/**
 * The workflow camera view as its presenter sees it.
 */
interface IWorkflowCameraView : StatelessView<IWorkflowCameraView.State> {

    fun setCameraPreviewMode(cameraPreviewMode: CameraPreviewMode)

    fun setIgnoreBadAspectRatio(value: Boolean)

    fun setCameraOrientationMode(cameraOrientationMode: CameraOrientationMode)

    fun setCameraModule(cameraModule: CameraModule)

    fun setListener(listener: Listener)

    class State {
        // Behavior processors hand new subscribers the latest value, so these act as lasting
        // settings; each starts at its default.
        val flash: BehaviorProcessor<Boolean> = BehaviorProcessor.createDefault(false)
        val shutterSoundEnabled: BehaviorProcessor<Boolean> = BehaviorProcessor.createDefault(true)
        val pictureProcessing: BehaviorProcessor<Boolean> = BehaviorProcessor.createDefault(false)
        val errorProcessing: BehaviorProcessor<Boolean> = BehaviorProcessor.createDefault(false)
        // Publish processors pass on only events emitted after a subscription, so these act as
        // one-off events.
        val cameraPermissionGranted: PublishProcessor<Boolean> = PublishProcessor.create()
        val cameraClosed: PublishProcessor<Signal> = PublishProcessor.create()
        /** The step being scanned; Unit once the workflow is over. */
        val currentStep: BehaviorProcessor<Any> = BehaviorProcessor.create()
        // An error step emitted before the view subscribes is not seen.
        val workflowStepError: PublishProcessor<WorkflowStepError> = PublishProcessor.create()

        companion object {
            // One shared instance; anything pushed into it is seen by every user of DEFAULT.
            @JvmField
            val DEFAULT = State()
        }
    }

    interface Listener {
        fun onCancelClicked()
        fun onFlashClicked()
        fun onActivateCameraPermission()
        fun onCameraOpened()
        fun onNewDetectionResult(result: WorkflowFrameHandler.DetectedFrameData)
        fun onLicenseInvalid()
        fun onErrorDialogClosed()
        fun pageSnapped(image: ByteArray, captureInfo: CaptureInfo)

        companion object {
            // A listener whose every method does nothing, usable where no real listener is set.
            val NULL: Listener = object : Listener {
                override fun onCancelClicked() {}
                override fun onFlashClicked() {}
                override fun onActivateCameraPermission() {}
                override fun onCameraOpened() {}
                override fun onNewDetectionResult(result: WorkflowFrameHandler.DetectedFrameData) {}
                override fun onLicenseInvalid() {}
                override fun onErrorDialogClosed() {}
                override fun pageSnapped(image: ByteArray, captureInfo: CaptureInfo) {}
            }
        }
    }
}
