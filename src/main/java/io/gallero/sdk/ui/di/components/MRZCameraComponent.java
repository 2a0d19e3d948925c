package io.gallero.sdk.ui.di.components;

import io.gallero.sdk.ui.view.mrz.MRZCameraFragment;

/**
 * Injects the MRZ camera fragment.
 */
public interface MRZCameraComponent {
    void inject(MRZCameraFragment mrzCameraFragment);
}
