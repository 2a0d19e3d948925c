/*
 * Hosts the document scanner camera screen: it builds a dependency component, injects a presenter
 * and a permission use case, and reads a scanner configuration map out of its arguments. When the
 * view is inflated, each known configuration parameter is applied to the presenter, the camera
 * view or the camera view's inner layout, in the order the parameters are declared. onStart binds
 * the navigator to the host activity and resumes the presenter with the camera view; onStop pauses
 * the presenter and unbinds the navigator. Navigation events matched by CameraNavigator nodes call
 * methods on DocumentScannerActivity. Camera permission requests start and end here, and the
 * result is reported to the presenter.
 */
package io.gallero.sdk.ui.view.camera

import android.Manifest
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import io.gallero.sdk.R
import io.gallero.sdk.camera.CameraModule
import io.gallero.sdk.camera.CameraPreviewMode
import io.gallero.sdk.databinding.GalleroSdkFragmentCameraBinding
import io.gallero.sdk.persistence.PageStorageProcessor
import io.gallero.sdk.process.ImageFilterType
import io.gallero.sdk.ui.di.components.CameraComponent
import io.gallero.sdk.ui.di.components.DaggerCameraComponent
import io.gallero.sdk.ui.di.components.SDKUIComponent
import io.gallero.sdk.ui.di.modules.NavigatorModule
import io.gallero.sdk.ui.utils.navigator.Navigable
import io.gallero.sdk.ui.utils.navigator.Navigator
import io.gallero.sdk.ui.utils.navigator.NodeNavigator
import io.gallero.sdk.ui.utils.navigator.Nodes
import io.gallero.sdk.ui.view.base.BaseFragment
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode
import io.gallero.sdk.ui.view.camera.configuration.DocumentScannerAccessibilityConfiguration
import io.gallero.sdk.ui.view.camera.configuration.DocumentScannerConfigurationParams
import io.gallero.sdk.ui.view.camera.configuration.DocumentScannerConfigurationParams.*
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase
import java.io.Serializable
import javax.inject.Inject

/**
 * Camera screen fragment that wires configuration, presenter lifecycle, navigation and camera
 * permission handling together; create it with newInstance so the configuration bundle is in its
 * arguments before onCreate runs.
 */
class CameraFragment : BaseFragment(), Navigable {

    init {
        // With a retained instance the fragment object, and so its component, injected presenter
        // and configuration map, survives activity recreation; onCreate is not called again for
        // the retained instance, but the view is inflated again and the configuration is reapplied
        // to it.
        retainInstance = true
    }

    /**
     * Backing field for the view binding; it is non-null only between onCreateView and
     * onDestroyView.
     */
    private var _fragmentBinding: GalleroSdkFragmentCameraBinding? = null

    /**
     * Throws a NullPointerException when read outside the view's lifetime, so onStart and
     * applyConfiguration must only run after onCreateView has set the backing field.
     */
    private val fragmentBinding: GalleroSdkFragmentCameraBinding get() = _fragmentBinding!!

    /**
     * Created once per fragment instance and shared by getNavigator; it is attached to the
     * activity only between onStart and onStop.
     */
    private val navigator: CameraNavigator = CameraNavigator()

    /**
     * Built in onCreate; it supplies the presenter and permission use case through inject.
     */
    private lateinit var cameraComponent: CameraComponent

    /**
     * Starts empty, so without a configuration bundle applyConfiguration finds no keys and only
     * the top bar button colors (which fall back to resource colors) get applied.
     */
    private var cameraConfiguration: Map<String, Any> = hashMapOf()

    /**
     * Set by cameraComponent.inject in onCreate; any use before that throws an
     * uninitialized-property exception.
     */
    @Inject
    lateinit var cameraPresenter: CameraPresenter

    @Inject
    lateinit var checkCameraPermissionUseCase: CheckCameraPermissionUseCase


