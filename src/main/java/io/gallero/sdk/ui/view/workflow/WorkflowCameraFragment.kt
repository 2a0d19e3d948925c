/*
 * Hosts the workflow camera screen. It unpacks scanner configuration, a Workflow and custom
 * step-to-scanner mappings from its arguments, then builds a Dagger component from them that
 * injects the presenter, the permission use case and the scanner factory. The view is then wired
 * up and styled from the configuration map, and only after that does the presenter receive the
 * workflow. Between onStart and onStop the fragment holds the beep player, binds its
 * CameraNavigator to the host activity and keeps the presenter resumed; onStop undoes all three.
 * Camera permission results come back through onRequestPermissionsResult and reach the presenter
 * as granted or denied.
 */
package io.gallero.sdk.ui.view.workflow

import android.Manifest
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.media.MediaPlayer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import io.gallero.sdk.R
import io.gallero.sdk.ui.di.components.DaggerWorkflowCameraComponent
import io.gallero.sdk.ui.di.components.SDKUIComponent
import io.gallero.sdk.ui.di.components.WorkflowCameraComponent
import io.gallero.sdk.ui.di.modules.NavigatorModule
import io.gallero.sdk.ui.di.modules.WorkflowModule
import io.gallero.sdk.ui.entity.workflow.Workflow
import io.gallero.sdk.ui.entity.workflow.WorkflowScanner
import io.gallero.sdk.ui.entity.workflow.WorkflowScannersFactory
import io.gallero.sdk.ui.entity.workflow.WorkflowStep
import io.gallero.sdk.ui.utils.navigator.Navigable
import io.gallero.sdk.ui.utils.navigator.Navigator
import io.gallero.sdk.ui.utils.navigator.NodeNavigator
import io.gallero.sdk.ui.utils.navigator.Nodes
import io.gallero.sdk.ui.view.base.BaseFragment
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase
import io.gallero.sdk.ui.view.workflow.configuration.WorkflowScannerConfigurationParams
import java.io.Serializable
import javax.inject.Inject

/**
 * Retained fragment that acts as Navigable by handing out its CameraNavigator; it ties the
 * injected presenter, the WorkflowCameraView and the activity lifecycle together.
 */
class WorkflowCameraFragment : BaseFragment(), Navigable {
    companion object {
        /**
         * Configuration entries go into a nested bundle under CUSTOM_CONFIGURATION, while the
         * workflow and the scanner map sit at the top level of args. The default empty scanner map
         * is still stored, so onCreate always finds CUSTOM_WORKFLOW_SCANNERS for fragments built
         * here.
         */
        fun newInstance(
            documentScannerConfiguration: Map<String, @JvmWildcard Serializable>,
            workflow: Workflow,
            workflowScanners: HashMap<Class<out WorkflowStep>, Class<out WorkflowScanner>> = hashMapOf()
        ): WorkflowCameraFragment {
            val fragment = WorkflowCameraFragment()
            val args = Bundle()
            // Only the configuration puts target this inner bundle; the three args.put calls write
            // to the outer bundle even though they sit inside the with block.
            with(Bundle()) {
                documentScannerConfiguration.forEach { (key, value) -> putSerializable(key, value) }
                args.putBundle(CUSTOM_CONFIGURATION, this)
                args.putParcelable(WORKFLOW, workflow)
                args.putSerializable(CUSTOM_WORKFLOW_SCANNERS, workflowScanners)

            }
            fragment.arguments = args
            return fragment
        }

        /**
         * These keys are shared by newInstance and onCreate, so renaming one side alone makes the
         * lookup in onCreate miss.
         */
        private const val CUSTOM_CONFIGURATION = "CUSTOM_CONFIGURATION"
        private const val CUSTOM_WORKFLOW_SCANNERS = "CUSTOM_WORKFLOW_SCANNERS"
        private const val WORKFLOW = "WORKFLOW"

        private const val LUMINANCE_THRESHOLD = 0.5

        /**
         * Request code passed to requestPermissions and matched again in
         * onRequestPermissionsResult; both sides must use the same constant.
         */
        const val PERMISSIONS_REQUEST_CAMERA = 2727
        const val TAG = "CameraFragmentTAG"
    }

