package io.gallero.sdk.ui.di.components;

import io.gallero.sdk.ui.view.genericdocument.GenericDocumentCameraFragment;

/**
 * Injects the generic document camera fragment.
 */
public interface GenericDocumentComponent {
    void inject(GenericDocumentCameraFragment genericDocumentCameraFragment);
}
