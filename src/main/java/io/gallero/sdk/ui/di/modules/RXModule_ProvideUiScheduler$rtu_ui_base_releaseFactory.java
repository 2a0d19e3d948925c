/*
 * Static holder that returns the given RXModule's UI scheduler, the Android main thread; its
 * constructor is private.
 */
package io.gallero.sdk.ui.di.modules;

import io.reactivex.Scheduler;

public final class RXModule_ProvideUiScheduler$rtu_ui_base_releaseFactory {

    private RXModule_ProvideUiScheduler$rtu_ui_base_releaseFactory() {
    }

    public static Scheduler provideUiScheduler$rtu_ui_base_release(RXModule instance) {
        return instance.provideUiScheduler();
    }
}
