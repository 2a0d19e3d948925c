/*
 * Builds the UI component lazily from the SDK component and hosts one camera fragment. The
 * fragment is created from the intent extras on first creation and looked up again by tag after
 * recreation. cancelSnapping, cancelSnappingLicenseInvalid and finishWorkflow each set a result
 * code and then finish. Back presses and the beep go to the fragment.
 */
package io.gallero.sdk.ui.view.workflow

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.ui.di.HasComponent
import io.gallero.sdk.ui.di.components.DaggerSDKUIComponent
import io.gallero.sdk.ui.di.components.SDKUIComponent
import io.gallero.sdk.ui.di.modules.RXModule
import io.gallero.sdk.ui.entity.workflow.Workflow
import io.gallero.sdk.ui.entity.workflow.WorkflowScanner
import io.gallero.sdk.ui.entity.workflow.WorkflowStep
import io.gallero.sdk.ui.view.base.BaseActivity
import java.io.Serializable

/**
 * Hosts the workflow camera fragment and returns the results of all steps under
 * WORKFLOW_RESULT_EXTRA, a cancel or a licence failure through the activity result.
 */
class WorkflowScannerActivity : BaseActivity(), HasComponent<SDKUIComponent> {

    private lateinit var cameraFragment: WorkflowCameraFragment

    /**
     * Built on the first getComponent call, once per activity instance.
     */
    private val sdkUIComponent by lazy {
        DaggerSDKUIComponent.builder()
            .rXModule(RXModule())
            .sdkComponent(GalleroSDK(application).sdkComponent)
            .build()
    }

    override fun getComponent(): SDKUIComponent = sdkUIComponent

    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With a saved state, the fragment manager has already restored the fragment. Adding a new
        // one would put a second fragment in the container, so it is looked up by TAG instead.
        if (savedInstanceState == null) {
            // The extras must be as newIntent wrote them. The casts throw on other types, and the
            // !! throws if the workflow extra is missing.
            cameraFragment = WorkflowCameraFragment.newInstance(
                intent.getSerializableExtra(CUSTOM_CONFIGURATION) as HashMap<String, Serializable>,
                intent.getParcelableExtra(WORKFLOW)!!,
                intent.getSerializableExtra(WORKFLOW_SCANNERS) as HashMap<Class<out WorkflowStep>, Class<out WorkflowScanner>>)
            addFragment(android.R.id.content, cameraFragment, WorkflowCameraFragment.TAG)
        } else {
            // The cast throws if no fragment was restored under TAG.
            cameraFragment = supportFragmentManager.findFragmentByTag(WorkflowCameraFragment.TAG) as WorkflowCameraFragment
        }
    }

    fun cancelSnapping() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    fun cancelSnappingLicenseInvalid() {
        setResult(RESULT_LICENSE_INVALID)
        finish()
    }

    /**
     * Copied into an ArrayList, which is Serializable and so fits putExtra. The elements must be
     * serializable too when the intent is written out.
     */
    fun finishWorkflow(results: List<*>) {
        setResult(Activity.RESULT_OK, Intent().putExtra(WORKFLOW_RESULT_EXTRA, ArrayList(results)))
        finish()
    }

    fun playBeep() = cameraFragment.playBeep()

    fun activateCameraPermission() = openPermissionSettings()

    fun requestCameraPermission() = cameraFragment.requestCameraPermission()

    /**
     * Back is passed to the fragment and does not finish the activity here.
     */
    @Deprecated("Back goes to the scanner's cancel handling")
    override fun onBackPressed() = cameraFragment.onBackPressed()

    /**
     * Keys of the extras that newIntent writes and onCreate reads. newIntent copies both maps into
     * HashMaps, the Serializable type that onCreate casts back to. Only the result key is public,
     * for callers that read the returned intent.
     */
    companion object {
        const val WORKFLOW_RESULT_EXTRA = "WORKFLOW_RESULT_EXTRA"
        private const val CUSTOM_CONFIGURATION = "CUSTOM_CONFIGURATION"
        private const val WORKFLOW = "WORKFLOW"
        private const val WORKFLOW_SCANNERS = "WORKFLOW_SCANNERS"

        /** Custom result code, distinct from RESULT_OK (-1) and RESULT_CANCELED (0). */
        const val RESULT_LICENSE_INVALID = 501

        /** configuration: values under WorkflowScannerConfigurationParams keys; workflowScanners: the scanner class of each step class. */
        @JvmStatic
        @JvmOverloads
        fun newIntent(
            context: Context,
            configuration: Map<String, Serializable>,
            workflow: Workflow,
            workflowScanners: Map<Class<out WorkflowStep>, Class<out WorkflowScanner>> = emptyMap()
        ): Intent = Intent(context, WorkflowScannerActivity::class.java)
            .putExtra(CUSTOM_CONFIGURATION, HashMap(configuration))
            .putExtra(WORKFLOW, workflow)
            .putExtra(WORKFLOW_SCANNERS, HashMap(workflowScanners))
    }
}
