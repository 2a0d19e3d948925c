package de.elvivio.http;

import android.content.Context;
import android.content.SharedPreferences;

import de.elvivio.json.JsonUtils;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An CookieStore implementation that keeps track of all cookie assosiated with an URL
 * and shares them accross different app starts.
 */
public class SharedCookieStore implements CookieStore {
    /**
     * The suffix is part of the preferences file name. Changing it starts from an empty file, and
     * cookies stored under the old name are no longer read.
     */
    private static final transient String PREFS_NAME = SharedCookieStore.class.getName() + "V1.1";

    private CookieStore store;
    private SharedPreferences prefs;

    /**
     * Creates a new instance.
     *
     * @param context the android context
     * @param manager the cookie manager to read and write the cookies from and to
     */
    public SharedCookieStore(final Context context,
                             final CookieManager manager) {
        super();

        store = manager.getCookieStore();
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        // Persisted cookies are loaded into the manager's store while the constructor runs.
        readAll();
    }

    /**
     * Reads all cookies from the storage.
     */
    private void readAll() {
        Map<String, ?> entries = prefs.getAll();

        try {
            for (Map.Entry<String, ?> entry : entries.entrySet()) {
                for (String c : (Set<String>) entry.getValue()) {
                    final HttpCookie cookie = JsonUtils.readFromContent(c, HttpCookie.class);
                    // Keys come from getKeyFromUri. Keys that are not valid URIs, and cookies that
                    // read as null, are skipped.
                    final URI key = getUriFromKey(entry.getKey());

                    if (key != null && cookie != null) {
                        store.add(key, cookie);
                    }
                }
            }
        } catch (ClassCastException ex) {
            // reading stops at a stored value that is not a string set
        }
    }

    /**
     * Writes all cookies of the store back to the storage after a change.
     */
    private synchronized void writeBack() {
        // The stored sets are rebuilt from every uri of the store, so entries changed or removed
        // through another uri do not remain. Uris with an empty list get no key.
        SharedPreferences.Editor e = prefs.edit();
        e.clear();

        for (URI u : store.getURIs()) {
            List<HttpCookie> list = store.get(u);

            if (list != null && list.size() != 0) {
                String[] ar = new String[list.size()];
                int i = 0;
                for (HttpCookie cookie : list) {
                    ar[i] = JsonUtils.createFrom(cookie);
                    i++;
                }

                // Identical JSON strings collapse into one set entry.
                e.putStringSet(getKeyFromUri(u), new HashSet<>(Arrays.asList(ar)));
            } else {
                e.remove(getKeyFromUri(u));
            }
        }

        // apply updates the in-memory preferences at once and writes to disk asynchronously.
        e.apply();
    }

    /**
     * Converts the uri into a key used to identify the cookies for the particular host.
     * @param uri the uri to convert to the key
     * @return the key
     */
    protected String getKeyFromUri(final URI uri) {
        // getKeyFromUri and getUriFromKey must stay inverses; overriding one requires overriding
        // the other.
        return uri.toString();
    }

    /**
     * Converts the key used to identify the stored cookies into the uri.
     * @param key the key to convert
     * @return the uri or null if the key is invalid
     */
    protected URI getUriFromKey(final String key) {
        try {
            return new URI(key);
        } catch (URISyntaxException e) {
            return null;
        }
    }

    @Override
    public void add(final URI uri,
                    final HttpCookie cookie) {
        store.add(uri, cookie);
        writeBack();
    }

    @Override
    public List<HttpCookie> get(final URI uri) {
        return store.get(uri);
    }

    @Override
    public List<HttpCookie> getCookies() {
        return store.getCookies();
    }

    @Override
    public List<URI> getURIs() {
        return store.getURIs();
    }

    @Override
    public boolean remove(final URI uri,
                          final HttpCookie cookie) {
        boolean result = store.remove(uri, cookie);

        // Storage is rewritten only when the in-memory store actually removed the cookie.
        if (result) {
            writeBack();
        }

        return result;
    }

    @Override
    public boolean removeAll() {
        boolean result = store.removeAll();
        if (result) {
            // This clears the entire preferences file, but only when the in-memory store reported
            // a change.
            prefs.edit().clear().apply();
        }

        return result;
    }
}
