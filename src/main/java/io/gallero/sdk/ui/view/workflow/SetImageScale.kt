/*
 * Copies the Float stored under the given key in the fragment's camera configuration into the
 * workflow camera presenter's image scale. Other value types make the cast throw.
 */
package io.gallero.sdk.ui.view.workflow

import io.gallero.sdk.ui.view.workflow.configuration.WorkflowScannerConfigurationParams

internal class SetImageScale(private val params: WorkflowScannerConfigurationParams,
                             private val fragment: WorkflowCameraFragment
) : (Any) -> Unit {
    override fun invoke(p1: Any) {
        fragment.workflowCameraPresenter.imageScale = fragment.cameraConfiguration[params.key] as Float
    }

}
