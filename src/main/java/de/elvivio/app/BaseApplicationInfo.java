/*
 * Snapshot of the app's version name, version code and device SDK level, plus any extra values,
 * all kept as strings in a single map. The typed putters convert values with String.valueOf, and
 * the typed getters parse them back. The getters return a caller-supplied default when the key is
 * missing or the text does not parse.
 */
package de.elvivio.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

public class BaseApplicationInfo {

    public static final String DEFAULT_KEY_VERSION_CODE = "DEFAULT_VERSION_CODE";
    public static final String DEFAULT_KEY_VERSION_NAME = "DEFAULT_VERSION_NAME";
    public static final String DEFAULT_KEY_ANDROID_SDK_INT = "DEFAULT_ANDROID_SDK_INT";

    /**
     * The only storage for all values; numbers and booleans are kept in their String.valueOf form.
     */
    private final Map<String, String> additionalData = new HashMap<String, String>();

    public BaseApplicationInfo(Context context) {
        super();

        PackageInfo packageInfo = null;
        // If the package lookup fails, the map stays empty, including the SDK level.
        // getVersionCode and getAndroidSDKInt then return 0, and getVersionName returns null.
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            putAdditionalData(DEFAULT_KEY_VERSION_NAME, packageInfo.versionName);
            putAdditionalData(DEFAULT_KEY_VERSION_CODE, packageInfo.versionCode);

            putAdditionalData(DEFAULT_KEY_ANDROID_SDK_INT, Build.VERSION.SDK_INT);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public int getVersionCode() {
        return getAdditionalInt(DEFAULT_KEY_VERSION_CODE, 0);
    }

    public String getVersionName() {
        return getAdditionalString(DEFAULT_KEY_VERSION_NAME);
    }

    public int getAndroidSDKInt() {
        return getAdditionalInt(DEFAULT_KEY_ANDROID_SDK_INT, 0);
    }

    public String getAdditionalString(String key) {
        return additionalData.get(key);
    }

    /**
     * A missing key passes null to Integer.parseInt, which throws NumberFormatException, so the
     * default is returned. Example: "12" gives 12, while "1.5" stored by the double putter fails
     * to parse and gives defaultValue.
     */
    public int getAdditionalInt(String key, int defaultValue) {
        int result = defaultValue;
        try {
            result = Integer.parseInt(getAdditionalString(key));
        } catch (NumberFormatException e) {
            // ignore
        }
        return result;
    }

    public long getAdditionalLong(String key, long defaultValue) {
        long result = defaultValue;
        try {
            result = Long.parseLong(getAdditionalString(key));
        } catch (NumberFormatException e) {
            // ignore
        }
        return result;
    }

    public float getAdditionalFloat(String key, float defaultValue) {
        float result = defaultValue;
        try {
            // Float.parseFloat throws NullPointerException on null, not NumberFormatException, so
            // both are caught and a missing key still returns the default.
            result = Float.parseFloat(getAdditionalString(key));
        } catch (NumberFormatException | NullPointerException e) {
            // ignore
        }
        return result;
    }

    public boolean getAdditionalBoolean(String key, boolean defaultValue) {
        boolean result = defaultValue;
        try {
            String value = getAdditionalString(key);
            // Boolean.parseBoolean never throws and turns null into false, so this null check is
            // what lets a missing key return defaultValue. Any text other than "true", in any
            // letter case, reads as false.
            if (value != null) {
                result = Boolean.parseBoolean(value);
            }
        } catch (NumberFormatException e) {
            // ignore
        }
        return result;
    }

    public void putAdditionalData(String key, int value) {
        putAdditionalData(key, String.valueOf(value));
    }

    public void putAdditionalData(String key, double value) {
        putAdditionalData(key, String.valueOf(value));
    }

    public void putAdditionalData(String key, float value) {
        putAdditionalData(key, String.valueOf(value));
    }

    public void putAdditionalData(String key, boolean value) {
        putAdditionalData(key, String.valueOf(value));
    }

    public void putAdditionalData(String key, String value) {
        additionalData.put(key, value);
    }
}