    /**
     * Injection has to finish here, before onCreateView, because applyConfiguration calls
     * presenter setters as soon as the view is inflated.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The component depends on the SDK UI component fetched through getSDKUIComponent and on a
        // NavigatorModule that is given this fragment as its Navigable.
        cameraComponent = DaggerCameraComponent.builder()
            .sDKUIComponent(getSDKUIComponent(SDKUIComponent::class.java))
            .navigatorModule(NavigatorModule(this))
            .build()
        cameraComponent.inject(this)

        // Only bundle keys that match a declared parameter key are kept; any other key is dropped.
        // For example, a bundle holding the AUTO_SNAPPING_ENABLED key with true plus an unrelated
        // key yields a one-entry map. A matching key stored with a null value makes the !! throw.
        arguments?.getBundle(CUSTOM_CONFIGURATION)?.let { bundle ->

            val mutableMap = DocumentScannerConfigurationParams.values()
                .filter { bundle.containsKey(it.key) }
                .associate { it.key to bundle.getSerializable(it.key)!! }

            // Replaces the whole map rather than merging, so the bundle is the only source of
            // configuration.
            setConfiguration(mutableMap)
        }
    }

    /**
     * Applies the configuration to the freshly inflated views before returning them, so the
     * settings are in place before onStart resumes the presenter.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without attaching to the container; the fragment framework adds the returned
        // root itself.
        _fragmentBinding = GalleroSdkFragmentCameraBinding.inflate(inflater, container, false)
        applyConfiguration(fragmentBinding)
        return fragmentBinding.root
    }

    /**
     * Runs every time the fragment becomes visible, after onCreateView, so fragmentBinding is
     * available here.
     */
    override fun onStart() {
        super.onStart()
        // The navigator is bound only while the fragment is attached to an activity; when activity
        // is null it stays unbound.
        activity?.let {
            navigator.bind(it)
        }
        // The use case is handed to the presenter before resume on each start, so it is set
        // whenever the presenter resumes.
        cameraPresenter.setCheckCameraPermissionUseCase(checkCameraPermissionUseCase)
        cameraPresenter.resume(fragmentBinding.cameraView)
    }

    /**
     * The presenter is paused before the navigator is unbound, mirroring the bind-then-resume
     * order in onStart.
     */
    override fun onStop() {
        super.onStop()
        cameraPresenter.pause()
        navigator.unbind()
    }

    override fun onDestroyView() {
        // Clearing the binding before super releases the view references; fragmentBinding throws
        // until the next onCreateView.
        _fragmentBinding = null
        super.onDestroyView()
    }

    /**
     * Returns the same navigator instance every time, bound or not.
     */
    override fun getNavigator(): Navigator {
        return navigator
    }


    /**
     * Navigator over DocumentScannerActivity built from five action nodes; each node pairs an
     * event filter with an action run on the bound activity.
     */
    internal class CameraNavigator : NodeNavigator<DocumentScannerActivity>(
        listOf(
            cancelSnapping(),
            cancelSnappingLicenseInvalid(),
            closeSnapping(),
            activateCameraPermission(),
            requestCameraPermission()
        )
    ) {

        /**
         * Builders and actions live in the companion so the node list can be built in the
         * superclass constructor call, before any instance state exists.
         */
        companion object {

            /**
             * Returns navigation node for cancelling the snapping process.
             */
            private fun cancelSnapping(): NodeNavigator.NavigationNode<DocumentScannerActivity> {
                // Matches only the "NAVIGATE_CANCEL_SNAPPING" event through an anyOf filter with a
                // single entry.
                return Nodes.actionNode(
                    filter = Nodes.anyOf(listOf("NAVIGATE_CANCEL_SNAPPING")),
                    action = cancelSnappingAction
                )
            }

            /**
             * Ignores the event data and simply finishes the activity.
             */
            private val cancelSnappingAction: (activity: DocumentScannerActivity, data: Any?) -> Unit =
                { activity, _ ->
                    activity.finish()
                }

            /**
             * Returns navigation node for closing the document scanner when the license is invalid.
             */
            private fun cancelSnappingLicenseInvalid(): NodeNavigator.NavigationNode<DocumentScannerActivity> {
                // Matches only the "NAVIGATE_CANCEL_LICENSE_INVALID" event.
                return Nodes.actionNode(
                    filter = Nodes.anyOf(listOf("NAVIGATE_CANCEL_LICENSE_INVALID")),
                    action = cancelSnappingLicenseInvalidAction
                )
            }

            /**
             * Ends the activity through finishWithLicenseException instead of a plain finish,
             * ignoring the data.
             */
            private val cancelSnappingLicenseInvalidAction: (activity: DocumentScannerActivity, data: Any?) -> Unit =
                { activity, _ ->
                    activity.finishWithLicenseException()
                }

            /**
             * Returns navigation node for closing the document scanner.
             */
            private fun closeSnapping(): NodeNavigator.NavigationNode<DocumentScannerActivity> {
                // Unlike the other nodes, this one is selected by the event's type rather than by
                // a named event.
                return Nodes.actionNode(
                    filter = closeSnappingFilter,
                    action = closeSnappingAction
                )
            }

            /**
             * Accepts any List, whatever its element type or size, including an empty list.
             */
            private val closeSnappingFilter: (event: Any) -> Boolean =
                { event ->
                    event is List<*>
                }

            /**
             * Passes its data argument through to activity.finish(data), unlike the cancel action,
             * which calls finish with no argument.
             */
            private val closeSnappingAction: (activity: DocumentScannerActivity, data: Any?) -> Unit =
                { activity, data ->
                    activity.finish(data)
                }

            /**
             * Returns a navigation node for activating the camera permission.
             */
            private fun activateCameraPermission(): NodeNavigator.NavigationNode<DocumentScannerActivity> {
                // Matches only the "NAVIGATE_CAMERA_PERMISSION_SETTINGS" event.
                return Nodes.actionNode(
                    filter = Nodes.anyOf(listOf("NAVIGATE_CAMERA_PERMISSION_SETTINGS")),
                    action = activateCameraPermissionAction
                )
            }

            /**
             * Delegates to the activity's activateCameraPermission and ignores the data.
             */
            private val activateCameraPermissionAction: (activity: DocumentScannerActivity, data: Any?) -> Unit =
                { activity, _ ->
                    activity.activateCameraPermission()
                }

            /**
             * Returns a navigation node for requesting the camera permission.
             */
            private fun requestCameraPermission(): NodeNavigator.NavigationNode<DocumentScannerActivity> {
                // Matches only the "NAVIGATE_REQUEST_CAMERA_PERMISSION" event.
                return Nodes.actionNode(
                    filter = Nodes.anyOf(listOf("NAVIGATE_REQUEST_CAMERA_PERMISSION")),
                    action = requestCameraPermissionAction
                )
            }

            /**
             * Delegates to the activity's requestCameraPermission and ignores the data.
             */
            private val requestCameraPermissionAction: (activity: DocumentScannerActivity, data: Any?) -> Unit =
                { activity, _ ->
                    activity.requestCameraPermission()
                }
        }
    }

