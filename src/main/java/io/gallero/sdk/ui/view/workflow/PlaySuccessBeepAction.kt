/*
 * Copies the Boolean under value.key in the fragment's camera configuration into the fragment's
 * own playSuccessBeep flag whenever invoked.
 */
package io.gallero.sdk.ui.view.workflow

import io.gallero.sdk.ui.view.workflow.configuration.WorkflowScannerConfigurationParams

internal class PlaySuccessBeepAction(
    private val value: WorkflowScannerConfigurationParams,
    private val fragment: WorkflowCameraFragment
) : (Any) -> Unit {
    override fun invoke(p1: Any) {
        fragment.playSuccessBeep = fragment.cameraConfiguration[value.key] as Boolean
    }
}
