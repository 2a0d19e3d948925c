/*
 * Finds asset files across locale-specific directory variants, and opens or parses the first one
 * that exists. getLocalizedDirPaths builds an ordered list of candidate directories: the full
 * locale code, then the bare language, then the plain root, then an optional fallback locale. The
 * file methods test each candidate by opening it with the AssetManager, and treat an IOException
 * as meaning the file is absent. readLocalizedJson wraps the first stream found in a UTF-8 reader
 * for JsonUtils.
 */
package de.elvivio.assets;

import android.content.Context;
import android.os.Build;

import de.elvivio.json.JsonUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AssetHelper {
    /**
     * The StandardCharsets constant needs API 19 (KITKAT); older devices look the charset up by
     * name.
     */
    private static final Charset CHARTSET_UTF8 = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) ? StandardCharsets.UTF_8 : Charset.forName("UTF-8");

    private final Context context;
    private final Locale locale;
    /**
     * The fallback locale is read each time the paths are built, so setFallbackLocale affects all
     * later lookups.
     */
    private Locale fallback;

    public AssetHelper(Context context) {
        this(context, Locale.getDefault());
    }

    public AssetHelper(Context context, Locale locale) {
        this.context = context;
        this.locale = locale;
    }

    public void setFallbackLocale(Locale l) {
        fallback = l;
    }

    private Context getContext() {
        return context;
    }

    private String appendIfNotIsPathPrefix(String path, String appendable) {
        // Example: "text" with "-" gives "text-". An empty root or "data/" is returned unchanged,
        // so the locale name becomes a subdirectory.
        if (!(path.isEmpty() || path.endsWith("/"))) {
            return path + appendable;
        }

        return path;
    }

    private List<String> getLocalizedDirPaths(String root, Locale locale) {
        // A null prefix is treated as "", so the candidates are top-level asset directories.
        if (root == null) {
            root = "";
        }

        // Example: de_DE becomes "de-DE", with language "de". For root "text" and fallback en, the
        // candidates are "text-de-DE/", "text-de/", "text/" and "text-en/"; for root "data/" they
        // are "data/de-DE/", "data/de/" and "data/". The fallback uses its full code, not only its
        // language.
        String code = locale.toString().replace('_', '-');
        String language = code.split("-")[0];
        String fLanguage = null;
        if (fallback != null) {
            fLanguage = fallback.toString().replace('_', '-');
        }

        List<String> dirs = new ArrayList<>();

        dirs.add(appendIfNotIsPathPrefix(root, "-") + code + "/");
        dirs.add(appendIfNotIsPathPrefix(root, "-") + language + "/");
        dirs.add(appendIfNotIsPathPrefix(root, "/"));
        if (fLanguage != null) {
            dirs.add(appendIfNotIsPathPrefix(root, "-") + fLanguage + "/");
        }

        return dirs;
    }

    public List<String> getLocalizedDirPaths(String prefix) {
        return getLocalizedDirPaths(prefix, locale);
    }

    public List<String> getLocalizedFilePaths(String prefix, String file) {
        List<String> dirs = getLocalizedDirPaths(prefix);
        List<String> files = new ArrayList<>();

        for (String root : dirs) {
            String path = root + file;
            try {
                // The stream is opened only to test that the file exists and is closed at once;
                // every candidate that exists is kept, in priority order.
                getContext().getAssets().open(path).close();
                files.add(path);
            }
            catch (IOException e) {}
        }

        return files;
    }

    public String getLocalizedFilePath(String prefix, String file) {
        List<String> dirs = getLocalizedDirPaths(prefix);

        for (String root : dirs) {
            String path = root + file;
            try {
                getContext().getAssets().open(path).close();
                // The first candidate that exists in priority order wins; if none exists the
                // method returns null.
                return path;
            }
            catch (IOException e) {}
        }

        return null;
    }

    public InputStream getLocalizedInputStream(String prefix, String file) {
        List<String> dirs = getLocalizedDirPaths(prefix);

        for (String root : dirs) {
            try {
                // The stream is returned open, so the caller must close it; the method returns
                // null if no candidate opens.
                return getContext().getAssets().open(root + file);
            }
            catch (IOException e) {}
        }

        return null;
    }

    public <T> T readLocalizedJson(String prefix, String file, Class<T> classOfT) {
        InputStream inputStream = getLocalizedInputStream(prefix, file);
        try {
            // If no asset was found, the null stream makes the InputStreamReader constructor throw
            // a NullPointerException, which is caught here so the method returns null. Any
            // NullPointerException thrown inside JsonUtils is caught in the same way.
            return JsonUtils.readFromReader(new InputStreamReader(inputStream, CHARTSET_UTF8), classOfT);
        } catch (NullPointerException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * This overload takes a Type, for generic targets such as a parameterized List that a Class
     * object cannot express.
     */
    public <T> T readLocalizedJson(String prefix, String file, Type typeOfT) {
        InputStream inputStream = getLocalizedInputStream(prefix, file);

        try {
            return JsonUtils.readFromReader(new InputStreamReader(inputStream, CHARTSET_UTF8), typeOfT);
        } catch (NullPointerException e) {
            e.printStackTrace();
            return null;
        }
    }

}
