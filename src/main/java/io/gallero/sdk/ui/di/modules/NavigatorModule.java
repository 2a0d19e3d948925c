/*
 * Supplies the navigator by asking the navigable passed in at construction, which is kept and
 * queried anew on every provide call.
 */
package io.gallero.sdk.ui.di.modules;

import io.gallero.sdk.ui.utils.navigator.Navigable;
import io.gallero.sdk.ui.utils.navigator.Navigator;

/**
 * Provides the navigator of the screen being injected.
 */
public class NavigatorModule {

    private final Navigable navigable;

    public NavigatorModule(Navigable navigable) {
        this.navigable = navigable;
    }

    Navigator providesNavigator() {
        return navigable.getNavigator();
    }
}
