/*
 * Stores the page size limit found in the fragment's camera configuration on the workflow camera
 * presenter. The value must be a PageStorageProcessor.Configuration.Size, or the cast throws
 * before anything is assigned.
 */
package io.gallero.sdk.ui.view.workflow

import io.gallero.sdk.persistence.PageStorageProcessor
import io.gallero.sdk.ui.view.workflow.configuration.WorkflowScannerConfigurationParams

internal class SetDocumentImageSizeLimit(private val params: WorkflowScannerConfigurationParams,
                                         private val fragment: WorkflowCameraFragment
) : (Any) -> Unit {
    override fun invoke(p1: Any) {
        fragment.workflowCameraPresenter.documentImageSizeLimit = fragment.cameraConfiguration[params.key] as PageStorageProcessor.Configuration.Size
    }

}
