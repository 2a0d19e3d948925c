package io.gallero.sdk.ui.view.base.configuration

/**
 * Orientation a camera screen is locked to.
 */
enum class CameraOrientationMode {
    PORTRAIT,
    LANDSCAPE
}
