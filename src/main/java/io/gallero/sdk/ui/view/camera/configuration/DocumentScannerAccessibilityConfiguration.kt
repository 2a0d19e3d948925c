package io.gallero.sdk.ui.view.camera.configuration

import java.io.Serializable

/**
 * Accessibility labels and hints of the document scanner's buttons.
 */
data class DocumentScannerAccessibilityConfiguration(
    val cancelButtonAccessibilityLabel: String,
    val cancelButtonAccessibilityHint: String,
    val pageCounterButtonAccessibilityLabel: String,
    val pageCounterButtonAccessibilityHint: String,
    val shutterButtonAccessibilityHint: String
) : Serializable
