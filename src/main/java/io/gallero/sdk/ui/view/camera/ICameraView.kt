/*
 * Lets a presenter set up the camera view and register a Listener for the user's actions. State
 * holds the processors through which the presenter drives what the view shows. Listener.NULL does
 * nothing and can fill the listener slot when no real listener is set.
 */
package io.gallero.sdk.ui.view.camera

import io.gallero.sdk.camera.CameraModule
import io.gallero.sdk.camera.CameraPreviewMode
import io.gallero.sdk.camera.CaptureInfo
import io.gallero.sdk.ui.utils.StatelessView
import io.gallero.sdk.ui.utils.events.Signal
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode
import io.reactivex.processors.BehaviorProcessor
import io.reactivex.processors.PublishProcessor

/**
 * The document scanner's camera view as its presenter sees it.
 */
interface ICameraView : StatelessView<ICameraView.State> {

    fun setCameraPreviewMode(cameraPreviewMode: CameraPreviewMode)

    fun setIgnoreBadAspectRatio(ignoreBadAspectRatio: Boolean)

    fun setCameraOrientationMode(cameraOrientationMode: CameraOrientationMode)

    fun setCameraModule(cameraModule: CameraModule)

    /**
     * CameraPresenter sets itself here on every resume.
     */
    fun setListener(listener: Listener)

    /**
     * Behavior processors replay their latest value to a new subscriber, so a view attached later
     * still sees the current flags. The Publish processors reach only the subscribers present when
     * they emit.
     */
    class State {
        val flash: BehaviorProcessor<Boolean> = BehaviorProcessor.createDefault(false)
        // Shutter sound and auto-snapping start on, the other flags start off, and the page count
        // starts at 0.
        val shutterSoundEnabled: BehaviorProcessor<Boolean> = BehaviorProcessor.createDefault(true)
        val autoSnapping: BehaviorProcessor<Boolean> = BehaviorProcessor.createDefault(true)
        val pictureProcessing: BehaviorProcessor<Boolean> = BehaviorProcessor.createDefault(false)
        val multiPage: BehaviorProcessor<Boolean> = BehaviorProcessor.createDefault(false)
        val showStartupMessage: BehaviorProcessor<Boolean> = BehaviorProcessor.createDefault(false)
        // No replay: a view that subscribes after the permission answer does not receive it until
        // the next check.
        val cameraPermissionGranted: PublishProcessor<Boolean> = PublishProcessor.create()
        val cameraClosed: PublishProcessor<Signal> = PublishProcessor.create()
        val snappedPagesCount: BehaviorProcessor<Int> = BehaviorProcessor.createDefault(0)

        companion object {
            // One shared instance, so every user of DEFAULT shares the same processors and sees
            // the same emissions.
            @JvmField
            val DEFAULT = State()
        }
    }

    interface Listener {
        fun onCancelClicked()
        fun onSavePagesClicked()
        fun onAutoSnappingClicked()
        fun onMultiPageClicked()
        fun onFlashClicked()
        fun onActivateCameraPermission()
        fun onCameraOpened()
        fun onLicenseInvalid()
        fun pageSnapped(image: ByteArray, captureInfo: CaptureInfo)

        companion object {
            // Every callback is a no-op.
            val NULL: Listener = object : Listener {
                override fun onCancelClicked() {}
                override fun onSavePagesClicked() {}
                override fun onAutoSnappingClicked() {}
                override fun onMultiPageClicked() {}
                override fun onFlashClicked() {}
                override fun onActivateCameraPermission() {}
                override fun onCameraOpened() {}
                override fun onLicenseInvalid() {}
                override fun pageSnapped(image: ByteArray, captureInfo: CaptureInfo) {}
            }
        }
    }
}
