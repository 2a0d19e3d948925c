package io.gallero.sdk.ui.di.modules;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Schedulers of the scanner screens: background work on the IO pool, results on the main thread.
 */
public class RXModule {

    Scheduler provideBackgroundTaskScheduler() {
        return Schedulers.io();
    }

    Scheduler provideUiScheduler() {
        return AndroidSchedulers.mainThread();
    }
}
