/*
 * Sets the enable-camera button's label on the permission screen to the String kept in the
 * fragment's camera configuration under the given key. The invoke argument is ignored.
 */
package io.gallero.sdk.ui.view.workflow

import io.gallero.sdk.ui.view.workflow.configuration.WorkflowScannerConfigurationParams

internal class SetEnableCameraButtonText(private val params: WorkflowScannerConfigurationParams,
                                         private val fragment: WorkflowCameraFragment
) : (Any) -> Unit {
    override fun invoke(p1: Any) {
        fragment.workflowCameraView.permissionBinding.enableCameraBtn.text = fragment.cameraConfiguration[params.key] as String
    }

}