    /**
     * Called from onCreate only when the arguments contain a configuration bundle.
     */
    private fun setConfiguration(map: Map<String, Any>) {
        cameraConfiguration = map
    }

    /**
     * Walks every declared parameter in enum order, so settings are applied in declaration order
     * whatever order the map has. Each branch casts the stored value to one exact type, and a
     * value of another type throws ClassCastException; for example, AUTO_SNAPPING_ENABLED stored
     * as the String "true" fails, and an Int stored where a Float is read also fails.
     */
    private fun applyConfiguration(cameraBinding: GalleroSdkFragmentCameraBinding) {
        // This is the camera view's own layout binding, not the fragment binding. Its views are
        // nested inside cameraBinding.cameraView.
        val binding = cameraBinding.cameraView.binding
        DocumentScannerConfigurationParams.values().forEach {
            when (it) {
                // Snapping, filter, flash, page and sound options go to the presenter rather than
                // to a view.
                AUTO_SNAPPING_ENABLED -> it.checkIfValuePresented { _ ->
                    val snappingEnabledKey = cameraConfiguration[it.key] as Boolean
                    cameraPresenter.setAutoSnappingEnabled(
                        snappingEnabledKey
                    )
                }

                IMAGE_FILTER_TYPE -> it.checkIfValuePresented { _ ->
                    val filterTypeKey = cameraConfiguration[it.key] as ImageFilterType
                    cameraPresenter.setImageFilterType(filterTypeKey)
                }

                // The focus delay is set on the inner galleroCameraView, not on the outer camera
                // view.
                DELAY_AFTER_FOCUS_COMPLETE_MS -> it.checkIfValuePresented { _ ->
                    val delayAfterFocusKey = cameraConfiguration[it.key] as Int
                    binding.galleroCameraView.setDelayAfterFocusCompleteMs(
                        delayAfterFocusKey
                    )
                }

                FLASH_ENABLED -> it.checkIfValuePresented { _ ->
                    val flashEnabledKey = cameraConfiguration[it.key] as Boolean
                    cameraPresenter.setFlashEnabled(flashEnabledKey)
                }

                MULTI_PAGE_ENABLED -> it.checkIfValuePresented { _ ->
                    val multiPageEnabledKey = cameraConfiguration[it.key] as Boolean
                    cameraPresenter.setMultiPageEnabled(
                        multiPageEnabledKey
                    )
                }

                // Stored as an Int; the value goes to the presenter unchanged, with no range check
                // here.
                MAX_NUMBER_OF_PAGES -> it.checkIfValuePresented { _ ->
                    val maxNumberOfPagesKey = cameraConfiguration[it.key] as Int
                    cameraPresenter.setMaxNumberOfPages(
                        maxNumberOfPagesKey
                    )
                }

                // Must be stored as a Float; a Double such as 0.5 fails the cast.
                AUTO_SNAPPING_SENSITIVITY -> it.checkIfValuePresented { _ ->
                    val autoSnappingKey = cameraConfiguration[it.key] as Float
                    cameraBinding.cameraView.setAutosnappingSensitivity(
                        autoSnappingKey
                    )
                }

                // Preview mode, orientation mode, camera module, aspect ratio handling and score
                // thresholds are all set on the outer camera view.
                CAMERA_PREVIEW_MODE -> it.checkIfValuePresented { _ ->
                    val cameraPreviewModeKey = cameraConfiguration[it.key] as CameraPreviewMode
                    cameraBinding.cameraView.setCameraPreviewMode(cameraPreviewModeKey)
                }

                ORIENTATION_LOCK_MODE -> it.checkIfValuePresented { _ ->
                    val captureModeKey = cameraConfiguration[it.key] as CameraOrientationMode
                    cameraBinding.cameraView.setCameraOrientationMode(captureModeKey)
                }

                // The camera module is set at this parameter's place in the enum order, relative to the
                // settings applied around it.
                CAMERA_MODULE -> it.checkIfValuePresented { _ ->
                    val cameraModuleKey = cameraConfiguration[it.key] as CameraModule
                    cameraBinding.cameraView.setCameraModule(
                        cameraModuleKey
                    )
                }

                IGNORE_BAD_ASPECT_RATIO -> it.checkIfValuePresented { _ ->
                    val ignoreAspectRatioKey = cameraConfiguration[it.key] as Boolean
                    cameraBinding.cameraView.setIgnoreBadAspectRatio(
                        ignoreAspectRatioKey
                    )
                }
                // Angle and size scores must be stored as Double, unlike the Float sensitivity and
                // image scale.
                ACCEPTED_ANGLE_SCORE -> it.checkIfValuePresented { _ ->
                    val angleScoreKey = cameraConfiguration[it.key] as Double
                    cameraBinding.cameraView.setAcceptedAngleScore(
                        angleScoreKey
                    )
                }

                ACCEPTED_SIZE_SCORE -> it.checkIfValuePresented { _ ->
                    val sizeScoreKey = cameraConfiguration[it.key] as Double
                    cameraBinding.cameraView.setAcceptedSizeScore(
                        sizeScoreKey
                    )
                }

                // Read as a Float and passed to the presenter.
                IMAGE_SCALE -> it.checkIfValuePresented { _ ->
                    val imageScaleKey = cameraConfiguration[it.key] as Float
                    cameraPresenter.setImageScale(
                        imageScaleKey
                    )
                }
                // Expects a PageStorageProcessor.Configuration.Size instance, which the presenter
                // receives as the limit.
                DOCUMENT_IMAGE_SIZE_LIMIT -> it.checkIfValuePresented { _ ->
                    val captureImageSizeLimitKey = cameraConfiguration[it.key] as PageStorageProcessor.Configuration.Size
                    cameraPresenter.setDocumentImageSizeLimit(
                        captureImageSizeLimitKey
                    )
                }
                // Every polygon setting is written to the polygon view.
                POLYGON_COLOR -> it.checkIfValuePresented { _ ->
                    val polygonColorKey = cameraConfiguration[it.key] as Int
                    binding.apply {
                        // Plain stroke color; the OK variant below is a separate setting, so
                        // configuring one leaves the other at its current value.
                        polygonView.setStrokeColor(polygonColorKey)
                    }
                }

                POLYGON_COLOR_OK -> it.checkIfValuePresented { _ ->
                    val polygonColorOkKey = cameraConfiguration[it.key] as Int
                    binding.apply {
                        polygonView.setStrokeColorOK(polygonColorOkKey)
                    }
                }

                POLYGON_LINE_WIDTH -> it.checkIfValuePresented { _ ->
                    val polygonLineWidthKey = cameraConfiguration[it.key] as Int
                    binding.apply {
                        polygonView.setStrokeWidth(polygonLineWidthKey)
                    }
                }

                POLYGON_CORNER_RADIUS -> it.checkIfValuePresented { _ ->
                    val polygonCornerKey = cameraConfiguration[it.key] as Int
                    binding.apply {
                        polygonView.setCornerRadius(polygonCornerKey)
                    }
                }

                POLYGON_BACKGROUND_COLOR -> it.checkIfValuePresented { _ ->
                    val polygonBackgroundColorKey = cameraConfiguration[it.key] as Int
                    binding.apply {
                        polygonView.setFillColor(polygonBackgroundColorKey)
                    }
                }

                POLYGON_BACKGROUND_COLOR_OK -> it.checkIfValuePresented { _ ->
                    val polygonBackgroundColorOkKey = cameraConfiguration[it.key] as Int
                    binding.apply {
                        polygonView.setFillColorOK(polygonBackgroundColorOkKey)
                    }
                }

                POLYGON_PROGRESS_COLOR -> it.checkIfValuePresented { _ ->
                    val polygonProgressColorKey = cameraConfiguration[it.key] as Int
                    binding.apply {
                        polygonView.setProgressColor(polygonProgressColorKey)
                    }
                }

                POLYGON_PROGRESS_LINE_WIDTH -> it.checkIfValuePresented { _ ->
                    val polygonProgressLineWidthKey = cameraConfiguration[it.key] as Int
                    binding.apply {
                        polygonView.setProgressLineWidth(polygonProgressLineWidthKey)
                    }
                }

                POLYGON_PROGRESS_ENABLED -> it.checkIfValuePresented { _ ->
                    val polygonProgressEnabledKey = cameraConfiguration[it.key] as Boolean
                    binding.apply {
                        polygonView.setProgressEnabled(polygonProgressEnabledKey)
                    }
                }

                POLYGON_DRAW_SHADOWS -> it.checkIfValuePresented { _ ->
                    val polygonDrawShadowsKey = cameraConfiguration[it.key] as Boolean
                    binding.apply {
                        polygonView.setDrawShadows(polygonDrawShadowsKey)
                    }
                }

                // Each shutter color is set on the shutter button directly.
                SHUTTER_BUTTON_AUTO_OUTER_COLOR -> it.checkIfValuePresented { _ ->
                    val shutterButtonOuterColorAutoKey = cameraConfiguration[it.key] as Int
                    binding.apply {
                        // Auto and manual shutter colors are separate properties, so each of the
                        // four has to be configured on its own.
                        shutterBtn.outerColorAuto = shutterButtonOuterColorAutoKey
                    }
                }

                SHUTTER_BUTTON_AUTO_INNER_COLOR -> it.checkIfValuePresented { _ ->
                    val shutterButtonInnerColorAutoKey = cameraConfiguration[it.key] as Int
                    binding.apply {
                        shutterBtn.innerColorAuto = shutterButtonInnerColorAutoKey
                    }
                }

                SHUTTER_BUTTON_MANUAL_OUTER_COLOR -> it.checkIfValuePresented { _ ->
                    val shutterButtonOuterColorManualKey = cameraConfiguration[it.key] as Int
                    binding.apply {
                        shutterBtn.outerColorManual = shutterButtonOuterColorManualKey
                    }
                }

                SHUTTER_BUTTON_MANUAL_INNER_COLOR -> it.checkIfValuePresented { _ ->
                    val shutterButtonInnerColorManualKey = cameraConfiguration[it.key] as Int
                    binding.apply {
                        shutterBtn.innerColorManual = shutterButtonInnerColorManualKey
                    }
                }

                SHUTTER_SOUND_ENABLED -> it.checkIfValuePresented { _ ->
                    val shutterSoundEnabledKey = cameraConfiguration[it.key] as Boolean
                    cameraPresenter.setShutterSoundEnabled(
                        shutterSoundEnabledKey
                    )
                }

                USER_GUIDANCE_BACKGROUND_COLOR -> it.checkIfValuePresented { _ ->
                    val userGuidanceTextViewBackgroundColorKey = cameraConfiguration[it.key] as Int
                    binding.apply {
                        // The user guidance hint view takes both its background and its text color
                        // from the configuration.
                        hint.setBackgroundColor(
                            userGuidanceTextViewBackgroundColorKey
                        )
                    }
                }
                USER_GUIDANCE_TEXT_COLOR -> it.checkIfValuePresented { _ ->
                    val userGuidanceTextViewTextColor = cameraConfiguration[it.key] as Int
                    binding.apply {
                        hint.setTextColor(
                            userGuidanceTextViewTextColor
                        )
                    }
                }
                TOP_BAR_BACKGROUND_COLOR -> it.checkIfValuePresented { _ ->
                    val topBarBackgroundColor = cameraConfiguration[it.key] as Int
                    binding.apply {
                        cameraTopToolbar.setBackgroundColor(
                            topBarBackgroundColor
                        )
                    }
                }
                // Both enum values lead to this branch, and it runs without a presence check, so
                // it runs twice per apply and sets resource default colors even when neither key
                // is configured. For example, with only the active key set to red, pressed and
                // checked states turn red and unchecked states get the inactive resource color.
                // The context!! requires the fragment to be attached.
                TOP_BAR_BUTTONS_ACTIVE_COLOR,
                TOP_BAR_BUTTONS_INACTIVE_COLOR -> {
                    val activeColor = if (cameraConfiguration.containsKey(
                            TOP_BAR_BUTTONS_ACTIVE_COLOR.key
                        )
                    ) cameraConfiguration[TOP_BAR_BUTTONS_ACTIVE_COLOR.key] as Int
                    else ContextCompat.getColor(context!!, R.color.gallero_sdk_colorAccent)

                    val inactiveColor = if (cameraConfiguration.containsKey(
                            TOP_BAR_BUTTONS_INACTIVE_COLOR.key
                        )
                    ) cameraConfiguration[TOP_BAR_BUTTONS_INACTIVE_COLOR.key] as Int
                    else ContextCompat.getColor(
                        context!!,
                        R.color.gallero_sdk_camera_tool_button_color_inactive
                    )

                    // A ColorStateList uses the first state set that matches: pressed gives the
                    // active color, then checked gives the active color, and anything not checked
                    // gives the inactive color.
                    val colorStateList = ColorStateList(
                        arrayOf(
                            intArrayOf(android.R.attr.state_pressed),
                            intArrayOf(android.R.attr.state_checked),
                            intArrayOf(-android.R.attr.state_checked)
                        ),
                        intArrayOf(activeColor, activeColor, inactiveColor)
                    )
                    // The same list tints the flash, automatic and multi-page icons and colors
                    // their labels, so all three toolbar buttons change together.
                    binding.flashIcon.setColorFilter(colorStateList)
                    binding.flashTextView.setTextColor(colorStateList)
                    binding.automaticIcon.setColorFilter(colorStateList)
                    binding.automaticText.setTextColor(colorStateList)
                    binding.multiPageIcon.setColorFilter(colorStateList)
                    binding.multiPageText.setTextColor(colorStateList)
                }
                BOTTOM_BAR_BACKGROUND_COLOR -> it.checkIfValuePresented { _ ->
                    val bottomBarBackgroundColor = cameraConfiguration[it.key] as Int
                    binding.apply {
                        cameraBottomToolbar.setBackgroundColor(
                            bottomBarBackgroundColor
                        )
                    }
                }
                BOTTOM_BAR_BUTTONS_COLOR -> it.checkIfValuePresented { _ ->
                    val bottomBarButtonsColor = cameraConfiguration[it.key] as Int
                    binding.apply {
                        // One color is applied to both the save and cancel button texts.
                        saveBtn.setTextColor(bottomBarButtonsColor)
                        cancelBtn.setTextColor(bottomBarButtonsColor)
                    }
                }

                CAMERA_BACKGROUND_COLOR -> it.checkIfValuePresented { _ ->
                    val cameraBackgroundColor = cameraConfiguration[it.key] as Int
                    binding.apply {
                        cameraHolder.setBackgroundColor(
                            cameraBackgroundColor
                        )
                    }
                }

                MULTI_PAGE_BUTTON_HIDDEN -> it.checkIfValuePresented { _ ->
                    val multiPageButtonHidden = cameraConfiguration[it.key] as Boolean
                    binding.apply {
                        // true gives GONE, so the button takes no layout space; false sets VISIBLE
                        // explicitly and overrides any layout default.
                        multiPageBtn.visibility =
                            if (multiPageButtonHidden) View.GONE else View.VISIBLE
                    }
                }

                FLASH_BUTTON_HIDDEN -> it.checkIfValuePresented { _ ->
                    val flashButtonHidden = cameraConfiguration[it.key] as Boolean
                    binding.apply {
                        flashBtn.visibility =
                            if (flashButtonHidden) View.GONE else View.VISIBLE
                    }
                }

                AUTO_SNAPPING_BUTTON_HIDDEN -> it.checkIfValuePresented { _ ->
                    val autoSnappingButtonHidden = cameraConfiguration[it.key] as Boolean
                    binding.apply {
                        autoSnapBtn.visibility =
                            if (autoSnappingButtonHidden) View.GONE else View.VISIBLE
                    }
                }

                // The cancel title goes to the cancel button.
                CANCEL_BUTTON_TITLE -> it.checkIfValuePresented { _ ->
                    val cancelButtonTitle = cameraConfiguration[it.key] as String
                    binding.apply {
                        cancelBtn.text = cancelButtonTitle
                    }
                }

                PAGE_COUNTER_BUTTON_TITLE -> it.checkIfValuePresented { _ ->
                    val pageCounterButtonTitle = cameraConfiguration[it.key] as String
                    // The page counter title is a property of the camera view rather than a view
                    // in the inner binding.
                    cameraBinding.cameraView.pageText = pageCounterButtonTitle
                }

                TEXT_HINT_OK -> it.checkIfValuePresented { _ ->
                    val hintOk = cameraConfiguration[it.key] as String
                    // The OK hint text is stored in the camera view's hintDontMove property.
                    cameraBinding.cameraView.hintDontMove = hintOk
                }

                TEXT_HINT_TOO_SMALL -> it.checkIfValuePresented { _ ->
                    val textHintTooSmall = cameraConfiguration[it.key] as String
                    // Each detection hint string replaces the camera view's text for that case; no
                    // HTML parsing is done for these.
                    cameraBinding.cameraView.hintTooSmall = (
                        textHintTooSmall
                    )
                }
                TEXT_HINT_BAD_ANGLES -> it.checkIfValuePresented { _ ->
                    val textHintBadAngles = cameraConfiguration[it.key] as String
                    cameraBinding.cameraView.hintBadAngles = (
                        textHintBadAngles
                    )
                }
                TEXT_HINT_BAD_ASPECT_RATIO -> it.checkIfValuePresented { _ ->
                    val textHintBadAspectRatio = cameraConfiguration[it.key] as String
                    cameraBinding.cameraView.hintBadAspectRatio = (
                        textHintBadAspectRatio
                    )
                }
                TEXT_HINT_NOTHING_DETECTED -> it.checkIfValuePresented { _ ->
                    val textHintNothingDetected = cameraConfiguration[it.key] as String
                    cameraBinding.cameraView.hintNothingDetected = (
                        textHintNothingDetected
                    )
                }
                TEXT_HINT_TOO_NOISY -> it.checkIfValuePresented { _ ->
                    val textHintTooNoisy = cameraConfiguration[it.key] as String
                    cameraBinding.cameraView.hintTooNoisy = (
                        textHintTooNoisy
                    )
                }
                TEXT_HINT_TOO_DARK -> it.checkIfValuePresented { _ ->
                    val textHintTooDark = cameraConfiguration[it.key] as String
                    cameraBinding.cameraView.hintTooDark = (
                        textHintTooDark
                    )
                }
                MULTI_PAGE_BUTTON_TITLE -> it.checkIfValuePresented { _ ->
                    val multiPageButtonTitle = cameraConfiguration[it.key] as String
                    binding.apply {
                        // Titles are parsed as HTML, so markup such as line breaks takes effect.
                        // API 24 and later use compact mode; older versions use the
                        // single-argument overload.
                        multiPageText.text =
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(
                                multiPageButtonTitle,
                                Html.FROM_HTML_MODE_COMPACT
                            ) else Html.fromHtml(
                                multiPageButtonTitle
                            )
                    }
                }

                FLASH_BUTTON_TITLE -> it.checkIfValuePresented { _ ->
                    val flashButtonTitle = cameraConfiguration[it.key] as String
                    binding.apply {
                        // Parsed as HTML in the same way as the multi-page title above.
                        flashTextView.text =
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(
                                flashButtonTitle,
                                Html.FROM_HTML_MODE_COMPACT
                            ) else Html.fromHtml(
                                flashButtonTitle
                            )
                    }
                }

                AUTO_SNAPPING_BUTTON_TITLE -> it.checkIfValuePresented { _ ->
                    val autoSnappingButtonTitle = cameraConfiguration[it.key] as String
                    binding.apply {
                        automaticText.text =
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(
                                autoSnappingButtonTitle,
                                Html.FROM_HTML_MODE_COMPACT
                            ) else Html.fromHtml(
                                autoSnappingButtonTitle
                            )
                    }
                }

                ENABLE_CAMERA_EXPLANATION_TEXT -> it.checkIfValuePresented { _ ->
                    val enableCameraExplanationText = cameraConfiguration[it.key] as String
                    // Permission texts go to the camera view's separate permission layout, not the
                    // main inner binding.
                    cameraBinding.cameraView.permissionBinding.cameraPermissionDescription.text = (
                        enableCameraExplanationText
                    )
                }

                ENABLE_CAMERA_BUTTON_TITLE -> it.checkIfValuePresented { _ ->
                    val enableCameraButtonTitle = cameraConfiguration[it.key] as String
                    cameraBinding.cameraView.permissionBinding.enableCameraBtn.text = (
                        enableCameraButtonTitle
                    )
                }

                SHUTTER_BUTTON_HIDDEN -> it.checkIfValuePresented { _ ->
                    val shutterButtonHidden = cameraConfiguration[it.key] as Boolean
                    binding.apply {
                        // Although wrapped in binding.apply, the call goes through the outer
                        // camera view.
                        cameraBinding.cameraView.setShutterButtonHidden(
                            shutterButtonHidden
                        )
                    }
                }

                USE_BUTTONS_ALL_CAPS -> it.checkIfValuePresented { _ ->
                    val useTextsAllCaps = cameraConfiguration[it.key] as Boolean
                    binding.apply {
                        // One flag controls capitalization of the cancel, save and enable camera
                        // buttons together.
                        cancelBtn.isAllCaps = useTextsAllCaps
                        saveBtn.isAllCaps = useTextsAllCaps
                        cameraBinding.cameraView.permissionBinding.enableCameraBtn.isAllCaps = useTextsAllCaps
                    }
                }

                ACCESSIBILITY_CONFIGURATION -> it.checkIfValuePresented { _ ->
                    val accessibilityConfiguration = cameraConfiguration[it.key] as DocumentScannerAccessibilityConfiguration

                    binding.apply {

                        // The shutter button gets only the hint, while the cancel button and the
                        // page counter get the label and hint joined by
                        // prepareAccessibilityDescription.
                        shutterBtn.contentDescription = accessibilityConfiguration.shutterButtonAccessibilityHint
                        cancelBtn.contentDescription =
                            prepareAccessibilityDescription(
                                accessibilityConfiguration.cancelButtonAccessibilityLabel,
                                accessibilityConfiguration.cancelButtonAccessibilityHint
                            )
                        cameraBinding.cameraView.pageTextContentDescription =
                            prepareAccessibilityDescription(
                                accessibilityConfiguration.pageCounterButtonAccessibilityLabel,
                                accessibilityConfiguration.pageCounterButtonAccessibilityHint
                            )
                    }
                }

                else -> {
                }
            }
        }
    }

