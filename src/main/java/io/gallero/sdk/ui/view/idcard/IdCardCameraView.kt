/*
 * Hosts the camera preview for ID card scanning, inflating a layout that already contains the
 * permission placeholder, and passes button taps and scan results to the current listener. When
 * the camera reports it is open, a delayed task attaches an IdCardScannerFrameHandler to the
 * preview, turns on continuous focus and applies the flash value, and from then on results arrive
 * through handle. updateState provides the observable state: a permission grant resumes the
 * preview and toggles the placeholder, and a cameraClosed event pauses the preview. setIdScanner
 * has to run before the camera opens, because the open callback attaches nothing when no scanner
 * is set.
 */
package io.gallero.sdk.ui.view.idcard

import android.content.Context
import android.content.pm.PackageManager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.gallero.sdk.SdkLicenseError
import io.gallero.sdk.camera.CameraModule
import io.gallero.sdk.camera.CameraOpenCallback
import io.gallero.sdk.camera.CameraPreviewMode
import io.gallero.sdk.camera.FrameHandlerResult
import io.gallero.sdk.idcardscanner.IdCardScanner
import io.gallero.sdk.idcardscanner.IdCardScannerFrameHandler
import io.gallero.sdk.idcardscanner.IdScanResult
import io.gallero.sdk.ui.base.databinding.GalleroSdkCameraViewPermissionPlaceholderBinding
import io.gallero.sdk.ui.idcard.databinding.GalleroSdkIdcardCameraViewBinding
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode

import java.util.concurrent.atomic.AtomicBoolean

