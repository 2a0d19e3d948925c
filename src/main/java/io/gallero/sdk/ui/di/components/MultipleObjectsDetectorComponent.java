package io.gallero.sdk.ui.di.components;

import io.gallero.sdk.ui.view.multiple_objects.MultipleObjectsDetectorFragment;

/**
 * Injects the multiple objects camera fragment.
 */
public interface MultipleObjectsDetectorComponent {
    void inject(MultipleObjectsDetectorFragment fragment);
}
