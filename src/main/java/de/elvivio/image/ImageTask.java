/*
 * Base for asynchronous image loads that decode a bitmap from a subclass's stream on a shared
 * thread pool and deliver it to an ImageTarget, with an in-memory cache keyed by getCacheKey. The
 * constructor tags the target with the task, and run starts it. On the UI thread, onPreExecute may
 * deliver a cached bitmap at once. doInBackground then decodes the stream or rereads the cache, as
 * the read policy chooses. onPostExecute writes the result to the cache and delivers it only if
 * the target's tag still names this task, so a newer task on the same target supersedes older
 * ones.
 */
package de.elvivio.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import de.elvivio.widget.BitmapMemoryCache;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class ImageTask extends AsyncTask<Void, Long, Bitmap> {

    public static final Executor IMAGE_THREAD_POOL_EXECUTOR;

    private static final BlockingQueue<Runnable> ImgeThreadPoolWorkQueue =
            new LinkedBlockingQueue<Runnable>(128);

    private static final ThreadFactory ImageThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            return new Thread(r, "ImageTask #" + mCount.getAndIncrement());
        }
    };

    static {
        // Per ThreadPoolExecutor rules, threads beyond the 10 core ones are created only once 128
        // tasks wait in the queue; with 50 threads busy and the queue full, the default handler
        // rejects further submissions.
        IMAGE_THREAD_POOL_EXECUTOR =
                new ThreadPoolExecutor(10, 50, 10, TimeUnit.SECONDS,
                        ImgeThreadPoolWorkQueue, ImageThreadFactory);
    }

    /**
     * Set on the UI thread when onPreExecute found a cached bitmap; afterwards onPostExecute
     * neither writes nor delivers, and PREFER_CACHE skips the stream read.
     */
    private boolean prefetchedFromCache;

    private CacheReadPolicy cacheReadPolicy = CacheReadPolicy.CACHE_FIRST_THEN_STREAM;

    private CacheWritePolicy cacheWritePolicy = CacheWritePolicy.ALWAYS;

    private ImageTarget target;

    public CacheWritePolicy getCacheWritePolicy() {
        return cacheWritePolicy;
    }

    public ImageTask setCacheWritePolicy(CacheWritePolicy cacheWritePolicy) {
        this.cacheWritePolicy = cacheWritePolicy;
        return this;
    }

    public ImageTask setCacheReadPolicy(CacheReadPolicy cacheReadPolicy) {
        this.cacheReadPolicy = cacheReadPolicy;
        return this;
    }

    public CacheReadPolicy getCacheReadPolicy() {
        return cacheReadPolicy;
    }

    public enum CacheWritePolicy {
        ALWAYS,
        NEVER
    }

    public enum CacheReadPolicy {
        CACHE_ONLY,
        STREAM_ONLY,
        CACHE_FIRST_THEN_STREAM,
        STREAM_FIRST_THEN_CACHE,
        PREFER_CACHE,
        PREFER_STREAM,
    }

    protected ImageTask(ImageTarget target) {
        this.target = target;
        // Tagging the target marks this task as its newest owner; onPostExecute delivers only
        // while the tag still points here.
        getTarget().setTag(R.id.imageview_async_tag, this);
    }

    protected abstract InputStream getInputStream();

    protected abstract String getCacheKey();

    /**
     * Returns this task for chaining; as with any AsyncTask, a second run throws.
     */
    public ImageTask run() {
        return (ImageTask) executeOnExecutor(IMAGE_THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onPreExecute() {
        // Runs before the background step, so a memory-cached bitmap shows immediately.
        if (shouldReadFromCacheFirst()) {
            Bitmap bitmap = readFromCache();
            if (bitmap != null) {
                prefetchedFromCache = true;
                getTarget().handleImageBitmap(bitmap);
            }
        }
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        // Example: CACHE_ONLY skips the stream and returns null, while PREFER_CACHE after a cache
        // hit returns the cached bitmap again; the base onPostExecute ignores it, but subclasses
        // see a non-null result.
        if (shouldReadFromStream()) {
            Bitmap bitmap = null;
            InputStream inputStream = getInputStream();
            // A null stream gives a null bitmap; any non-null stream is closed here, including
            // streams handed in from outside.
            if (inputStream != null) {
                bitmap = getBitmapFromStream(inputStream);
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return bitmap;
        } else {
            if (shouldPropagatePrefetchedBitmap()) {
                return readFromCache();
            } else {
                return null;
            }
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // After a cache prefetch the prefetched bitmap stays in place and nothing further happens.
        if (!prefetchedFromCache) {
            writeToCache(bitmap);
            try {
                // Compares against the current target's tag, so a target swapped in by setTarget
                // must carry the same tag.
                if (this.equals(getTarget().getTag(R.id.imageview_async_tag))) {
                    if (bitmap != null) {
                        getTarget().handleImageBitmap(bitmap);
                    } else {
                        // Example: STREAM_FIRST_THEN_CACHE with an undecodable stream delivers the
                        // memory-cached bitmap instead, or null if there is none.
                        getTarget().handleImageBitmap(
                                shouldReadFromCacheLast() ? readFromCache() : null);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCancelled(Bitmap bitmap) {
        // AsyncTask hands doInBackground's result here after cancellation, so a bitmap decoded
        // before the cancel is still cached, though never delivered.
        writeToCache(bitmap);
    }

    private Bitmap readFromCache() {
        Bitmap bitmap = null;
        String cacheKey = getCacheKey();
        if (cacheKey != null) {
            bitmap = BitmapMemoryCache.getInstance().get(cacheKey);
        }
        return bitmap;
    }

    private void writeToCache(Bitmap bitmap) {
        String cacheKey = getCacheKey();
        // Null keys, null bitmaps and the NEVER policy all skip the write.
        if (cacheKey != null && bitmap != null && shouldWriteToCache()) {
            BitmapMemoryCache.getInstance().put(cacheKey, bitmap);
        }
    }

    protected boolean shouldReadFromStream() {
        // CACHE_ONLY, the one policy not listed, reads no stream; PREFER_CACHE reads only after a
        // cache miss.
        switch (getCacheReadPolicy()) {
            case PREFER_CACHE:
                return !prefetchedFromCache;
            case CACHE_FIRST_THEN_STREAM:
            case STREAM_FIRST_THEN_CACHE:
            case STREAM_ONLY:
            case PREFER_STREAM:
                return true;
        }
        return false;
    }

    protected boolean shouldWriteToCache() {
        return getCacheWritePolicy() == CacheWritePolicy.ALWAYS;
    }

    protected boolean shouldReadFromCacheFirst() {
        switch (getCacheReadPolicy()) {
            case CACHE_FIRST_THEN_STREAM:
            case PREFER_CACHE:
            case CACHE_ONLY:
                return true;
        }
        return false;
    }

    protected boolean shouldReadFromCacheLast() {
        switch (getCacheReadPolicy()) {
            case STREAM_FIRST_THEN_CACHE:
            case PREFER_STREAM:
                return true;
        }
        return false;
    }

    protected boolean shouldPropagatePrefetchedBitmap() {
        // True only for PREFER_CACHE after a cache hit in onPreExecute.
        return prefetchedFromCache && getCacheReadPolicy() == CacheReadPolicy.PREFER_CACHE;
    }

    private static Bitmap getBitmapFromStream(InputStream inputStream) {
        return BitmapFactory.decodeStream(inputStream);
    }

    ImageTarget getTarget() {
        return target;
    }

    /**
     * Changes which target receives results and whose tag the ownership check reads.
     */
    void setTarget(ImageTarget target) {
        this.target = target;
    }
}
