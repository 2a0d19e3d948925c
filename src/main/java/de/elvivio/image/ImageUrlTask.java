/*
 * Loads an image over HTTP and uses HTTP cache headers and up to two passes to apply the cache
 * read policies at network level. The first pass fetches the image as the policy directs. Its
 * onPostExecute decides whether a null result reaches the target and whether a second pass
 * (isPass2) runs, and a second pass never starts another. The memory-cache key combines this class
 * name and the URL.
 */
package de.elvivio.image;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageUrlTask extends ImageTask {

    /**
     * Seconds used in the max-stale directive: 180 × 86,400 = 15,552,000.
     */
    private static final int HTTP_DEFAULT_MAX_STALE = 15552000; // 180 days

    private final String url;

    private final boolean forceLoadFromCache;

    private final boolean propagateNull;

    /**
     * Marks a follow-up pass, which delivers its result but starts no further pass.
     */
    private final boolean isPass2;

    public ImageUrlTask(ImageTarget imageView, String url) {
        super(imageView);
        this.url = url;
        this.propagateNull = false;
        this.forceLoadFromCache = false;
        this.isPass2 = false;
    }

    @Deprecated
    public ImageUrlTask(ImageTarget imageView, String url, boolean forceLoadFromCache,
            boolean propagateNull) {
        this(imageView, url, forceLoadFromCache, propagateNull, false);
    }

    private ImageUrlTask(ImageTarget imageView, String url, boolean forceLoadFromCache,
            boolean propagateNull, boolean isPass2) {
        super(imageView);
        this.url = url;
        this.forceLoadFromCache = forceLoadFromCache;
        this.propagateNull = propagateNull;
        this.isPass2 = isPass2;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // A null result is delivered when propagateNull is set, or when no second pass follows, as
        // for STREAM_ONLY and CACHE_ONLY; otherwise the target keeps its current image.
        boolean propagate = propagateNull || bitmap != null
                || getCacheReadPolicy() == CacheReadPolicy.STREAM_ONLY
                || getCacheReadPolicy() == CacheReadPolicy.CACHE_ONLY;
        if (propagate) {
            super.onPostExecute(bitmap);
        }

        if (isPass2) {
            return;
        }

        // A forced cache load or a cache-first policy first hit the HTTP cache, so only a network
        // pass can follow.
        if ((forceLoadFromCache || shouldReadFromCacheFirst())) {
            switch (getCacheReadPolicy()) {
                case PREFER_CACHE:
                    // A null result falls through into the CACHE_FIRST_THEN_STREAM case.
                    if (bitmap != null) {
                        break;
                    }
                case CACHE_FIRST_THEN_STREAM:
                    // Example: with CACHE_FIRST_THEN_STREAM and an HTTP cache miss, propagate is
                    // false and the target is untouched, so this network pass gets propagateNull
                    // true and may deliver null; after a hit it gets false and a failed download
                    // keeps the cached image.
                    new ImageUrlTask(getTarget(), url, false, !propagate, true)
                            .setCacheReadPolicy(getCacheReadPolicy())
                            .setCacheWritePolicy(getCacheWritePolicy()).run();
                    break;
            }
        } else {
            switch (getCacheReadPolicy()) {
                case PREFER_STREAM:
                    if (bitmap != null) {
                        // A null result falls through into the STREAM_FIRST_THEN_CACHE case.
                        break;
                    }
                case STREAM_FIRST_THEN_CACHE:
                    // Forces the second pass to read only from the HTTP cache after a network
                    // first pass.
                    new ImageUrlTask(getTarget(), url, true, !propagate, true)
                            .setCacheReadPolicy(getCacheReadPolicy())
                            .setCacheWritePolicy(getCacheWritePolicy()).run();
                    break;
            }
        }
    }

    @Override
    protected InputStream getInputStream() {
        InputStream inputStream = null;
        try {
            URL realUrl = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) realUrl.openConnection();
            // Reads as forceLoadFromCache || (cache-first && !isPass2): forced passes and
            // cache-first first passes ask for only-if-cached responses, and a failure there
            // surfaces as a caught IOException and a null stream.
            if (forceLoadFromCache || shouldReadFromCacheFirst() && !isPass2) {
                connection.addRequestProperty("Cache-Control", "only-if-cached");
                connection.addRequestProperty("Cache-Control", "max-stale="
                        + HTTP_DEFAULT_MAX_STALE);
            }
            inputStream = connection.getInputStream();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return inputStream;
    }

    @Override
    protected String getCacheKey() {
        return getClass().getName() + "/" + url;
    }
}
