/*
 * Robolectric tests, run with BackendTestRunner, that feed real input to the util helpers and to a
 * few fragments and widgets. They cover JSON parsing into a JsonContent subclass, localized asset
 * paths, theme attributes and date checks, a web view fragment that caches pages for offline use,
 * and camera capture with its permission round trip. They also cover fingerprint-gated dialogs
 * that store and load encrypted data, and drawable tinting. Each test builds its own activity. The
 * fingerprint tests share two helpers: one makes the device ready for fingerprint use and the
 * other simulates a touch. The encrypted-storage test installs an in-memory key store provider
 * only while it runs.
 */
package de.elvivio.util;

import static de.renvevia.acardo.TestBackend.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.security.keystore.KeyGenParameterSpec;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import de.elvivio.app.AppBaseActivity;
import de.elvivio.app.ApplicationPreferencesStore;
import de.elvivio.assets.AssetHelper;
import de.elvivio.content.res.ResourceHelper;
import de.elvivio.fragment.CachingWebViewFragment;
import de.elvivio.io.StringInputStream;
import de.elvivio.json.JsonContent;
import de.elvivio.json.RobustJsonReader;
import de.elvivio.widget.FingerprintDialog;
import de.renvevia.acardo.BackendTestRunner;
import de.renvevia.acardo.TestBackend;

@RunWith(BackendTestRunner.class)
public class HelpersTest {

	/**
	 * Element type passed to readArray: readNextItem is handed each key of an element object, with
	 * the reader positioned at that key's value.
	 */
	public static class Offer extends JsonContent {
		String title;
		int cents;
		String[] tags;

		@Override
		public void readNextItem(String name, RobustJsonReader reader) throws IOException {
			// Every key must consume exactly its own value, so unknown keys go through skipValue;
			// this is what happens to "x":{} in the first element, and it keeps the reader aligned
			// with the next key.
			switch (name) {
				case "title": title = reader.nextString(); break;
				case "cents": cents = reader.nextInt(); break;
				case "tags": tags = reader.nextStringArray(); break;
				default: reader.skipValue();
			}
		}
	}

	@Test
	public void jsonAndAssetHelpersReadRealInput() throws Exception {
		// The first element holds bad input on purpose: cents is a boolean, tags has an empty
		// string and a number, and there is an unknown object key. The second element has a null
		// tags array.
		String json = "[{\"title\":\"Kaffee\",\"cents\":true,\"tags\":[\"bio\",\"\",5],\"x\":{}},{\"title\":\"Tee\",\"cents\":250,\"tags\":null}]";
		RobustJsonReader reader = new RobustJsonReader(new InputStreamReader(new StringInputStream(json)));
		Offer[] offers = new Offer().readArray(Offer.class, reader);
		assertEquals(2, offers.length);
		assertEquals("Kaffee", offers[0].title);
		// The boolean cents value is read as 0 rather than failing the whole array.
		assertEquals(0, offers[0].cents);
		// The test expects nextStringArray to drop the empty string and to turn the number 5 into
		// "5".
		assertArrayEquals(new String[]{"bio", "5"}, offers[0].tags);
		assertEquals(250, offers[1].cents);
		assertNull(offers[1].tags);
		// A decimal-comma string such as "12,50" is not taken as a number; the test expects 0 for
		// it, while the next element still reads normally as 199.
		String german = "[{\"title\":\"Saft\",\"cents\":\"12,50\"},{\"title\":\"Brot\",\"cents\":199}]";
		Offer[] read = new Offer().readArray(Offer.class, new RobustJsonReader(new InputStreamReader(new StringInputStream(german))));
		assertEquals(0, read[0].cents);
		assertEquals(199, read[1].cents);
		// A non-ASCII title must come through StringInputStream and InputStreamReader unchanged.
		assertEquals("Käse", new Offer().readArray(Offer.class, new RobustJsonReader(new InputStreamReader(new StringInputStream("[{\"title\":\"Käse\"}]"))))[0].title);

		// With locale de_DE and English as fallback, directories are searched from most to least
		// specific, with the fallback last.
		AssetHelper assets = new AssetHelper(RuntimeEnvironment.getApplication(), Locale.GERMANY);
		assets.setFallbackLocale(Locale.ENGLISH);
		assertEquals(List.of("texts-de-DE/", "texts-de/", "texts/", "texts-en/"), assets.getLocalizedDirPaths("texts"));
		// An empty base name yields bare locale prefixes, with the empty string in third place as
		// the unlocalized root.
		assertEquals(List.of("de-DE/", "de/", "", "en/"), assets.getLocalizedDirPaths(""));
		// A file found in none of the searched directories yields null instead of an exception.
		assertNull(assets.readLocalizedJson("texts", "missing.json", Offer.class));
	}

