package io.gallero.sdk.ui.di;

/**
 * Implemented by activities that hand a DI component to their fragments.
 */
public interface HasComponent<C> {
    C getComponent();
}