    /**
     * Created once with the fragment and reused across start/stop cycles; only its binding to the
     * activity changes.
     */
    private val navigator = CameraNavigator()
    /**
     * Holds only keys that match a WorkflowScannerConfigurationParams entry. It stays empty when
     * no configuration bundle was passed, in which case the score lookups in onCreate give null
     * and every applyConfiguration branch except the top-bar colors is skipped.
     */
    internal var cameraConfiguration: Map<String, Any> = hashMapOf()
    internal lateinit var workflow: Workflow
    internal lateinit var customWorkflowScanners: HashMap<Class<out WorkflowStep>, Class<out WorkflowScanner>>

    @Inject lateinit var checkCameraPermissionUseCase: CheckCameraPermissionUseCase
    @Inject lateinit var workflowCameraPresenter: WorkflowCameraPresenter
    lateinit var workflowCameraView: WorkflowCameraView
    /**
     * Gates creating the beep player in onStart, playing it in playBeep and releasing it in
     * onStop.
     */
    internal var playSuccessBeep: Boolean = true
    @Inject lateinit var workflowScannersFactory: WorkflowScannersFactory

    /**
     * Non-null only between onStart and onStop while beeps are enabled; otherwise null, which
     * turns playBeep into a no-op.
     */
    private var madiaPlayer: MediaPlayer? = null
    private lateinit var workflowCameraComponent: WorkflowCameraComponent

