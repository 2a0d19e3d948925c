/*
 * Callback that passes the preview mode stored under params.key in the fragment's camera
 * configuration to the workflow camera view.
 */
package io.gallero.sdk.ui.view.workflow

import io.gallero.sdk.camera.CameraPreviewMode
import io.gallero.sdk.ui.view.workflow.configuration.WorkflowScannerConfigurationParams

class SetCameraPreviewMode(
    private val params: WorkflowScannerConfigurationParams,
    private val fragment: WorkflowCameraFragment
) : (Any) -> Unit {
    override fun invoke(newValue: Any) {
        // The value must be a CameraPreviewMode, or the cast throws.
        fragment.workflowCameraView.setCameraPreviewMode(fragment.cameraConfiguration[params.key] as CameraPreviewMode)
    }
}
