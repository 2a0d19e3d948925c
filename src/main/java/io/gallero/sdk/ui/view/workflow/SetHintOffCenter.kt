/*
 * Copies the String stored under params.key in the fragment's camera configuration into the camera
 * view's hintOffCenter; any other type makes the cast throw.
 */
package io.gallero.sdk.ui.view.workflow

import io.gallero.sdk.ui.view.workflow.configuration.WorkflowScannerConfigurationParams

class SetHintOffCenter(
    private val params: WorkflowScannerConfigurationParams,
    private val fragment: WorkflowCameraFragment
) : (Any) -> Unit {
    override fun invoke(newValue: Any) {
        fragment.workflowCameraView.hintOffCenter = fragment.cameraConfiguration[params.key] as String
    }
}
