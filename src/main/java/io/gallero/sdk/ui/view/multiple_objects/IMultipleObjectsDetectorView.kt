/*
 * Contract between the multiple objects presenter and its camera view. The presenter registers as
 * the Listener and configures preview mode, orientation, camera module, save caption and detector
 * parameters. It drives the screen through the streams in State. The view reports clicks,
 * permission taps, the camera opening and each captured image back through the Listener.
 */
package io.gallero.sdk.ui.view.multiple_objects

import io.gallero.multipleobjectsscanner.MultipleObjectsDetector
import io.gallero.sdk.camera.CameraModule
import io.gallero.sdk.camera.CameraPreviewMode
import io.gallero.sdk.camera.CaptureInfo
import io.gallero.sdk.ui.utils.StatelessView
import io.gallero.sdk.ui.utils.events.Signal
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode
import io.reactivex.processors.BehaviorProcessor
import io.reactivex.processors.PublishProcessor

/**
 * The multiple objects camera view as its presenter sees it.
 */
interface IMultipleObjectsDetectorView : StatelessView<IMultipleObjectsDetectorView.State> {

    fun setListener(listener: Listener)

    fun setCameraPreviewMode(cameraPreviewMode: CameraPreviewMode)

    fun setCameraOrientationMode(cameraOrientationMode: CameraOrientationMode)

    fun setCameraModule(cameraModule: CameraModule)

    /** Caption of the save button; %d stands for the number of objects snapped. */
    fun setSaveButtonFormat(format: String)

    fun setMultipleObjectsDetectorParams(params: MultipleObjectsDetector.Params)

    /**
     * A set of RxJava processors. Each BehaviorProcessor replays its latest value to new
     * subscribers, so a late subscriber still sees the current state. Defaults: flash off, shutter
     * sound on, batch off, not processing, zero objects snapped.
     */
    class State {
        val flash: BehaviorProcessor<Boolean> = BehaviorProcessor.createDefault(false)
        val shutterSoundEnabled: BehaviorProcessor<Boolean> = BehaviorProcessor.createDefault(true)
        val batch: BehaviorProcessor<Boolean> = BehaviorProcessor.createDefault(false)
        val pictureProcessing: BehaviorProcessor<Boolean> = BehaviorProcessor.createDefault(false)
        // Has no default, so subscribers receive nothing until a permission result is pushed.
        val cameraPermissionGranted: BehaviorProcessor<Boolean> = BehaviorProcessor.create()
        // Keeps no value, so only subscribers present at the moment the camera closes get the
        // signal.
        val cameraClosed: PublishProcessor<Signal> = PublishProcessor.create()
        val snappedObjectsCount: BehaviorProcessor<Int> = BehaviorProcessor.createDefault(0)

        companion object {
            // A single instance shared by the whole class; its processors are shared along with
            // it.
            @JvmField
            val DEFAULT = State()
        }
    }

    interface Listener {
        fun onCancelClicked()
        fun onSaveClicked()
        fun onBatchModeClicked()
        fun onFlashClicked()
        fun onActivateCameraPermission()
        fun onCameraOpened()
        /**
         * Gets the encoded capture bytes together with the CaptureInfo whose orientation the save
         * use cases rotate by.
         */
        fun imageSnapped(image: ByteArray, captureInfo: CaptureInfo)
    }

    companion object {
        /**
         * NULL sits on this interface's companion rather than on Listener's, so it is reached as
         * IMultipleObjectsDetectorView.NULL. Every callback does nothing.
         */
        val NULL: Listener = object : Listener {
            override fun onCancelClicked() {}
            override fun onSaveClicked() {}
            override fun onBatchModeClicked() {}
            override fun onFlashClicked() {}
            override fun onActivateCameraPermission() {}
            override fun onCameraOpened() {}
            override fun imageSnapped(image: ByteArray, captureInfo: CaptureInfo) {}
        }
    }
}
