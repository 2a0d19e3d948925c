package io.gallero.sdk.ui.di.components;

import io.gallero.sdk.ui.view.camera.CameraFragment;

/**
 * Injects the document scanner's camera fragment.
 */
public interface CameraComponent {
    void inject(CameraFragment cameraFragment);
}