	@Test
	public void resourceAndDateHelpersResolveValues() {
		Activity activity = Robolectric.buildActivity(AppBaseActivity.class).setup().get();
		float density = activity.getResources().getDisplayMetrics().density;
		// The assertion expects actionBarSize to resolve to 56 times the display density, in
		// pixels, within 0.01.
		assertEquals(56 * density, ResourceHelper.resolveAttributeDimension(activity, de.renvevia.android.R.attr.actionBarSize), 0.01);
		int primary = activity.getTheme().obtainStyledAttributes(new int[]{de.renvevia.android.R.attr.colorPrimary}).getColor(0, 0);
		assertEquals(primary, ResourceHelper.resolveAttributeColor(activity, de.renvevia.android.R.attr.colorPrimary));
		assertFalse(ResourceHelper.resolveAttributeBoolean(activity, de.renvevia.android.R.attr.windowActionBarOverlay));

		// One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000.
		long day = 24L * 60 * 60 * 1000;
		Date now = new Date();
		assertTrue(DateTimeUtils.isToday(now));
		assertTrue(DateTimeUtils.isYesterday(new Date(now.getTime() - day)));
		assertTrue(DateTimeUtils.isTomorrow(new Date(now.getTime() + day)));
		assertFalse(DateTimeUtils.isToday(new Date(now.getTime() - day)));
	}

	@Test
	public void cachingWebViewSavesPageAndShowsItOffline() throws Exception {
		AppBaseActivity activity = Robolectric.buildActivity(AppBaseActivity.class).setup().get();
		// The page is served by the test backend; the fallback is an asset page that is loaded
		// when neither the network nor the cache can serve a URL.
		String url = TestBackend.server().baseUrl() + "help", fallback = "file:///android_asset/offline.html";
		CachingWebViewFragment fragment = new CachingWebViewFragment();
		Bundle args = new Bundle();
		args.putString(CachingWebViewFragment.KEY_EXTRA_URL, url);
		args.putString(CachingWebViewFragment.KEY_EXTRA_FALLBACK_URL, fallback);
		fragment.setArguments(args);
		// commitNow attaches the fragment synchronously, so its web view exists and has already
		// started loading url when the next lines query it.
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		WebView webView = fragment.getWebView();
		ShadowWebView shadow = shadowOf(webView);
		assertEquals(url, shadow.getLastLoadedUrl());
		// The fragment registers a JavaScript interface named AndroidApp on its web view.
		assertNotNull(shadow.getJavascriptInterface("AndroidApp"));

		// Finishing a page makes the client evaluate a script that serializes the DOM; the test
		// then hands the callback a JSON-quoted string, as a web view returns it.
		fragment.getCachingWebViewClient().onPageFinished(webView, url);
		assertEquals("new XMLSerializer().serializeToString(document)", shadow.getLastEvaluatedJavascript());
		shadow.getLastEvaluatedJavascriptCallback().onReceiveValue("\"<html><body>Hilfe</body></html>\"");
		File cached = fragment.getCachedFileForUrl(url);
		// The cached file holds the markup with the surrounding JSON quotes removed.
		assertEquals("<html><body>Hilfe</body></html>", new String(Files.readAllBytes(cached.toPath())));

		fragment.getCachingWebViewClient().onReceivedError(webView, -2, "offline", url);
		assertEquals("file:///" + cached.getAbsolutePath(), shadow.getLastLoadedUrl());
		// A failing URL without a cached copy, here url plus /neu, falls back to the asset page
		// instead.
		fragment.getCachingWebViewClient().onReceivedError(webView, -2, "offline", url + "/neu");
		assertEquals(fallback, shadow.getLastLoadedUrl());
	}

