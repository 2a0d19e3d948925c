/*
 * Loads one bitmap for a URL on a background task: it checks the memory cache, then the disk
 * cache, under one cache id, then downloads over HTTP with fixed timeouts, yielding null on any
 * failure.
 */
package de.elvivio.widget;

import android.graphics.Bitmap;

import java.net.HttpURLConnection;
import java.net.URL;

@Deprecated
public class ImageLoaderTask extends BaseImageLoaderTask<String, Long, Bitmap> {

    /**
     * 10 seconds connection timeout for loading images
     */
    public static final int HTTP_CONNECT_TIMEOUT = 10 * 1000;

    /**
     * 15 seconds read timeout for loading images
     */
    public static final int HTTP_READ_TIMEOUT = 15 * 1000;

    /**
     * 180 days max stale for images
     */
    public static final int HTTP_MAX_STALE = 60 * 60 * 24 * 180;

    /**
     * Cache key; when null, the first load sets it to the URL and keeps it.
     */
    private String cacheId;

    public ImageLoaderTask(OnImageLoadedCallback callback) {
        this(callback, null);
    }

    public ImageLoaderTask(OnImageLoadedCallback callback, String cacheId) {
        super(callback);
        this.cacheId = cacheId;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        // Only the first parameter is used, as the image URL.
        return loadFromUrl(params[0], false);
    }

    private Bitmap loadFromUrl(String urlString, boolean loadThumbnailOnly) {
        if (cacheId == null)
            cacheId = urlString;
        // When the callback asks to ignore the cache, both cache lookups are skipped and the image
        // is always downloaded.
        Bitmap bitmap = getCallback().getIgnoreCache() ? null : BitmapMemoryCache.getInstance().get(cacheId);
        if (bitmap == null && !getCallback().getIgnoreCache())
            bitmap = getFromDiskCache(cacheId);
        try {
            if (bitmap == null) {
                HttpURLConnection connection = (HttpURLConnection) new URL(urlString).openConnection();
                connection.setConnectTimeout(HTTP_CONNECT_TIMEOUT);
                connection.setReadTimeout(HTTP_READ_TIMEOUT);
                try {
                    // A task cancelled before this point reads nothing and returns null.
                    if (!isCancelled())
                        bitmap = fromInputStream(connection.getInputStream(), cacheId);
                } finally {
                    // Runs even when reading fails, so the connection is always released.
                    connection.disconnect();
                }
            }
        }
        catch (Exception e) {
            // Any exception yields null, recycling a bitmap already held.
            if (bitmap != null)
                bitmap.recycle();
            bitmap = null;
        }
        return bitmap;
    }
}
