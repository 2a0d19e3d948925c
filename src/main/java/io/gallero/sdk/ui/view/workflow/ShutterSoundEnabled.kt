/*
 * Copies the Boolean under params.key in cameraConfiguration onto the presenter's
 * shutterSoundEnabled; unlike the other handlers it uses no view binding, only the fragment.
 */
package io.gallero.sdk.ui.view.workflow

import io.gallero.sdk.ui.view.workflow.configuration.WorkflowScannerConfigurationParams

internal class ShutterSoundEnabled(
    private val params: WorkflowScannerConfigurationParams,
    private val fragment: WorkflowCameraFragment
) : (Any) -> Unit {

    override operator fun invoke(it: Any) {
        fragment.workflowCameraPresenter.shutterSoundEnabled = fragment.cameraConfiguration.get(params.key) as Boolean
    }
}
