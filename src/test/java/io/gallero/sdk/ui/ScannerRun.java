package io.gallero.sdk.ui;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.time.Duration;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts a scanner screen as its caller does, with the camera allowed, and lets its camera run for a second (then the user's step, and a second more). */
public final class ScannerRun {

    private ScannerRun() {
    }

    public static <A extends Activity> A run(Class<A> type, Intent intent) {
        return run(type, intent, activity -> { });
    }

    public static <A extends Activity> A run(Class<A> type, Intent intent, Consumer<A> userStep) {
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        try {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
            A activity = Robolectric.buildActivity(type, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            userStep.accept(activity);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return activity;
        } finally {
            RxJavaPlugins.reset();
        }
    }
}
