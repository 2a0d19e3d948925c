/*
 * Keeps values in the SharedPreferences that each subclass supplies through getSharedPreferences,
 * which every method fetches again on each call. The storeData and loadData methods keep objects
 * as JSON strings made by JsonUtils, while storeValue and loadValue keep typed Int, Long, Float,
 * Boolean or String entries. In both, a null value removes the key, and each write ends with
 * apply. A key written one way should be read back the same way, since getString on a non-String
 * entry throws ClassCastException.
 */
package de.elvivio.preferences;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.elvivio.json.JsonUtils;

import java.lang.reflect.Type;

/**
 * This is the common base class for all subclasses of {@link KeyValueStore}
 * that use Android's {@link SharedPreferences}.
 */
public abstract class BasePreferencesStore implements KeyValueStore {

    private static final String INVALID_CLASS_MESSAGE = "Only Integer, Long, Float, Boolean and String allowed";

    /**
     * This method is to be implemented by the specific subclass. It determines
     * from which kind of {@link SharedPreferences} this implementation reads
     * and stores arbitrary objects or values.
     *
     * @return The store that's to be used by this instance.
     */
    protected abstract SharedPreferences getSharedPreferences();

    @Override
    public <T> void storeData(@NonNull String key, @Nullable T data) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        // A null value removes the key rather than writing a JSON null.
        if (data != null) {
            editor.putString(key, JsonUtils.createFrom(data));
        } else {
            editor.remove(key);
        }
        editor.apply();
    }

    @Override
    public <T> void storeData(@NonNull String key, @Nullable T data, @NonNull Type type) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        if (data != null) {
            editor.putString(key, JsonUtils.createFrom(data, type));
        } else {
            editor.remove(key);
        }
        editor.apply();
    }

    @Override
    public <T> T loadData(@NonNull String key, @NonNull Class<T> runtimeType) {
        String fromStore = getSharedPreferences().getString(key, null);
        return JsonUtils.readFromContent(fromStore, runtimeType);
    }

    @Override
    public <T> T loadData(@NonNull String key, @NonNull Type type) {
        String fromStore = getSharedPreferences().getString(key, null);
        return JsonUtils.readFromContent(fromStore, type);
    }

    @Override
    public <T> T loadData(@NonNull String key,  @NonNull T defaultValue) {
        // The runtime class of the default picks the JSON target type, so a default of new
        // ArrayList<String>() loads as a raw ArrayList with no element type.
        @SuppressWarnings("unchecked")
        Class<T> clazz = (Class<T>) defaultValue.getClass();
        T value = loadData(key, clazz);
        // A missing key gives a null from loadData, so the default is returned instead.
        return value != null ? value : defaultValue;
    }

    @Override
    public <T> void storeValue(@NonNull String key, @Nullable T value) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        if (value != null) {
            // Only these five boxed types map to typed entries; any other type throws before
            // apply, so nothing is written.
            if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof String) {
                editor.putString(key, (String) value);
            } else {
                throw new IllegalArgumentException(INVALID_CLASS_MESSAGE);
            }
        } else {
            editor.remove(key);
        }
        editor.apply();
    }

    @Override
    public <T> T loadValue(@NonNull String key, @NonNull T defaultValue) {
        // Reading through getAll returns whatever type was stored; the cast is unchecked, so a
        // stored Integer 5 loaded with default 0L only fails where the caller uses the result as a
        // Long.
        Object value = getSharedPreferences().getAll().get(key);

        if (value != null) {
            @SuppressWarnings("unchecked")
            T result = (T) value;
            return result;
        }
        return defaultValue;
    }

}
