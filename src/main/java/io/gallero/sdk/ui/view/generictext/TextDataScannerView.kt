/*
 * Hosts a camera preview that feeds frames to a text recognizer and passes each recognition result
 * to a listener, alongside a finder overlay, a word-box preview, flash and cancel buttons, and a
 * camera-permission placeholder. Calling updateState subscribes to the state's streams: a granted
 * permission resumes the camera, and a close signal shuts it down. The camera-open callback waits
 * a short delay, then attaches the recognizer's frame handler, applies flash, and starts reporting
 * frame sizes. The cameraOpened flag and the shared CompositeDisposable link these paths. Both the
 * recognizer and the state must be set before the camera opens, because the delayed setup reads
 * them.
 */
package io.gallero.sdk.ui.view.generictext

import android.content.Context
import android.content.pm.PackageManager
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.gallero.sdk.SdkLicenseError
import io.gallero.sdk.camera.CameraModule
import io.gallero.sdk.camera.CameraOpenCallback
import io.gallero.sdk.camera.CameraPreviewMode
import io.gallero.sdk.camera.FrameHandler
import io.gallero.sdk.camera.FrameHandlerResult
import io.gallero.sdk.generictext.GenericTextRecognitionResult
import io.gallero.sdk.generictext.GenericTextRecognizer
import io.gallero.sdk.generictext.GenericTextRecognizerFrameHandler
import io.gallero.sdk.generictext.TextFilterStrategy
import io.gallero.sdk.ui.base.databinding.GalleroSdkCameraViewPermissionPlaceholderBinding
import io.gallero.sdk.ui.camera.FinderAspectRatio
import io.gallero.sdk.ui.generictext.databinding.GalleroSdkGenericTextCameraViewBinding
import io.gallero.sdk.ui.camera.IGalleroCameraView
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode
import io.gallero.sdk.ui.view.interactor.ShakePauseController
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Represents a Generic Text Scanner View for the Generic Text Scanner use case.
 *
 * @see [ITextDataScannerView]
 */
class TextDataScannerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet
) : FrameLayout(context, attrs), ITextDataScannerView,
    GenericTextRecognizerFrameHandler.ResultHandler {

    internal var cameraBinding: GalleroSdkGenericTextCameraViewBinding
    internal var permissionBinding: GalleroSdkCameraViewPermissionPlaceholderBinding

    /**
     * Assigned only inside the delayed camera-open setup, and only when a recognizer was set by
     * then; handle() relies on it, which works because this view is registered as a result handler
     * right after the assignment.
     */
    private lateinit var frameHandler: GenericTextRecognizerFrameHandler

    /**
     * While this is null, both the per-step recognizer configuration and the frame-handler
     * attachment are skipped without error.
     */
    private var genericTextRecognizer: GenericTextRecognizer? = null

    /**
     * Sets an instance of GenericTextRecognizer to be attached to this view to handle the recognition process.
     */
    fun setGenericTextRecognizer(recognizer: GenericTextRecognizer) {
        this.genericTextRecognizer = recognizer
    }

    private lateinit var state: ITextDataScannerView.State
    private var listener: ITextDataScannerView.Listener = ITextDataScannerView.Listener.NULL
    /**
     * Set true by the open callback and false by closeCamera. The delayed setup and
     * updateFlashState check it, so a close within the delay cancels setup and ignores flash
     * changes.
     */
    private val cameraOpened = AtomicBoolean(false)
    /**
     * closeCamera clears this container, which disposes every stream subscription, including those
     * made by subscribeViews, so a fresh updateState is needed to observe state again after a
     * close.
     */
    private val subscriptions = CompositeDisposable()
    private val pauseController = ShakePauseController(context)

    init {

        cameraBinding =
            GalleroSdkGenericTextCameraViewBinding.inflate(LayoutInflater.from(context), this, true)
        permissionBinding = cameraBinding.cameraPermissionView

        cameraBinding.cancelBtn.setOnClickListener { listener.onCancelClicked() }

        cameraBinding.flashBtn.setOnClickListener {
            listener.onFlashClicked()
        }

        permissionBinding.enableCameraBtn.setOnClickListener {
            listener.onActivateCameraPermission()
        }

        // These defaults apply until the first step arrives: zoom 1.4, a 40 dp finder height
        // converted to pixels (for example, 80 px at density 2.0, truncated by toInt), and a 4:1
        // aspect ratio.
        cameraBinding.finderOverlay.setZoomLevel(DEFAULT_ZOOM_LEVEL)
        cameraBinding.finderOverlay.setFixedFinderHeight(
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                DEFAULT_FINDER_HEIGHT,
                resources.displayMetrics
            ).toInt()
        )
        cameraBinding.finderOverlay.setRequiredAspectRatios(listOf(DEFAULT_ASPECT_RATIO))
        // INVISIBLE rather than GONE keeps the button's layout space on devices without flash
        // hardware.
        cameraBinding.flashBtn.visibility =
            if (context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                View.VISIBLE
            } else {
                View.INVISIBLE
            }

        // Only registers the open callback; the camera itself is resumed later by the permission
        // subscription.
        initCameraView()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        pauseController.onResume()
    }

    override fun onDetachedFromWindow() {
        // The camera is closed and its subscriptions dropped before the view leaves the window.
        closeCamera()
        pauseController.onPause()
        super.onDetachedFromWindow()
    }

    override fun setListener(listener: ITextDataScannerView.Listener) {
        this.listener = listener
    }

    /**
     * Each call adds new subscriptions without removing earlier ones; only closeCamera clears
     * them.
     */
    override fun updateState(newState: ITextDataScannerView.State) {
        this.state = newState
        subscribeViews()
    }

    /**
     * Results arriving while pauseController.check() returns false are dropped entirely. Otherwise
     * the listener gets both successes and errors. A validated success disables the frame handler
     * so recognition stops, and post queues the word-box redraw on the view's UI thread.
     */
    override fun handle(result: FrameHandlerResult<GenericTextRecognitionResult, SdkLicenseError>): Boolean {
        if (pauseController.check()) {
            listener.genericTextScanned(result)
            if (result is FrameHandlerResult.Success) {
                if (result.value.validationSuccessful) {
                    frameHandler.setEnabled(false)
                }
                post {
                    cameraBinding.wordboxPreview.updateCharacters(result.value.wordBoxes)
                }
            }
        }

        return false
    }

    /**
     * Any other mode leaves the camera's orientation lock unchanged.
     */
    override fun setCameraOrientationMode(cameraOrientationMode: CameraOrientationMode) {
        when (cameraOrientationMode) {
            CameraOrientationMode.PORTRAIT -> cameraBinding.galleroCameraView.lockToPortrait(true)
            CameraOrientationMode.LANDSCAPE -> cameraBinding.galleroCameraView.lockToLandscape(true)
            else -> Unit
        }
    }

    override fun setCameraModule(cameraModule: CameraModule) {
        cameraBinding.galleroCameraView.cameraModule = cameraModule
    }

    private fun closeCamera() {
        cameraOpened.set(false)
        // The flag is cleared first, so a pending delayed setup sees the camera as closed before
        // the preview pauses.
        cameraBinding.galleroCameraView.onPause()
        subscriptions.clear()
    }

    private fun initCameraView() {

        // Registered once at construction; the callback fires again on every camera open,
        // reattaching the recognizer and re-subscribing to flash each time.
        cameraBinding.galleroCameraView.previewMode = CameraPreviewMode.FILL_IN

        cameraBinding.galleroCameraView.setCameraOpenCallback(object : CameraOpenCallback {
            override fun onCameraOpened() {
                cameraOpened.set(true)

                with(cameraBinding.galleroCameraView) {

                    // Runs CAMERA_OPENED_DELAY_MILLIS (300 ms) after the open and exits if
                    // closeCamera ran in between.
                    postDelayed({
                        if (!cameraOpened.get()) return@postDelayed

                        genericTextRecognizer?.let { genericTextRecognizer ->
                            frameHandler = GenericTextRecognizerFrameHandler.attach(
                                this as IGalleroCameraView,
                                genericTextRecognizer
                            )
                            frameHandler.addResultHandler(this@TextDataScannerView)
                        }

                        setShutterSound(false)
                        continuousFocus()
                        // The current flash value is applied immediately, and the subscription
                        // below keeps the camera and button in sync with later changes.
                        useFlash(state.flash.value)

                        subscriptions.add(state.flash
                            .subscribeOn(AndroidSchedulers.mainThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe { isFlashEnabled ->
                                updateFlashState(isFlashEnabled)
                            })

                        // Forwards each preview frame's size and orientation to the word-box
                        // preview, so that boxes from results can be placed on the frame.
                        addFrameHandler(object : FrameHandler {
                            override fun handleFrame(previewFrame: FrameHandler.Frame): Boolean {
                                with(cameraBinding.wordboxPreview) {
                                    setFrameWidth(previewFrame.width)
                                    setFrameHeight(previewFrame.height)
                                    setFrameOrientation(previewFrame.frameOrientation)
                                }
                                return false
                            }
                        })

                    }, CAMERA_OPENED_DELAY_MILLIS)

                }
            }
        })
    }

    private fun subscribeViews() {
        // Granting permission resumes the camera, which triggers the open callback; either value
        // toggles the placeholder.
        subscriptions.add(state.cameraPermissionGranted
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { isPermissionGranted ->
                if (isPermissionGranted) {
                    cameraBinding.galleroCameraView.onResume()
                }
                updateCameraPermissionView(isPermissionGranted)
            })

        subscriptions.add(state.cameraClosed
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Closing also clears these same subscriptions, so no further state emissions are
                // handled.
                closeCamera()
            })

        subscriptions.add(state.currentStep
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { step ->
                genericTextRecognizer?.let { genericTextRecognizer ->
                    genericTextRecognizer.matchSubstringForPattern = step.shouldMatchSubstring
                    genericTextRecognizer.setValidator(
                        step.pattern,
                        step.validationCallback
                    )
                    genericTextRecognizer.setCleaner(step.cleanRecognitionResultCallback)
                    genericTextRecognizer.allowedSymbols = step.allowedSymbols
                    genericTextRecognizer.textFilterStrategy = step.textFilterStrategy

                    // A value of -1 means unset: Document gives 0 ms, and any other strategy gives
                    // 1000 ms; any other value is used as given. For example, -1 with
                    // LicensePlateML yields a 1000 ms delay.
                    val shakeDelay = step.significantShakeDelay.let { stepValue ->
                        // Check configuration value, use default if not specified
                        if (stepValue == -1L) {
                            when (step.textFilterStrategy) {
                                TextFilterStrategy.Document -> {
                                    // No delay after shaking for documents
                                    0L
                                }
                                else -> {
                                    DEFAULT_SHAKE_DELAY_LICENSE_PLATE_LCD
                                }
                            }
                        } else {
                            stepValue
                        }
                    }

                    pauseController.setDelayAfterMove(shakeDelay)

                    cameraBinding.finderDescription.text = step.guidanceText
                    cameraBinding.finderOverlay.setZoomLevel(step.preferredZoom)
                    // A height of -1 selects 70 dp for LCD and license-plate strategies and 40 dp
                    // otherwise, converted to pixels with the display density.
                    cameraBinding.finderOverlay.setFixedFinderHeight(
                        TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            if (step.unzoomedFinderHeight == -1.0f) {
                                when (step.textFilterStrategy) {
                                    TextFilterStrategy.LcdDotMatrixDisplay,
                                    TextFilterStrategy.LicensePlateClassic,
                                    TextFilterStrategy.LicensePlateML -> DEFAULT_FINDER_LCD_HEIGHT
                                    else -> DEFAULT_FINDER_HEIGHT
                                }
                            } else {
                                step.unzoomedFinderHeight
                            },
                            resources.displayMetrics
                        ).toInt()
                    )
                    // Each step replaces the finder's aspect ratios with its single ratio.
                    cameraBinding.finderOverlay.setRequiredAspectRatios(listOf(step.aspectRatio))
                }
            })
    }

    private fun updateCameraPermissionView(cameraPermissionGranted: Boolean) {
        if (cameraPermissionGranted) {
            permissionBinding.cameraPermissionView.visibility = GONE
        } else {
            permissionBinding.cameraPermissionView.visibility = VISIBLE
        }
    }

    /**
     * Before the camera opens, or after it closes, flash requests change neither the button nor
     * the camera.
     */
    internal fun updateFlashState(flash: Boolean) {
        if (cameraOpened.get()) {
            cameraBinding.flashBtn.isChecked = flash
            cameraBinding.galleroCameraView.useFlash(flash)
        }
    }

    companion object {
        /**
         * Used to delay the post-open setup in initCameraView.
         */
        private const val CAMERA_OPENED_DELAY_MILLIS = 300L
        private const val DEFAULT_ZOOM_LEVEL = 1.4f
        private const val DEFAULT_FINDER_HEIGHT = 40f
        private const val DEFAULT_FINDER_LCD_HEIGHT = 70f
        /**
         * Used as the shake delay for any strategy except Document when a step leaves it unset.
         */
        private const val DEFAULT_SHAKE_DELAY_LICENSE_PLATE_LCD = 1000L
        private val DEFAULT_ASPECT_RATIO = FinderAspectRatio(4.0, 1.0)
    }

}
