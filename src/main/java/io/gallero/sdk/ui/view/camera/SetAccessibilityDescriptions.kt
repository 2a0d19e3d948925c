/*
 * Builds the spoken descriptions for the camera screen's controls from an accessibility
 * configuration. It reads that configuration from the fragment's camera configuration under the
 * params key. For each control, the fragment's prepareAccessibilityDescription combines a label
 * and a hint into one description. The results are assigned to the cancel, flash, multi-page,
 * auto-snapping and shutter views and to the camera view's page text. Because the class is a
 * Function1, this happens each time it is invoked, so the bindings must already be inflated by
 * then.
 */
package io.gallero.sdk.ui.view.camera

import io.gallero.sdk.databinding.GalleroSdkCameraViewBinding
import io.gallero.sdk.databinding.GalleroSdkFragmentCameraBinding
import io.gallero.sdk.ui.view.camera.configuration.DocumentScannerAccessibilityConfiguration
import io.gallero.sdk.ui.view.camera.configuration.DocumentScannerConfigurationParams

internal class SetAccessibilityDescriptions(
    private val binding: GalleroSdkCameraViewBinding,
    private val params: DocumentScannerConfigurationParams,
    private val fragment: CameraFragment,
    private val cameraBinding: GalleroSdkFragmentCameraBinding,
) : Function1<Any, Unit> {
    override fun invoke(receiver: Any) {
        // The cast throws if the entry is null or of another type, so the key must hold a
        // DocumentScannerAccessibilityConfiguration before invoke runs.
        val accessibilityConfiguration =
            fragment.cameraConfiguration[params.key] as DocumentScannerAccessibilityConfiguration
        binding.cancelBtn.contentDescription = fragment.prepareAccessibilityDescription(
            accessibilityConfiguration.cancelButtonAccessibilityLabel,
            accessibilityConfiguration.cancelButtonAccessibilityHint
        )
        // The page counter text is set through a camera view method rather than a binding field,
        // and it pairs the page counter button label with the page counter hint.
        cameraBinding.cameraView.setPageTextContentDescription(
            fragment.prepareAccessibilityDescription(
                accessibilityConfiguration.pageCounterButtonAccessibilityLabel,
                accessibilityConfiguration.pageCounterAccessibilityHint
            )
        )
        binding.flashBtn.contentDescription = fragment.prepareAccessibilityDescription(
            accessibilityConfiguration.flashButtonAccessibilityLabel,
            accessibilityConfiguration.flashButtonAccessibilityHint
        )
        binding.multiPageText.contentDescription = fragment.prepareAccessibilityDescription(
            accessibilityConfiguration.multiPageButtonAccessibilityLabel,
            accessibilityConfiguration.multiPageButtonAccessibilityHint
        )
        binding.automaticText.contentDescription = fragment.prepareAccessibilityDescription(
            accessibilityConfiguration.autoSnappingButtonAccessibilityLabel,
            accessibilityConfiguration.autoSnappingButtonAccessibilityHint
        )
        binding.shutterBtn.contentDescription = fragment.prepareAccessibilityDescription(
            accessibilityConfiguration.shutterButtonAccessibilityLabel,
            accessibilityConfiguration.shutterButtonAccessibilityHint
        )
    }
}
