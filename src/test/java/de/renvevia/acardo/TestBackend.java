package de.renvevia.acardo;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.AsyncTask;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collection;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import de.renvevia.acardo.api.ApiCalls;
import stub.backend.BackendServer;

/** The backend stand-in of the run (see BackendTestRunner), and waiting for the app. */
public final class TestBackend {

	public static BackendServer server() {
		return BackendTestRunner.SERVER;
	}

	/** Each test starts logged out, with no token listener of an earlier test's screens; the manifest's content providers are created. */
	public static void startApp() throws Exception {
		Field listeners = ApiCalls.class.getDeclaredField("tokenChangeListeners");
		listeners.setAccessible(true);
		((Collection<?>) listeners.get(null)).clear();
		ApiCalls.setToken(null);

		Context context = RuntimeEnvironment.getApplication();
		PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS);
		for (ProviderInfo provider : info.providers == null ? new ProviderInfo[0] : info.providers) {
			Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
		}
	}

	/** Lets the requests a test started end within it, so that no answer reaches a later test's app. */
	public static void finishRequests() throws InterruptedException {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long end = System.currentTimeMillis() + 15000;
		while (pool.getActiveCount() > 0 && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
	}

	/** Runs the main looper (and lets background requests finish) until the condition holds, at most 15 s. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
