/*
 * Robolectric tests for the image loading classes, using images served by the test backend. The
 * first test walks ImageViewLoader through network, memory cache, disk cache, fallback and stream
 * sources, and checks drawable recycling. The second checks that an ImageTaskCollection delivers
 * each task's bitmap, even when another task fails. Loads finish asynchronously, so the tests poll
 * with waitFor. The caches are shared instances, so state set by one step is still there in the
 * next.
 */
package de.elvivio.widget;

import static de.renvevia.acardo.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import de.elvivio.image.ImageStreamTask;
import de.elvivio.image.ImageTask;
import de.elvivio.image.ImageTaskCollection;
import de.elvivio.image.ImageUrlTask;
import de.elvivio.image.SimpleImageTarget;
import de.renvevia.acardo.BackendTestRunner;
import de.renvevia.acardo.TestBackend;

@RunWith(BackendTestRunner.class)
public class ImageLoadingTest {

	/**
	 * Builds an absolute URL for a named image on the test backend.
	 */
	private static String image(String name) {
		return TestBackend.server().baseUrl() + "images/" + name;
	}

	@Test
	public void imageViewLoaderGoesThroughMemoryAndDiskCache() throws Exception {
		AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		String url = image("logo-frischmarkt.png");
		ImageView fromNetwork = new ImageView(activity);
		new ImageViewLoader(null, fromNetwork, url).load();
		waitFor(() -> fromNetwork.getDrawable() != null);
		// A network load fills both the memory cache and the disk cache, keyed by URL.
		assertNotNull(BitmapMemoryCache.getInstance().get(url));
		assertNotNull(ImageCache.getInstance(activity).getBitMapFromDiskCache(url));

		ImageView fromMemory = new ImageView(activity);
		// Same cache id with an unreachable address: the memory hit sets the drawable
		// synchronously, which is why no waitFor is needed here.
		new ImageViewLoader(null, fromMemory, "http://127.0.0.1:1/gone.png").setCacheId(url).load();
		assertNotNull(fromMemory.getDrawable());

		BitmapMemoryCache.getInstance().evictAll();
		ImageView fromDisk = new ImageView(activity);
		// After the memory cache is emptied, the disk copy still serves the cache id, though
		// asynchronously.
		new ImageViewLoader(null, fromDisk, "http://127.0.0.1:1/gone.png").setCacheId(url).load();
		waitFor(() -> fromDisk.getDrawable() != null);

		ImageView fallback = new ImageView(activity);
		new ImageViewLoader(null, fallback, "http://127.0.0.1:1/gone.png").setFallback(android.R.drawable.ic_delete).load();
		waitFor(() -> fallback.getDrawable() != null);
		// A failed load shows the fallback and caches nothing under the failing URL.
		assertNull(BitmapMemoryCache.getInstance().get("http://127.0.0.1:1/gone.png"));
		ImageView noAsset = new ImageView(activity);
		// This constructor also takes the activity and a relative path; with a path that does not
		// resolve, the fallback is shown.
		new ImageViewLoader(null, noAsset, "bilder/fehlt.png", activity).setFallback(android.R.drawable.ic_delete).load();
		waitFor(() -> noAsset.getDrawable() != null);

		try (InputStream in = new URL(image("logo-lindgruen.png")).openStream()) {
			ImageView fromStream = new ImageView(activity);
			// A stream source is cached under the id given to its StreamWrapper.
			new ImageViewLoader(null, fromStream, new StreamWrapper("lindgruen", in)).load();
			waitFor(() -> fromStream.getDrawable() != null);
			assertNotNull(BitmapMemoryCache.getInstance().get("lindgruen"));
		}

		ImageCache.getInstance(activity).setEnabled(false);
		// With the disk cache disabled, reads return null even for stored entries; it is enabled
		// again at once because the instance is shared.
		assertNull(ImageCache.getInstance(activity).getBitMapFromDiskCache(url));
		ImageCache.getInstance(activity).setEnabled(true);

		Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		RecyclingBitmapDrawable drawable = new RecyclingBitmapDrawable(activity.getResources(), bitmap);
		drawable.setIsCached(true);
		BitmapDrawableMemoryCache.getInstance().put("recycling", drawable);
		drawable.setIsDisplayed(true);
		drawable.setIsDisplayed(false);
		// While the drawable is still marked as cached, its bitmap survives losing its last
		// display.
		assertFalse(bitmap.isRecycled());
		BitmapDrawableMemoryCache.getInstance().evictAll();
		// Eviction clears the cached mark as well, and with neither mark set the bitmap is
		// recycled.
		assertTrue(bitmap.isRecycled());
	}

	@Test
	public void imageTaskCollectionHandsAllBitmapsOutTogether() throws Exception {
		List<String> delivered = new ArrayList<>();
		class Target extends SimpleImageTarget {
			final String name;

			Target(String name) { this.name = name; }

			@Override
			public void handleImageBitmap(Bitmap bitmap) {
				// Only non-null bitmaps count as delivered.
				if (bitmap != null) delivered.add(name);
			}
		}
		try (InputStream in = new URL(image("brand-kaffee.png")).openStream()) {
			ImageTaskCollection collection = new ImageTaskCollection();
			collection.add(new ImageUrlTask(new Target("url"), image("product-kaffee.png")));
			collection.add(new ImageStreamTask(new Target("stream"), in));
			collection.run();
			waitFor(() -> delivered.size() >= 2);
		}
		assertTrue(delivered.containsAll(List.of("url", "stream")));

		try (InputStream in = new URL(image("brand-kaffee.png")).openStream()) {
			ImageTaskCollection withFailedUrl = new ImageTaskCollection();
			withFailedUrl.add(new ImageUrlTask(new Target("gone"), "http://127.0.0.1:1/gone.png").setCacheReadPolicy(ImageTask.CacheReadPolicy.STREAM_ONLY));
			withFailedUrl.add(new ImageStreamTask(new Target("stream after failure"), in));
			withFailedUrl.run();
			// The task with the unreachable URL cannot deliver, yet the stream task in the same
			// collection still does.
			waitFor(() -> delivered.contains("stream after failure"));
		}
	}
}
