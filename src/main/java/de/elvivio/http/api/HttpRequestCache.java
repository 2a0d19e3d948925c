package de.elvivio.http.api;

import de.elvivio.http.HttpResult;
import de.elvivio.preferences.KeyValueStore;

/**
 * For internal use only.
 *
 */
interface HttpRequestCache {

    /**
     * Returns access to object cache, so you can erase it or change it manually.
     *
     * @return A store to handle cache
     */
    KeyValueStore getObjectCache();

    /**
     * Decides, whether a result from the web server should be persisted in the cache.
     * At the time that this method is called, the status code will already be known.
     *
     * @param result Web server result of the current request
     * @return true or false
     */
    boolean shouldCacheResult(HttpResult result);

    /**
     * Decides, whether a result from the web server should replace a cached result.
     * At the time that this method is called, the status code will already be known.
     *
     * @param result Web server result of the current request
     * @return true or false
     */
    boolean shouldOverwriteCachedResult(HttpResult result);
}