class IdCardCameraView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs), IIdCardCameraView,
    IdCardScannerFrameHandler.ResultHandler {

    internal lateinit var cameraBinding: GalleroSdkIdcardCameraViewBinding
    internal lateinit var permissionBinding: GalleroSdkCameraViewPermissionPlaceholderBinding


    /**
     * Assigned only inside the delayed open callback, so reading it before the camera has opened
     * with a scanner throws UninitializedPropertyAccessException.
     */
    private lateinit var idCardScannerFrameHandler: IdCardScannerFrameHandler
    /**
     * Nullable: while no scanner is set, the open callback attaches no frame handler, and the
     * accepted-types and sharpness setters do nothing.
     */
    private var idcardScanner: IdCardScanner? = null

    /**
     * Replaced by updateState, so the flash value read when the camera opens comes from whatever
     * state is current at that moment.
     */
    private var state: IIdCardCameraView.State = IIdCardCameraView.State.DEFAULT

    /**
     * Starts as a null object so that button and result callbacks never need a null check.
     */
    private var listener: IIdCardCameraView.Listener = IIdCardCameraView.Listener.NULL

    /**
     * Set true by the open callback and false by closeCamera; the delayed attach and the flash
     * updates check it and do nothing if the camera has closed in the meantime.
     */
    private val cameraOpened = AtomicBoolean(false)
    /**
     * clear disposes the subscriptions but keeps the container usable, so a later updateState can
     * add new ones.
     */
    private val subscriptions = CompositeDisposable()

    init {

        val layoutInflater = LayoutInflater.from(context)
        cameraBinding =
            GalleroSdkIdcardCameraViewBinding.inflate(layoutInflater, this, true)

        // The placeholder is part of the inflated camera layout, so it is shown and hidden by
        // visibility rather than by adding or removing a view.
        permissionBinding = cameraBinding.cameraPermissionView


        cameraBinding.cancelBtn.setOnClickListener { listener.onCancelClicked() }

        cameraBinding.flashBtn.setOnClickListener { listener.onFlashClicked() }

        permissionBinding.enableCameraBtn.setOnClickListener { listener.onActivateCameraPermission() }


        // Without a flash the button becomes INVISIBLE rather than GONE, so it still takes up its
        // space in the layout.
        cameraBinding.flashBtn.visibility =
            if (context.packageManager
                    .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)
            ) View.VISIBLE else View.INVISIBLE

        initCameraView()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Leaving the window has the same effect as a cameraClosed event: the preview pauses and
        // subscriptions are dropped.
        closeCamera()
    }

    override fun setListener(listener: IIdCardCameraView.Listener) {
        this.listener = listener
    }

    override fun updateState(newState: IIdCardCameraView.State) {
        this.state = newState
        // Adds new subscriptions on the new state's observables, and subscriptions from an earlier
        // state stay in the composite until closeCamera clears them.
        subscribeViews()
    }

    override fun setCameraOrientationMode(cameraOrientationMode: CameraOrientationMode) {
        // Modes other than PORTRAIT and LANDSCAPE leave the preview's orientation lock as it is.
        when (cameraOrientationMode) {
            CameraOrientationMode.PORTRAIT -> cameraBinding.galleroCameraView.lockToPortrait(true)
            CameraOrientationMode.LANDSCAPE -> cameraBinding.galleroCameraView.lockToLandscape(true)
            else -> {}
        }
    }

    override fun setCameraModule(cameraModule: CameraModule) {
        cameraBinding.galleroCameraView.setCameraModule(cameraModule)
    }


    override fun handle(result: FrameHandlerResult<IdScanResult, SdkLicenseError>): Boolean {
        // Each result, whether a scan or a license error, goes straight to the listener.
        listener.idCardScanned(result)
        return false
    }



    fun setIdScanner(idCardScanner: IdCardScanner) {
        idcardScanner = idCardScanner
    }

    fun setAcceptedDocumentTypes(documentTypes: ArrayList<IdScanResult.DocumentType>) {
        // Only reaches a scanner that is already set; a value given before setIdScanner is
        // dropped.
        idcardScanner?.setAcceptedDocumentTypes(documentTypes)
    }

    fun setSharpnessAcceptanceFactor(sharpnessAcceptanceFactor: Float) {
        idcardScanner?.setAcceptedSharpnessScore(sharpnessAcceptanceFactor)
    }

    private fun closeCamera() {
        // Clearing the flag first makes a pending delayed attach or flash update return without
        // acting.
        cameraOpened.set(false)
        cameraBinding.galleroCameraView.onPause()
        subscriptions.clear()
    }

    private fun initCameraView() {
        // The open callback is registered once, at construction, and reacts to each camera open
        // that follows.
        cameraBinding.galleroCameraView.previewMode = CameraPreviewMode.FILL_IN
        cameraBinding.galleroCameraView.setCameraOpenCallback(object : CameraOpenCallback {
            override fun onCameraOpened() {
                cameraOpened.set(true)
                idcardScanner?.let {
                    // Attach the frame handler only after the camera has settled
                    cameraBinding.galleroCameraView.postDelayed(
                        {
                            // Checked again after the delay because the camera may have closed
                            // during those 300 ms.
                            if (!cameraOpened.get()) return@postDelayed
                            // Uses the scanner captured when the camera opened, not one set during
                            // the delay.
                            idCardScannerFrameHandler = IdCardScannerFrameHandler.attach(cameraBinding.galleroCameraView, it)
                            idCardScannerFrameHandler.addResultHandler(this@IdCardCameraView)

                            cameraBinding.galleroCameraView.setShutterSound(false)
                            cameraBinding.galleroCameraView.continuousFocus()
                            // Applies the current flash value right away, and the subscription
                            // below follows later changes.
                            cameraBinding.galleroCameraView.useFlash(state.flash.value)
                            listener.onCameraOpened()
                            subscriptions.add(
                                state.flash
                                    .subscribeOn(AndroidSchedulers.mainThread())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe { flash -> updateFlashState(flash) },
                            )
                        }, CAMERA_OPENED_DELAY_MILLIS,
                    )
                }
            }
        })
    }

    /**
     * Called from updateState, so the permission and close handling always follow the latest state
     * object.
     */
    private fun subscribeViews() {
        subscriptions.add(
            state.cameraPermissionGranted
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ granted ->
                    if (granted) {
                        // Only a grant resumes the preview, which in turn triggers the open
                        // callback; a denial just shows the placeholder.
                        cameraBinding.galleroCameraView.onResume()
                    }
                    updateCameraPermissionView(granted)
                }),
        )
        subscriptions.add(
            state.cameraClosed
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { closeCamera() },
        )
    }

    private fun updateCameraPermissionView(cameraPermissionGranted: Boolean) {
        if (cameraPermissionGranted) {
            permissionBinding.cameraPermissionView.visibility = View.GONE
        } else {
            permissionBinding.cameraPermissionView.visibility = View.VISIBLE
        }
    }

    private fun updateFlashState(flash: Boolean) {
        // Ignored while the camera is closed, so the button's checked mark is not updated then
        // either.
        if (cameraOpened.get()) {
            cameraBinding.flashBtn.isChecked = flash
            cameraBinding.galleroCameraView.useFlash(flash)
        }
    }

    companion object {
        /**
         * Wait between the open callback and attaching the frame handler.
         */
        private const val CAMERA_OPENED_DELAY_MILLIS: Long = 300
    }
}
