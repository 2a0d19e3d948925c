package io.gallero.sdk.ui.di.components;

import io.gallero.sdk.ui.view.idcard.IdCardCameraFragment;

/**
 * Injects the ID card camera fragment.
 */
public interface IdCardCameraComponent {
    void inject(IdCardCameraFragment idCardCameraFragment);
}
