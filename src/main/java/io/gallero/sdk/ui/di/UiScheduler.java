package io.gallero.sdk.ui.di;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

/**
 * Marks the scheduler for work on the main thread.
 */
@Qualifier
@Retention(RetentionPolicy.RUNTIME)
public @interface UiScheduler {
}
