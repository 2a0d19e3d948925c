package io.gallero.sdk.ui.di.components;

import io.gallero.sdk.ui.view.edit.EditPolygonFragment;

/**
 * Injects the cropping screen's fragment.
 */
public interface EditPolygonComponent {
    void inject(EditPolygonFragment editPolygonFragment);
}
