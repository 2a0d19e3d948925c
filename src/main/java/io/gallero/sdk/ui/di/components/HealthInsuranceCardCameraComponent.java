package io.gallero.sdk.ui.di.components;

import io.gallero.sdk.ui.view.hic.HealthInsuranceCardCameraFragment;

/**
 * Injects the health insurance card camera fragment.
 */
public interface HealthInsuranceCardCameraComponent {
    void inject(HealthInsuranceCardCameraFragment healthInsuranceCardCameraFragment);
}
