package de.renvevia.acardo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stub.backend.BackendServer;

/** The backend stand-in of the run (see BackendTestRunner), and waiting for the app. */
public final class TestBackend {

	public static BackendServer server() {
		return BackendTestRunner.SERVER;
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