	@Test
	public void capturePhotoAsksForCameraThenHandsTheCameraAProviderFile() {
		AppBaseActivity activity = Robolectric.buildActivity(AppBaseActivity.class).setup().get();
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		List<Object> received = new ArrayList<>();
		// The receiver records the error first and the bitmap second, so the assertions can read
		// them by index 0 and 1.
		MediaHelper.BitmapReceiver receiver = (bitmap, error) -> { received.add(error); received.add(bitmap); };
		String[] camera = {Manifest.permission.CAMERA};
		ShadowActivity shadow = shadowOf(activity);
		// Without the CAMERA permission, capturePhoto still returns true but first asks for the
		// permission, using 7 as the request code.
		assertTrue(MediaHelper.capturePhoto(activity, receiver, 0, 0, 7));
		assertArrayEquals(camera, shadow.getLastRequestedPermission().requestedPermissions);
		// A denied request must reach the receiver as a negative error code and a null bitmap.
		activity.onRequestPermissionsResult(7, camera, new int[]{PackageManager.PERMISSION_DENIED});
		assertTrue((Integer) received.get(0) < 0);
		assertNull(received.get(1));
		// Removes whatever start-for-result the denied attempt may have queued, so the next read
		// returns the intent from the granted attempt.
		shadow.getNextStartedActivityForResult();

		shadow.grantPermissions(Manifest.permission.CAMERA);
		// Once permission is granted, the same call starts the capture activity directly, with
		// request code 8.
		assertTrue(MediaHelper.capturePhoto(activity, receiver, 0, 0, 8));
		ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
		assertEquals(8, started.requestCode);
		Intent capture = started.intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The output URI comes from a content provider with its own authority, and its path under
		// /pictures starts with JPEG_.
		assertEquals("de.renvevia.android.mediahelper", output.getAuthority());
		assertTrue(output.getPath().startsWith("/pictures/JPEG_"));
		// The last path segment names a file that already exists in the app's external pictures
		// directory when the capture intent is started.
		File shot = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
		assertTrue(shot.exists());
	}

