/*
 * Static holder that returns the given RXModule's background scheduler, the IO pool; its private
 * constructor blocks instantiation.
 */
package io.gallero.sdk.ui.di.modules;

import io.reactivex.Scheduler;

public final class RXModule_ProvideBackgroundTaskScheduler$rtu_ui_base_releaseFactory {

    private RXModule_ProvideBackgroundTaskScheduler$rtu_ui_base_releaseFactory() {
    }

    public static Scheduler provideBackgroundTaskScheduler$rtu_ui_base_release(RXModule instance) {
        return instance.provideBackgroundTaskScheduler();
    }
}
