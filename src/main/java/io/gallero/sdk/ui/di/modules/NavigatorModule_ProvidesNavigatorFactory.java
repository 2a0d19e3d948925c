/*
 * Dagger factory that returns the navigable's current navigator on each get(), checked against
 * null.
 */
package io.gallero.sdk.ui.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.ui.utils.navigator.Navigator;

public final class NavigatorModule_ProvidesNavigatorFactory implements Factory<Navigator> {

    private final NavigatorModule module;

    private NavigatorModule_ProvidesNavigatorFactory(NavigatorModule module) {
        this.module = module;
    }

    @Override
    public Navigator get() {
        // A null from providesNavigator throws a NullPointerException here instead of being
        // injected.
        return Preconditions.checkNotNullFromProvides(module.providesNavigator());
    }

    public static NavigatorModule_ProvidesNavigatorFactory create(NavigatorModule module) {
        return new NavigatorModule_ProvidesNavigatorFactory(module);
    }
}
