/*
 * Tells the workflow camera view whether to ignore a bad aspect ratio, using the Boolean found
 * under the given key in the fragment's camera configuration.
 */
package io.gallero.sdk.ui.view.workflow

import io.gallero.sdk.ui.view.workflow.configuration.WorkflowScannerConfigurationParams

internal class SetIgnoreBadAspectRatio(private val params: WorkflowScannerConfigurationParams,
                                       private val fragment: WorkflowCameraFragment
) : (Any) -> Unit {
    override fun invoke(p1: Any) {
        fragment.workflowCameraView.setIgnoreBadAspectRatio(fragment.cameraConfiguration[params.key] as Boolean)
    }

}
