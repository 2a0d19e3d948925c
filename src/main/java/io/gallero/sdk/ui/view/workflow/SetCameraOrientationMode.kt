/*
 * Forwards the CameraOrientationMode stored in the fragment's camera configuration under the given
 * key to the workflow camera view. The invoke argument is unused, and an absent or differently
 * typed value makes the cast throw.
 */
package io.gallero.sdk.ui.view.workflow

import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode
import io.gallero.sdk.ui.view.workflow.configuration.WorkflowScannerConfigurationParams

internal class SetCameraOrientationMode(private val params: WorkflowScannerConfigurationParams,
                                        private val fragment: WorkflowCameraFragment
) : (Any) -> Unit {
    override fun invoke(p1: Any) {
        fragment.workflowCameraView.setCameraOrientationMode(fragment.cameraConfiguration[params.key] as CameraOrientationMode)
    }

}
