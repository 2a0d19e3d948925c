package de.elvivio.http.api;

import android.content.Context;

import androidx.core.util.Consumer;

import de.elvivio.http.HttpRequest;
import de.elvivio.http.HttpResult;
import de.elvivio.model.Defaulter;
import de.elvivio.preferences.KeyValueStore;
import de.elvivio.preferences.PreferencesStore;

import java.util.HashMap;
import java.util.Map;

/**
 * Extension of {@link MultiHttpRequest} that also supports a cache.
 * The cached results will be returned directly via the callback and at the end a callback will
 * be called with the cached results updated by the fresh results from the server.
 *
 */
public class CachedMultiHttpRequest extends MultiHttpRequest implements HttpRequestCache {
    private static final String DEFAULT_STORE_NAME = "CachedMultiHttpRequest";
    private final KeyValueStore cache;

    /**
     * Creates a new instance using the default cache name.
     *
     * @param context the current context
     */
    public CachedMultiHttpRequest(final Context context) {
        this(context, null);
    }

    /**
     * Creates a new instance.
     *
     * @param context the current context
     * @param storeName the name of the cache that should be used, if null a default name is used
     */
    public CachedMultiHttpRequest(final Context context, final String storeName) {
        super();

        cache = new PreferencesStore(context, Defaulter.get(storeName, DEFAULT_STORE_NAME));
    }

    @Override
    public KeyValueStore getObjectCache() {
        return cache;
    }

    /**
     * Called to store the result for the given request to the cache.
     *
     * @param result the result to store
     */
    protected void storeResult(final HttpResult result) {
        if (shouldCacheResult(result)) {
            // Only the status code and content are persisted, under the request's key.
            SimpleHttpResult res = new SimpleHttpResult(result.statusCode, result.content);
            cache.storeData(result.request.getKey(), res);
        }
    }

    /**
     * Loads the result from the cache.
     *
     * @param request the request to load the result from
     * @return the http result or null
     */
    protected HttpResult loadResult(final HttpRequest request) {
        SimpleHttpResult sres = cache.loadData(request.getKey(), SimpleHttpResult.class);
        if (sres != null) {
            HttpResult res = new HttpResult(request);
            // A restored result carries only the request, status code and content; no other fields
            // are restored.
            res.statusCode = sres.statusCode;
            res.content = sres.content;

            return res;
        }

        return null;
    }

    @Override
    public boolean shouldOverwriteCachedResult(final HttpResult result) {
        return result.isStatusOK() || result.isStatusClientError();
    }

    @Override
    public boolean shouldCacheResult(final HttpResult result) {
        return result.isStatusOK();
    }

    /**
     * Called to decide whether cached results should be processed. If {@code true}
     * is returned, a callback will be informed immediately with the cached results and then
     * the server will be contacted to get the fresh values.
     * The default implementation just checks if any result is available.
     *
     * @param results the available results
     * @return true if the cached results should be processed
     */
    public boolean useCachedResults(final Map<HttpRequest, HttpResult> results) {
        // With the default, a single cached hit is enough to trigger two-phase delivery.
        return !results.isEmpty();
    }

    @Override
    public synchronized void execute(final Consumer<Map<HttpRequest, HttpResult>> consumer) {
        final Map<HttpRequest, HttpResult> results = new HashMap<>();

        for (RequestWrapper wa : this.getRequests()) {
            HttpResult res = loadResult(wa.getRequest());
            if (res != null) {
                results.put(wa.getRequest(), res);
            }
        }

        // In this branch the consumer may be called twice: first with cached results, then with
        // the merged results.
        if (useCachedResults(results)) {
            // now inform about cached results
            consumer.accept(results);

            // now perform the request to get the fresh results
            // since the store method is also called, the fresh results will be automatically
            // stored int the cache
            super.execute(new Consumer<Map<HttpRequest, HttpResult>>() {
                @Override
                public void accept(final Map<HttpRequest, HttpResult> freshResults) {
                    for (Map.Entry<HttpRequest, HttpResult> e : freshResults.entrySet()) {
                        // A request with no cached value whose fresh result does not qualify is
                        // absent from the merged map.
                        if (shouldOverwriteCachedResult(e.getValue())) {
                            // only updates and error results replace the cached results
                            results.put(e.getKey(), e.getValue());
                        }
                    }

                    // With the default useCachedResults, this map is never empty here. Overrides
                    // may reach this point with an empty map, and then no second callback is made.
                    if (!results.isEmpty()) {
                        consumer.accept(results);
                    }
                }
            });
        } else {
            // just get the fresh results
            super.execute(consumer);
        }
    }

    @Override
    public void onFinishedRequest(final HttpRequest request, final HttpResult result) {
        // Each result is stored as its request finishes, before the group callback runs. The cache
        // is therefore already updated when the consumer receives fresh results.
        storeResult(result);

        super.onFinishedRequest(request, result);
    }

    /**
     * A simple value object.
     */
    private static class SimpleHttpResult {
        public final int statusCode;

        public final String content;

        SimpleHttpResult(final int statusCode, final String content) {
            this.statusCode = statusCode;
            this.content = content;
        }
    }
}
