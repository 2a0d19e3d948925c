/*
 * Passes the CameraModule stored in the fragment's camera configuration under the given key to the
 * workflow camera view. The invoke argument is ignored, and a missing or mistyped entry makes the
 * cast throw.
 */
package io.gallero.sdk.ui.view.workflow

import io.gallero.sdk.camera.CameraModule
import io.gallero.sdk.ui.view.workflow.configuration.WorkflowScannerConfigurationParams

internal class SetCameraModule(private val params: WorkflowScannerConfigurationParams,
                               private val fragment: WorkflowCameraFragment
) : (Any) -> Unit {
    override fun invoke(p1: Any) {
        fragment.workflowCameraView.setCameraModule(fragment.cameraConfiguration[params.key] as CameraModule)
    }

}