    init {
        // Retaining the instance keeps the fragment object, and with it the Dagger component and
        // configuration fields, across activity recreation on configuration changes.
        setRetainInstance(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {
            // Bundle keys that match no parameter are dropped. A matching key whose stored value
            // is null makes the !! throw NullPointerException.
            getBundle(CUSTOM_CONFIGURATION)?.run {
                setConfiguration(WorkflowScannerConfigurationParams.values()
                        .filter { containsKey(it.key) }
                        .map { it.key to getSerializable(it.key)!! }
                        .toMap())
            }
            // workflow is lateinit and is read in onCreateView by setWorkflow, so the WORKFLOW
            // argument must be present before the view is created.
            if (containsKey(WORKFLOW)) {
                workflow = getParcelable(WORKFLOW)!!
            }
            // The component build below reads customWorkflowScanners unconditionally, so this
            // lateinit must be assigned here; newInstance always supplies the key.
            if (containsKey(CUSTOM_WORKFLOW_SCANNERS)) {
                customWorkflowScanners = getSerializable(CUSTOM_WORKFLOW_SCANNERS) as HashMap<Class<out WorkflowStep>, Class<out WorkflowScanner>>
            }
        }
        // Built only after setConfiguration has run, so the accepted angle and size scores can
        // come from cameraConfiguration; each is null when its key is absent. inject(this) fills
        // the @Inject fields that onCreateView and onStart rely on.
        workflowCameraComponent = DaggerWorkflowCameraComponent.builder()
                .sDKUIComponent(getSDKUIComponent(SDKUIComponent::class.java))
                .workflowModule(WorkflowModule(
                        customWorkflowScanners,
                        cameraConfiguration[WorkflowScannerConfigurationParams.ACCEPTED_ANGLE_SCORE.key] as Double?,
                        cameraConfiguration[WorkflowScannerConfigurationParams.ACCEPTED_SIZE_SCORE.key] as Double?
                ))
                .navigatorModule(NavigatorModule(this))
                .build()
                .also { it.inject(this) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.gallero_sdk_fragment_workflow_camera, container, false)
        // Every applyConfiguration branch works on this view's bindings, so it must be assigned
        // before applyConfiguration runs.
        workflowCameraView = view.findViewById(R.id.workflowCameraView)
        workflowCameraView.workflowScannersFactory = workflowScannersFactory
        applyConfiguration()
        // The workflow reaches the presenter only after the view has been styled; the presenter
        // starts using the view in onStart via resume.
        workflowCameraPresenter.setWorkflow(workflow)
        return view
    }

    override fun onStart() {
        super.onStart()
        // Each start creates a fresh player, because onStop releases the previous one.
        if (playSuccessBeep) {
            madiaPlayer = MediaPlayer.create(context, R.raw.bleep)
        }
        // Bound only while attached to an activity; onStop unbinds it again.
        activity?.also { navigator.bind(it) }
        // The use case is handed over on every start, before resume receives the view.
        workflowCameraPresenter.setCheckCameraPermissionUseCase(checkCameraPermissionUseCase)
        workflowCameraPresenter.resume(workflowCameraView)
    }

    /**
     * Plays only while beeps are enabled and between onStart and onStop, when the player exists.
     */
    fun playBeep() {
        if (playSuccessBeep) madiaPlayer?.start()
    }

    /**
     * Back press is treated as cancel and left to the presenter to handle.
     */
    fun onBackPressed() {
        workflowCameraPresenter.onCancelClicked()
    }

    override fun onStop() {
        super.onStop()

        if (playSuccessBeep) {
            // Releasing frees the player's media resources. Setting the field to null keeps
            // playBeep from starting a released player.
            madiaPlayer?.run {
                release()
                madiaPlayer = null
            }
        }
        // Pausing the presenter and unbinding the navigator mirror resume and bind in onStart.
        workflowCameraPresenter.pause()
        navigator.unbind()
    }

    override fun getNavigator(): Navigator = navigator

    // Private methods

    private fun setConfiguration(configuration: Map<String, Any>) {
        this.cameraConfiguration = configuration
    }

    /**
     * Walks every parameter, not just the configured ones. Each xxxBlock builder is called for its
     * listed parameter to produce a lambda, and checkIfValuePresented runs that lambda only when
     * cameraConfiguration contains the parameter's key. Parameters without a branch fall through
     * to the empty else.
     */
    private fun applyConfiguration() {
        with(workflowCameraView.cameraBinding) {
            WorkflowScannerConfigurationParams.values().forEach { key ->
                when (key) {
                    WorkflowScannerConfigurationParams.FLASH_ENABLED -> {
                        checkIfValuePresented(key, flashEnabledBlock(key, this@WorkflowCameraFragment))
                    }
                    WorkflowScannerConfigurationParams.AUTO_SNAPPING_SENSITIVITY -> checkIfValuePresented(key, autoSnappingSensitivityBlock(key, this@WorkflowCameraFragment))
                    WorkflowScannerConfigurationParams.DELAY_AFTER_FOCUS_COMPLETE_MS -> checkIfValuePresented(key, delayAfterFocusCompleteBlock(this, key, this@WorkflowCameraFragment))
                    WorkflowScannerConfigurationParams.CAMERA_PREVIEW_MODE -> checkIfValuePresented(key, cameraPreviewModeBlock(key, this@WorkflowCameraFragment))
                    WorkflowScannerConfigurationParams.ORIENTATION_LOCK_MODE -> checkIfValuePresented(key, orientationLockModeBlock(key, this@WorkflowCameraFragment))
                    WorkflowScannerConfigurationParams.CAMERA_MODULE -> checkIfValuePresented(key, cameraModuleBlock(key, this@WorkflowCameraFragment))
                    WorkflowScannerConfigurationParams.IGNORE_BAD_ASPECT_RATIO -> checkIfValuePresented(key, ignoreBadAspectRatioBlock(key, this@WorkflowCameraFragment))
                    WorkflowScannerConfigurationParams.IMAGE_SCALE -> checkIfValuePresented(key, imageScaleBlock(key, this@WorkflowCameraFragment))
                    WorkflowScannerConfigurationParams.DOCUMENT_IMAGE_SIZE_LIMIT -> checkIfValuePresented(key, documentImageSizeLimitBlock(key, this@WorkflowCameraFragment))
                    WorkflowScannerConfigurationParams.SUCCESS_BEEP_ENABLED -> checkIfValuePresented(key, successBeepEnabledBlock(key, this@WorkflowCameraFragment))
                    WorkflowScannerConfigurationParams.CLEANUP_ON_CANCEL -> checkIfValuePresented(key, cleanupOnCancelBlock(key, this@WorkflowCameraFragment))
                    WorkflowScannerConfigurationParams.POLYGON_COLOR -> checkIfValuePresented(key, polygonColorBlock(this, key, this@WorkflowCameraFragment))
                    WorkflowScannerConfigurationParams.POLYGON_COLOR_OK -> checkIfValuePresented(key, polygonColorOkBlock(this, key, this@WorkflowCameraFragment))
                    WorkflowScannerConfigurationParams.POLYGON_LINE_WIDTH -> checkIfValuePresented(key, polygonLineWidthBlock(this, key, this@WorkflowCameraFragment))
                    WorkflowScannerConfigurationParams.POLYGON_CORNER_RADIUS -> checkIfValuePresented(key, polygonCornerRadiusBlock(this, key, this@WorkflowCameraFragment))
                    WorkflowScannerConfigurationParams.POLYGON_BACKGROUND_COLOR -> checkIfValuePresented(key, polygonBackgroundColorBlock(this, key, this@WorkflowCameraFragment))
                    WorkflowScannerConfigurationParams.POLYGON_BACKGROUND_COLOR_OK -> checkIfValuePresented(key, polygonBackgroundColorOkBlock(this, key, this@WorkflowCameraFragment))
                    WorkflowScannerConfigurationParams.POLYGON_DRAW_SHADOWS -> checkIfValuePresented(key, polygonDrawShadowsBlock(this, key, this@WorkflowCameraFragment))
                    WorkflowScannerConfigurationParams.POLYGON_PROGRESS_COLOR -> checkIfValuePresented(key, polygonProgressColorBlock(this, key, this@WorkflowCameraFragment))
                    WorkflowScannerConfigurationParams.POLYGON_PROGRESS_LINE_WIDTH -> checkIfValuePresented(key, polygonProgressLineWidthBlock(this, key, this@WorkflowCameraFragment))
                    WorkflowScannerConfigurationParams.POLYGON_PROGRESS_ENABLED -> checkIfValuePresented(key, polygonProgressEnabledBlock(this, key, this@WorkflowCameraFragment))
                    WorkflowScannerConfigurationParams.SHUTTER_BUTTON_AUTO_OUTER_COLOR -> checkIfValuePresented(key, shutterButtonAutoOuterColorBlock(this, key, this@WorkflowCameraFragment))
                    WorkflowScannerConfigurationParams.SHUTTER_BUTTON_AUTO_INNER_COLOR -> checkIfValuePresented(key, shutterButtonAutoInnerColorBlock(this, key, this@WorkflowCameraFragment))
                    WorkflowScannerConfigurationParams.SHUTTER_BUTTON_MANUAL_OUTER_COLOR -> checkIfValuePresented(key, shutterButtonManualOuterColorBlock(this, key, this@WorkflowCameraFragment))
                    WorkflowScannerConfigurationParams.SHUTTER_BUTTON_MANUAL_INNER_COLOR -> checkIfValuePresented(key, shutterButtonManualInnerColorBlock(this, key, this@WorkflowCameraFragment))
                    WorkflowScannerConfigurationParams.SHUTTER_SOUND_ENABLED -> checkIfValuePresented(key, shutterSoundEnabledBlock(key, this@WorkflowCameraFragment))
                    WorkflowScannerConfigurationParams.FINDER_LINE_COLOR -> checkIfValuePresented(key, finderLineColorBlock(this, key, this@WorkflowCameraFragment))
                    WorkflowScannerConfigurationParams.FINDER_BACKGROUND_COLOR -> checkIfValuePresented(key, finderBackgroundColorBlock(this, key, this@WorkflowCameraFragment))
                    WorkflowScannerConfigurationParams.TITLE_TEXT_COLOR -> checkIfValuePresented(key, titleTextColorBlock(this, key, this@WorkflowCameraFragment))
                    WorkflowScannerConfigurationParams.MESSAGE_TEXT_COLOR -> checkIfValuePresented(key, messageTextColorBlock(this, key, this@WorkflowCameraFragment))
                    WorkflowScannerConfigurationParams.USER_GUIDANCE_BACKGROUND_COLOR -> checkIfValuePresented(key, userGuidanceBackgroundColorBlock(this, key, this@WorkflowCameraFragment))
                    WorkflowScannerConfigurationParams.USER_GUIDANCE_TEXT_COLOR -> checkIfValuePresented(key, userGuidanceTextColorBlock(this, key, this@WorkflowCameraFragment))
                    WorkflowScannerConfigurationParams.TOP_BAR_BACKGROUND_COLOR -> checkIfValuePresented(key, topBarBackgroundColorBlock(this, key, this@WorkflowCameraFragment))
                    // Both top-bar button keys share this branch, and it bypasses
                    // checkIfValuePresented, so it runs once for each of the two entries even when
                    // neither is configured, falling back to resource colors. Example: with only
                    // ACTIVE configured, pressed and checked states use that color, while
                    // unchecked uses the inactive resource color.
                    WorkflowScannerConfigurationParams.TOP_BAR_BUTTONS_ACTIVE_COLOR,
                    WorkflowScannerConfigurationParams.TOP_BAR_BUTTONS_INACTIVE_COLOR -> {
                        val primaryColor: Int = if (cameraConfiguration.containsKey(WorkflowScannerConfigurationParams.TOP_BAR_BUTTONS_ACTIVE_COLOR.key)) {
                            cameraConfiguration[WorkflowScannerConfigurationParams.TOP_BAR_BUTTONS_ACTIVE_COLOR.key] as Int
                        } else {
                            // context!! relies on the fragment being attached, which holds because
                            // applyConfiguration is only called from onCreateView.
                            ContextCompat.getColor(context!!, R.color.gallero_sdk_colorAccent)
                        }

                        val accentColor: Int = if (cameraConfiguration.containsKey(WorkflowScannerConfigurationParams.TOP_BAR_BUTTONS_INACTIVE_COLOR.key)) {
                            cameraConfiguration[WorkflowScannerConfigurationParams.TOP_BAR_BUTTONS_INACTIVE_COLOR.key] as Int
                        } else {
                            ContextCompat.getColor(context!!, R.color.gallero_sdk_camera_tool_button_color_inactive)
                        }

                        // Android picks the first state set that matches, so a pressed but
                        // unchecked icon gets primaryColor because state_pressed is listed first;
                        // the minus sign means "not checked".
                        val colorStateList = ColorStateList(arrayOf(
                                intArrayOf(android.R.attr.state_pressed),
                                intArrayOf(android.R.attr.state_checked),
                                intArrayOf(-android.R.attr.state_checked)
                        ), intArrayOf(primaryColor, primaryColor, accentColor))

                        flashIcon.setColorFilter(colorStateList)
                        // The cancel button and the permission-screen elements take only the
                        // single primaryColor, not the state list.
                        cancelBtn.setTextColor(primaryColor)
                        workflowCameraView.permissionBinding.cameraPermissionDescription.setTextColor(primaryColor)
                        workflowCameraView.permissionBinding.enableCameraBtn.setTextColor(primaryColor)
                        workflowCameraView.permissionBinding.cameraPermissionIcon.setColorFilter(primaryColor)
                    }
                    WorkflowScannerConfigurationParams.BOTTOM_BAR_BACKGROUND_COLOR -> checkIfValuePresented(key, bottomBarBackgroundColorBlock(this, key, this@WorkflowCameraFragment))
                    WorkflowScannerConfigurationParams.CAMERA_BACKGROUND_COLOR -> checkIfValuePresented(key, cameraBackgroundColorBlock(this, key, this@WorkflowCameraFragment))
                    WorkflowScannerConfigurationParams.FLASH_BUTTON_HIDDEN -> checkIfValuePresented(key, flashButtonHiddenBlock(this, key, this@WorkflowCameraFragment))
                    WorkflowScannerConfigurationParams.CANCEL_BUTTON_TITLE -> checkIfValuePresented(key, cancelButtonTitleBlock(this, key, this@WorkflowCameraFragment))
                    WorkflowScannerConfigurationParams.TEXT_HINT_OK -> checkIfValuePresented(key, textHintOkBlock(key, this@WorkflowCameraFragment))
                    WorkflowScannerConfigurationParams.TEXT_HINT_TOO_SMALL -> checkIfValuePresented(key, textHintTooSmallBlock(key, this@WorkflowCameraFragment))
                    WorkflowScannerConfigurationParams.TEXT_HINT_BAD_ANGLES -> checkIfValuePresented(key, textHintBadAnglesBlock(key, this@WorkflowCameraFragment))
                    WorkflowScannerConfigurationParams.TEXT_HINT_BAD_ASPECT_RATIO -> checkIfValuePresented(key, textHintBadAspectRatioBlock(key, this@WorkflowCameraFragment))
                    WorkflowScannerConfigurationParams.TEXT_HINT_OFF_CENTER -> checkIfValuePresented(key, textHintOffCenterBlock(key, this@WorkflowCameraFragment))
                    WorkflowScannerConfigurationParams.TEXT_HINT_NOTHING_DETECTED -> checkIfValuePresented(key, textHintNothingDetectedBlock(key, this@WorkflowCameraFragment))
                    WorkflowScannerConfigurationParams.TEXT_HINT_TOO_NOISY -> checkIfValuePresented(key, textHintTooNoisyBlock(key, this@WorkflowCameraFragment))
                    WorkflowScannerConfigurationParams.TEXT_HINT_TOO_DARK -> checkIfValuePresented(key, textHintTooDarkBlock(key, this@WorkflowCameraFragment))
                    WorkflowScannerConfigurationParams.ENABLE_CAMERA_EXPLANATION_TEXT -> checkIfValuePresented(key, enableCameraExplanationTextBlock(key, this@WorkflowCameraFragment))
                    WorkflowScannerConfigurationParams.ENABLE_CAMERA_BUTTON_TITLE -> checkIfValuePresented(key, enableCameraButtonTitleBlock(key, this@WorkflowCameraFragment))
                    // Either hint key triggers the same hintBlock, so with both configured it runs
                    // twice.
                    WorkflowScannerConfigurationParams.HINT_BACKGROUND_COLOR,
                    WorkflowScannerConfigurationParams.HINT_CORNER_RADIUS -> checkIfValuePresented(key, hintBlock(this, this@WorkflowCameraFragment))
                    WorkflowScannerConfigurationParams.USE_BUTTONS_ALL_CAPS -> checkIfValuePresented(key, useButtonsAllCapsBlock(this, key, this@WorkflowCameraFragment))
                    else -> {
                    }
                }
            }
        }
    }

    /**
     * Only PERMISSIONS_REQUEST_CAMERA is handled; results for other request codes are ignored.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            PERMISSIONS_REQUEST_CAMERA -> {
                // Pairs each permission with its result and looks for a granted CAMERA entry.
                // Example: permissions [CAMERA] with results [PERMISSION_DENIED] find no match and
                // report denied; empty arrays, as when the request is interrupted, also report
                // denied.
                permissions.zip(grantResults.toList())
                        .toMap()
                        .filter { it.key == android.Manifest.permission.CAMERA }
                        .values
                        .firstOrNull { it == PackageManager.PERMISSION_GRANTED }
                        ?.run { workflowCameraPresenter.cameraPermissionGranted() }
                        ?: run { workflowCameraPresenter.cameraPermissionDenied() }
            }
        }
    }

    /**
     * Asks only while attached to an activity; the answer arrives in onRequestPermissionsResult
     * under PERMISSIONS_REQUEST_CAMERA.
     */
    fun requestCameraPermission() {
        if (activity != null) {
            requestPermissions(arrayOf(Manifest.permission.CAMERA), PERMISSIONS_REQUEST_CAMERA)
        }
    }

    /**
     * Each node pairs a condition with an action from Nodes. Five conditions match a single fixed
     * navigation key through Nodes.anyOf, while finishWorkflow uses Nodes.finishWorkflowCondition
     * instead.
     */
    private class CameraNavigator : NodeNavigator<WorkflowScannerActivity>(listOf(
            cancelSnapping(),
            cancelSnappingLicenseInvalid(),
            finishWorkflow(),
            playBeep(),
            activateCameraPermission(),
            requestCameraPermission()
    )) {
        /**
         * The node factories live in a companion because they are evaluated as arguments to the
         * superclass constructor, before any CameraNavigator instance exists.
         */
        companion object {
            private fun cancelSnapping(): NodeNavigator.NavigationNode<WorkflowScannerActivity> = Nodes.actionNode(Nodes.anyOf(listOf("NAVIGATE_CANCEL_SNAPPING")), Nodes.cancelSnappingAction)

            private fun playBeep(): NodeNavigator.NavigationNode<WorkflowScannerActivity> = Nodes.actionNode(Nodes.anyOf(listOf("NAVIGATE_PLAY_BEEP")), Nodes.playBeepAction)

            private fun cancelSnappingLicenseInvalid(): NodeNavigator.NavigationNode<WorkflowScannerActivity> = Nodes.actionNode(Nodes.anyOf(listOf("NAVIGATE_CANCEL_LICENSE_INVALID")), Nodes.cancelSnappingLicenseInvalidAction)

            private fun finishWorkflow(): NodeNavigator.NavigationNode<WorkflowScannerActivity> = Nodes.actionNode(Nodes.finishWorkflowCondition, Nodes.finishWorkflowAction)

            private fun activateCameraPermission(): NodeNavigator.NavigationNode<WorkflowScannerActivity> = Nodes.actionNode(Nodes.anyOf(listOf("NAVIGATE_CAMERA_PERMISSION_SETTINGS")), Nodes.activateCameraPermissionAction)

            private fun requestCameraPermission(): NodeNavigator.NavigationNode<WorkflowScannerActivity> = Nodes.actionNode(Nodes.anyOf(listOf("NAVIGATE_REQUEST_CAMERA_PERMISSION")), Nodes.requestCameraPermissionAction)
        }
    }

    // Runs the block only when the configuration contains the given parameter
    private fun checkIfValuePresented(value: WorkflowScannerConfigurationParams, block: (Any) -> Unit): Boolean? {
        // The block is called with the constant true, not the configured value. applyConfiguration
        // ignores the Boolean? result, which is true when the block ran and null otherwise.
        return if (cameraConfiguration.containsKey(value.key)) {
            block(true)
            true
        } else null
    }
}
