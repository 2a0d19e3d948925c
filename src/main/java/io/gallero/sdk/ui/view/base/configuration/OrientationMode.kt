package io.gallero.sdk.ui.view.base.configuration

/**
 * Orientation a screen is locked to.
 */
enum class OrientationMode {
    PORTRAIT,
    LANDSCAPE
}
