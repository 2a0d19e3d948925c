package de.renvevia.acardo;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Method;

import stub.backend.BackendServer;

/**
 * Robolectric with one backend stand-in for the whole run, started before any application is created (ApiCalls
 * keeps the base URL of its first load). The stand-in and Gson stay outside the sandbox, so tests see its state.
 * Each test starts logged out, and the manifest's content providers are created, as at an app's start (TestBackend.startApp);
 * it ends once the requests it started have ended (TestBackend.finishRequests).
 */
public class BackendTestRunner extends RobolectricTestRunner {

	public static final BackendServer SERVER = BackendServer.start(0);

	static {
		System.setProperty("renvevia.baseUrl", SERVER.baseUrl());
		System.setProperty("renvevia.placesUrl", SERVER.baseUrl());
		System.setProperty("renvevia.ntpHost", "127.0.0.1");
		System.setProperty("elvivio.cloudUrl", SERVER.baseUrl() + "cloud/%1$s/%2$s");
	}

	public BackendTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
		super.beforeTest(sandbox, method, bootstrappedMethod);
		sandbox.bootstrappedClass(TestBackend.class).getMethod("startApp").invoke(null);
	}

	@Override
	protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
		try {
			bootstrappedMethod.getDeclaringClass().getClassLoader().loadClass(TestBackend.class.getName()).getMethod("finishRequests").invoke(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		super.afterTest(method, bootstrappedMethod);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquireClass(BackendTestRunner.class.getName())
				.doNotAcquirePackage("stub.backend")
				.doNotAcquirePackage("com.google.gson")
				.build();
	}
}