	/**
	 * Sets every condition the fingerprint dialog is checked against: the permission, the hardware
	 * feature, a detected sensor, one enrolled finger and a secure lock screen. It returns the
	 * shadow so tests can simulate a touch.
	 */
	private static ShadowFingerprintManager enrolledFingerprint(Activity activity) {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
		ShadowFingerprintManager fingerprints = Shadow.extract(activity.getSystemService(FingerprintManager.class));
		fingerprints.setIsHardwareDetected(true);
		fingerprints.setDefaultFingerprints(1);
		shadowOf(activity.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
		return fingerprints;
	}

	private static void touchSensor(ShadowFingerprintManager fingerprints) {
		// Runs pending main-thread work first so the dialog is already listening when success is
		// reported, then advances the clock five seconds so work posted with a delay after success
		// also runs.
		shadowOf(Looper.getMainLooper()).idle();
		fingerprints.authenticationSucceeds();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
	}

	@Test
	public void fingerprintDialogAuthenticatesWhenTheDeviceCan() {
		AppBaseActivity activity = Robolectric.buildActivity(AppBaseActivity.class).setup().get();
		FingerprintDialog<String> dialog = new FingerprintDialog<>(activity);
		List<String> results = new ArrayList<>();
		dialog.setOnSucceededListener(data -> results.add("ok"));
		dialog.show();
		// Without fingerprint setup, show() brings up no dialog at all.
		assertNull(ShadowDialog.getLatestDialog());

		ShadowFingerprintManager fingerprints = enrolledFingerprint(activity);
		dialog.show();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		touchSensor(fingerprints);
		assertEquals(List.of("ok"), results);
		// A successful touch calls the listener once and dismisses the dialog.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** The JVM has no AndroidKeyStore: this one keeps the AES keys its generator makes in memory, under their KeyGenParameterSpec alias. */
	public static final class MemoryKeyStore extends Provider {
		/**
		 * Shared by Generator and Store: generated keys are put here and the store reads them back
		 * by alias. The map is static, so entries outlive a single test until they are deleted
		 * through the store.
		 */
		static final Map<String, Key> KEYS = new HashMap<>();

		MemoryKeyStore() {
			// The provider name must be AndroidKeyStore so that lookups by that name find it; the
			// test also removes it by this name.
			super("AndroidKeyStore", "1", "in-memory AndroidKeyStore for tests");
			// Registers the key store and the AES key generator by class name; the security
			// framework creates them reflectively when asked for these services.
			put("KeyStore.AndroidKeyStore", Store.class.getName());
			put("KeyGenerator.AES", Generator.class.getName());
		}

		public static final class Generator extends KeyGeneratorSpi {
			private String alias;

			@Override protected void engineInit(SecureRandom random) {}
			/**
			 * Only this init variant records an alias, and the spec must be a KeyGenParameterSpec
			 * or the cast throws.
			 */
			@Override protected void engineInit(AlgorithmParameterSpec spec, SecureRandom random) { alias = ((KeyGenParameterSpec) spec).getKeystoreAlias(); }
			@Override protected void engineInit(int keySize, SecureRandom random) {}

			@Override
			protected SecretKey engineGenerateKey() {
				// 16 random bytes give a 128-bit AES key.
				byte[] bytes = new byte[16];
				new SecureRandom().nextBytes(bytes);
				SecretKey key = new SecretKeySpec(bytes, "AES");
				// The key is stored under the alias from the last init, so a later KeyStore lookup
				// by that alias returns this same key.
				KEYS.put(alias, key);
				return key;
			}
		}

		public static final class Store extends KeyStoreSpi {
			@Override public Key engineGetKey(String alias, char[] password) { return KEYS.get(alias); }
			@Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
			@Override public Certificate engineGetCertificate(String alias) { return null; }
			@Override public Date engineGetCreationDate(String alias) { return null; }
			/**
			 * Key entries go into the same map; the chain and password are ignored.
			 */
			@Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { KEYS.put(alias, key); }
			@Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { throw new UnsupportedOperationException(); }
			@Override public void engineSetCertificateEntry(String alias, Certificate cert) { throw new UnsupportedOperationException(); }
			@Override public void engineDeleteEntry(String alias) { KEYS.remove(alias); }
			@Override public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
			@Override public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
			@Override public int engineSize() { return KEYS.size(); }
			@Override public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
			@Override public boolean engineIsCertificateEntry(String alias) { return false; }
			@Override public String engineGetCertificateAlias(Certificate cert) { return null; }
			/**
			 * store and load have nothing to do, since all state lives in KEYS.
			 */
			@Override public void engineStore(OutputStream stream, char[] password) {}
			@Override public void engineLoad(InputStream stream, char[] password) {}
		}
	}

	@Test
	public void fingerprintDialogStoresDataEncryptedAndLoadsItBackAfterTouch() {
		// The provider is installed before the activity is built, so the dialog's key operations
		// use the in-memory store. The finally block removes it again so that other tests see no
		// AndroidKeyStore provider.
		Security.addProvider(new MemoryKeyStore());
		try {
			AppBaseActivity activity = Robolectric.buildActivity(AppBaseActivity.class).setup().get();
			ShadowFingerprintManager fingerprints = enrolledFingerprint(activity);
			FingerprintDialog<String> store = new FingerprintDialog<>(activity);
			store.setStoreData("login", "Demo1234");
			store.show();
			touchSensor(fingerprints);
			String saved = ApplicationPreferencesStore.getInstance().loadValue("login", null);
			// The saved preference must not contain the plaintext.
			assertFalse(saved.contains("Demo1234"));
			assertTrue(CipherUtil.hasData("login"));

			FingerprintDialog<String> load = new FingerprintDialog<>(activity);
			load.setLoadData("login", String.class);
			List<String> results = new ArrayList<>();
			// The loaded value is delivered to the success listener.
			load.setOnSucceededListener(results::add);
			load.show();
			touchSensor(fingerprints);
			assertEquals(List.of("Demo1234"), results);

			FingerprintDialog<String> replace = new FingerprintDialog<>(activity);
			replace.setStoreData("login", "Neu98765");
			replace.show();
			shadowOf(Looper.getMainLooper()).idle();
			// Cancelling a dialog that was about to overwrite login must leave no data under that
			// key, not even the earlier value.
			replace.cancel();
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(CipherUtil.hasData("login"));
		} finally {
			Security.removeProvider("AndroidKeyStore");
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void tintedDrawableDrawsInTheTintAndLeavesTheResourceAlone() {
		Activity activity = Robolectric.buildActivity(AppBaseActivity.class).setup().get();
		Bitmap tinted = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888), plain = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
		// The drawable is drawn at 24 by 24; the assertion below expects the tint colour at the
		// centre pixel (12, 12).
		Drawable drawable = DrawableHelper.getTintDrawable(activity, de.renvevia.android.R.drawable.ic_menu_edit, Color.RED);
		drawable.setBounds(0, 0, 24, 24);
		drawable.draw(new Canvas(tinted));
		// A fresh drawable from the same resource: if tinting had changed shared resource state,
		// this one would also draw red.
		Drawable again = activity.getResources().getDrawable(de.renvevia.android.R.drawable.ic_menu_edit, null);
		again.setBounds(0, 0, 24, 24);
		again.draw(new Canvas(plain));
		assertEquals(Color.RED, tinted.getPixel(12, 12));
		// The untinted drawable keeps its own colour at the centre, which shows that the tint
		// reached only the drawable returned by getTintDrawable.
		assertEquals(0xFF757575, plain.getPixel(12, 12));
	}
}
