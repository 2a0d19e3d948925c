/*
 * Sets the camera view's page text from the fragment's camera configuration entry for the given
 * parameter; it runs as a one-argument function that ignores its argument.
 */
package io.gallero.sdk.ui.view.camera

import io.gallero.sdk.databinding.GalleroSdkFragmentCameraBinding
import io.gallero.sdk.ui.view.camera.configuration.DocumentScannerConfigurationParams
import kotlin.Unit
import kotlin.jvm.internal.Lambda

internal class SetPageText(
    private val params: DocumentScannerConfigurationParams,
    private val fragment: CameraFragment,
    private val cameraBinding: GalleroSdkFragmentCameraBinding,
) : Lambda<Unit>(1), Function1<Any, Unit> {

    override fun invoke(receiver: Any) {
        // The entry under params.key must be a String, or the cast fails.
        cameraBinding.cameraView.setPageText(fragment.cameraConfiguration[params.key] as String)
    }
}
