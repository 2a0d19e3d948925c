/*
 * Presenter for the generic document camera screen. On resume it creates the default view state
 * and applies any pending flash setting. It then links the camera-opened signal to a permission
 * check, the permission state to the scanning session, and the session's paused state back to the
 * view. Successful recognitions go to the scanning session. A license failure, a cancel click or a
 * permission request is sent as a string command to the Navigator. Pause emits camera-closed and
 * drops every subscription, and the next resume wires them again.
 */
package io.gallero.sdk.ui.view.genericdocument

import io.reactivex.disposables.CompositeDisposable
import io.gallero.sdk.SdkLicenseError
import io.gallero.sdk.camera.FrameHandlerResult
import io.gallero.sdk.genericdocument.GenericDocumentRecognitionResult
import io.gallero.sdk.ui.utils.CrossViewStatePresenter
import io.gallero.sdk.ui.utils.events.Signal
import io.gallero.sdk.ui.utils.navigator.Navigator
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase
import javax.inject.Inject

class GenericDocumentCameraPresenter @Inject constructor(
        var checkCameraPermissionUseCase: CheckCameraPermissionUseCase?,
        private val navigator: Navigator,
        private val scanningSession: GenericDocumentScanningSession
) : CrossViewStatePresenter<IGenericDocumentCameraView.State, IGenericDocumentCameraView>(),
      IGenericDocumentCameraView.Listener {


    companion object {
        const val NAVIGATE_CAMERA_PERMISSION_SETTINGS = "NAVIGATE_CAMERA_PERMISSION_SETTINGS"
        const val NAVIGATE_CANCEL_SNAPPING = "NAVIGATE_CANCEL_SNAPPING"
        const val NAVIGATE_CANCEL_LICENSE_INVALID = "NAVIGATE_CANCEL_LICENSE_INVALID"
        const val NAVIGATE_REQUEST_CAMERA_PERMISSION = "NAVIGATE_REQUEST_CAMERA_PERMISSION"
    }

    private val subscriptions = CompositeDisposable()

    /// Flash setting given before the view state exists; it is put on the
    /// flash processor once the default state has been created in resume
    private var flashConfiguration: Boolean? = null

    /**
     * The cameraOpened signal is pushed last, after the subscriptions below exist, so the
     * permission check chain receives this resume's signal.
     */
    override fun resume(view: IGenericDocumentCameraView) {
        super.resume(view)
        view.setListener(this)

        // state is null only on the first resume, so a flash setting is applied to the state just
        // once. A later setFlashEnabled call only updates flashConfiguration.
        if (state == null) {
            updateState(IGenericDocumentCameraView.State.DEFAULT)
            val isFlashEnabled = flashConfiguration
            if (isFlashEnabled != null) {
                state!!.flash.onNext(isFlashEnabled)
            }
        }
        val currentState = state ?: return

        // On a false result, the navigator is first asked to request permission, and false is
        // still published, so the session learns that scanning is not ready.
        subscriptions.add(currentState.cameraOpened
                .flatMap { checkCameraPermissionUseCase?.checkCameraPermission() }
                .subscribe({
                    if (!it) {
                        navigator.navigate(NAVIGATE_REQUEST_CAMERA_PERMISSION)
                    }
                    currentState.cameraPermissionGranted.onNext(it)
                }))

        // Grants from this check and from the permission callbacks below all pass through this
        // subscription into pushScanReadyState.
        subscriptions.add(currentState.cameraPermissionGranted.subscribe { permissionGranted ->
            scanningSession.pushScanReadyState(permissionGranted)
        })

        subscriptions.add(scanningSession.observeScanningPausedState().subscribe {
            currentState.scanningPaused.onNext(it)
        })

        currentState.cameraOpened.onNext(Signal.signal())
    }

    override fun pause() {
        super.pause()

        state?.cameraClosed?.onNext(Signal.signal())

        // clear disposes the current subscriptions but keeps the container usable, so the next
        // resume can add new ones.
        subscriptions.clear()
        checkCameraPermissionUseCase = null
    }

    override fun onActivateCameraPermission() {
        navigator.navigate(NAVIGATE_CAMERA_PERMISSION_SETTINGS)
    }

    override fun onCancelClicked() {
        // Subscriptions are dropped before navigating so that no further permission or pause
        // updates reach the session or view while leaving.
        subscriptions.clear()
        navigator.navigate(NAVIGATE_CANCEL_SNAPPING)
    }

    override fun onCameraOpened() {

    }

    override fun onFlashClicked() {
        state?.let {
            // Toggles the flash, so a current true becomes false. This relies on flash already
            // holding a value.
            it.flash.onNext(!it.flash.value!!)
        }
    }

    /**
     * Successful results with any other recognition status are ignored. A Failure carries a
     * license error and ends scanning through the license-invalid cancel route.
     */
    override fun documentScanned(result: FrameHandlerResult<GenericDocumentRecognitionResult, SdkLicenseError>) {
        if (result is FrameHandlerResult.Success<GenericDocumentRecognitionResult>) {
            val recognitionResult = result.value
            if (recognitionResult.status == GenericDocumentRecognitionResult.RecognitionStatus.Success) {
                scanningSession.pushNewDocumentRecognitionResult(recognitionResult)
            }
        } else if (result is FrameHandlerResult.Failure<SdkLicenseError>) {
                subscriptions.clear()
                navigator.navigate(NAVIGATE_CANCEL_LICENSE_INVALID)
        }
    }

    override fun cameraPermissionGranted() {
        state?.cameraPermissionGranted?.onNext(true)
    }

    override fun cameraPermissionDenied() {
        state?.cameraPermissionGranted?.onNext(false)
    }

    /**
     * Only stores the value; it reaches the flash subject when resume creates the default state.
     */
    fun setFlashEnabled(flashEnabled: Boolean) {
        flashConfiguration = flashEnabled
    }
}