    internal fun prepareAccessibilityDescription(label: String, hint: String): String {
        // Joins label and hint with a newline; for example, "Cancel" and "Closes the scanner" give
        // "Cancel\nCloses the scanner". Empty inputs still produce the newline.
        return label + "\n" + hint
    }

    // Runs the block only when the configuration contains this parameter; the block receives the presence flag.
    private fun DocumentScannerConfigurationParams.checkIfValuePresented(block: (Any) -> Unit) =
        cameraConfiguration.containsKey(this.key).takeIf { it }?.also {
            // The flag is always true here, since takeIf turns false into null and skips the
            // block; callers ignore the returned value.
            block(it)
        }

    /**
     * Only results carrying PERMISSIONS_REQUEST_CAMERA are handled; results with any other request
     * code are ignored.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            PERMISSIONS_REQUEST_CAMERA -> {
                // zip pairs permissions with results by position and stops at the shorter array,
                // so an empty results array, such as from an interrupted request, yields no pairs
                // and counts as denied.
                val permissionAndResults = permissions.zip(grantResults.asIterable())
                val cameraPermissions: LinkedHashMap<String, Int> = permissionAndResults
                    .filter { it.first == Manifest.permission.CAMERA }
                    .associate { it.first to it.second } as LinkedHashMap<String, Int>

                // Granted when any CAMERA entry holds PERMISSION_GRANTED; associate keeps the last
                // result for a repeated key.
                val permissionGranted =
                    cameraPermissions.values.firstOrNull { it == PackageManager.PERMISSION_GRANTED }

                if (permissionGranted != null) {
                    cameraPresenter.cameraPermissionGranted()
                } else {
                    cameraPresenter.cameraPermissionDenied()
                }
            }
        }
    }

    /**
     * Does nothing when the fragment is detached; otherwise the system reply comes back to
     * onRequestPermissionsResult with this fragment's request code.
     */
    fun requestCameraPermission() {
        if (activity != null) {
            requestPermissions(
                arrayOf(Manifest.permission.CAMERA),
                CameraFragment.PERMISSIONS_REQUEST_CAMERA
            )
        }
    }

    fun onBackPressed() {
        // Back navigation is handled as a cancel, so it follows the presenter's cancel path.
        cameraPresenter.onCancelClicked()
    }

    companion object {
        /**
         * Tag string exposed for callers that need to identify this fragment.
         */
        const val TAG = "CameraFragmentTAG"

        /**
         * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
         */
        const val PERMISSIONS_REQUEST_CAMERA = 2727

        /**
         * Argument key under which newInstance stores, and onCreate reads, the nested
         * configuration bundle.
         */
        private const val CUSTOM_CONFIGURATION = "CUSTOM_CONFIGURATION"
        /**
         * Copies every entry into a nested bundle under its own key; onCreate later keeps only
         * keys that match a declared parameter. An empty map still produces an empty nested
         * bundle, which gives an empty configuration.
         */
        fun newInstance(scannerConfiguration: Map<String, Serializable>): CameraFragment {
            val fragment =
                CameraFragment()
            val args = Bundle()
            val configBundle = Bundle()

            scannerConfiguration.entries.forEach {
                configBundle.putSerializable(it.key, it.value)
            }
            args.putBundle(CUSTOM_CONFIGURATION, configBundle)
            fragment.arguments = args
            return fragment
        }
    }
}
