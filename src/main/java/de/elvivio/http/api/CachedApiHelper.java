package de.elvivio.http.api;

import android.content.Context;

import de.elvivio.http.APIResultHandler;
import de.elvivio.http.HttpRequest;
import de.elvivio.http.HttpResult;
import de.elvivio.http.HttpTask;
import de.elvivio.http.JsonAPIResponseHandler;
import de.elvivio.model.Defaulter;
import de.elvivio.preferences.KeyValueStore;
import de.elvivio.preferences.PreferencesStore;

/**
 * Extension of the {@link ApiHelper} class, now supports caching of requests.
 */
public abstract class CachedApiHelper extends ApiHelper implements HttpRequestCache {
    private static final String DEFAULT_STORE_NAME = "Default_CachedApiHelper";
    private final KeyValueStore objectCache;

    /**
     * Creates a new instance.
     *
     * @param context  the current context
     */
    protected CachedApiHelper(final Context context) {
        this(context, null);
    }

    /**
     * Creates a new instance.
     *
     * @param context  the current context
     * @param storeName the name of the store, if null the default name is used
     */
    protected CachedApiHelper(final Context context, final String storeName) {
        super();

        // Helpers built with the same store name share one set of cached entries.
        objectCache = new PreferencesStore(context, Defaulter.get(storeName, DEFAULT_STORE_NAME));
    }

    @Override
    public KeyValueStore getObjectCache() {
        return objectCache;
    }

    @Override
    protected <T> HttpTask doAPIGetCall(
            final HttpRequest request,
            final String apiURL,
            final Class<T> clazz,
            final APIResultHandler<T> apiHandler) {
        // A plain GET always takes the cached path. Use the overload with useCache false to bypass
        // the cache.
        return doAPIGetCall(request, true, apiURL, clazz, apiHandler);
    }

    @Override
    public boolean shouldOverwriteCachedResult(final HttpResult result) {
        // Results that are neither OK nor client errors do not replace an already delivered cached
        // value.
        return result.isStatusOK() || result.isStatusClientError();
    }

    @Override
    public boolean shouldCacheResult(HttpResult result) {
        return result.isStatusOK();
    }

    /**
     * Extension to ApiHelper to store a objects locally.
     * <p/>
     * If <code>useCache</code> is true, the httpClient will get the request from the cache,
     * but nevertheless <b>will</b> perform a request automatically.
     *
     * @param <T>        the type of the expected response object
     * @param request    the request
     * @param useCache   use cache
     * @param apiURL     the api url endpoint to call
     * @param clazz      the expected response object type
     * @param apiHandler the api handler which is informed about success / failure
     * @return httpTask the http task
     */
    protected <T> HttpTask doAPIGetCall(
            final HttpRequest request,
            final boolean useCache,
            final String apiURL,
            final Class<T> clazz,
            final APIResultHandler<T> apiHandler) {
        if (useCache) {
            // The request is prepared before its key is read, so the key matches the request that
            // is sent. This branch calls asyncGet directly, so prepareAPIRequest runs only once.
            this.prepareAPIRequest(request);

            // to use later on
            final String key = request.getKey();

            // check if a cachedResponse for the given key exists
            final T cachedResult = getObjectCache().loadData(key, clazz);
            if (cachedResult != null) {
                // directly handle the success with the cached result
                try {
                    // A cached hit is reported as status 200 with no throwable. The handler may
                    // then be called a second time with the fresh result.
                    apiHandler.done(200, cachedResult, null);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // if an error occurs in handling, we don't really care
                }
            }

            // now let's do our normal request to the server ...
            return getHttpClient().asyncGet(request, new JsonAPIResponseHandler<T>(apiURL, clazz,
                    new APIResultHandler<T>() {
                        @Override
                        public void done(final int statusCode, final T responseObject, final Throwable throwable) {
                            // ... and try to store that result local
                            HttpResult r = new HttpResult(request);
                            // Only the status code is set on this result. Overrides of
                            // shouldCacheResult and shouldOverwriteCachedResult may therefore rely
                            // on the status alone.
                            r.statusCode = statusCode;

                            if (shouldCacheResult(r)) {
                                // responseObject may be null when conversion failed. It is still
                                // stored whenever the status qualifies.
                                getObjectCache().storeData(key, responseObject);
                            }

                            // Once a cached value has been delivered, fresh results that do not
                            // qualify are withheld, so the caller keeps the cached value.
                            if (cachedResult == null || shouldOverwriteCachedResult(r)) {
                                apiHandler.done(statusCode, responseObject, throwable);
                            }
                        }
                    }));
        } else {
            return super.doAPIGetCall(request, apiURL, clazz, apiHandler);
        }
    }

}
