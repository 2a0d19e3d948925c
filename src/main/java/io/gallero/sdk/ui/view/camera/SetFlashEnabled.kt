/*
 * Forwards the Boolean under params.key in cameraConfiguration to the fragment's cameraPresenter
 * as the flash setting; no view is changed here.
 */
package io.gallero.sdk.ui.view.camera

import io.gallero.sdk.databinding.GalleroSdkFragmentCameraBinding
import io.gallero.sdk.ui.view.camera.configuration.DocumentScannerConfigurationParams
import kotlin.Unit
import kotlin.jvm.internal.Lambda

internal class SetFlashEnabled(
    private val params: DocumentScannerConfigurationParams,
    private val fragment: CameraFragment,
    private val cameraBinding: GalleroSdkFragmentCameraBinding,
) : Lambda<Unit>(1), Function1<Any, Unit> {

    override fun invoke(receiver: Any) {
        // The presenter is read from the fragment each time this is invoked, not captured when the
        // object is built.
        fragment.cameraPresenter.setFlashEnabled(fragment.cameraConfiguration[params.key] as Boolean)
    }
}
