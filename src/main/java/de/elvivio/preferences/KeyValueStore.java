package de.elvivio.preferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.reflect.Type;

/**
 * Key-value storage for JSON-serialised objects (storeData/loadData) and plain values
 * (storeValue/loadValue). In BasePreferencesStore both families share one key space: storeData
 * writes a JSON string under the key, so loadValue on that key returns the raw JSON text, and
 * loadData on a key written by storeValue with a non-String value fails. Passing null to either
 * store method removes the key rather than storing anything. The loadData variant taking a default
 * derives its type from the default's getClass(), so a default of a subclass or generic type loads
 * as that raw class. loadValue performs no type check against the default; a mismatch surfaces
 * only when the caller uses the result. Use loadData with a Type for generic containers, since a
 * Class argument drops their element types.
 */
public interface KeyValueStore {

    /**
     * Stores an arbitrary object (of any type supported by the JSON
     * serialisation) in this store.
     *
     * @param storeKey A key of an application wishes to use. Use this as a reference for later retrieval and overwriting.
     * @param data     an object of an arbitrary type to be stored. May be <code>null</code>.
     * @param <T>      the type of the object to be stored
     * @see #loadData(String, Class)
     * @see #loadData(String, Type)
     * @see #loadData(String, T)
     * @see #storeData(String, T, Type)
     */
    <T> void storeData(@NonNull String storeKey, @Nullable T data);

    /**
     * Stores an arbitrary object (of a type supported by the JSON serialisation)
     * in this store.
     *
     * @param storeKey A key of an application wishes to use. Use this as a reference for later retrieval and overwriting.
     * @param data An object instance to be stored. May be <code>null</code>.
     * @param runtimeType The runtime type of the object to be stored.
     *             This type needs to be known when used to deserialise the instance.
     * @param <T>      the type of the object to be stored
     * @see #loadData(String, Class)
     * @see #loadData(String, Type)
     * @see #loadData(String, T)
     * @see #storeData(String, T)
     * @see #storeData(String, T, Type)
     */
    <T> void storeData(@NonNull String storeKey, @Nullable T data, @NonNull Type runtimeType);

    /**
     * Loads an arbitrary object from this store.
     *
     * @param storeKey A key of an application wishes to use. Use this as a reference for later retrieval and overwriting.
     * @param runtimeType The runtime type of the object to be returned.
     * @return the object loaded from the store or <code>null</code> if
     * an object for that key cannot be found.
     * @param <T>       the type of the object to be loaded
     * @see #loadData(String, Type)
     * @see #loadData(String, T)
     * @see #storeData(String, Object, Type)
     * @see #storeData(String, T)
     * @see #storeData(String, T, Type)
     */
    <T> T loadData(@NonNull String storeKey, @NonNull Class<T> runtimeType);

    /**
     * Loads an arbitrary object from this store with
     * a complex runtime type. The reason for this is
     * that doing <code>loadData(key, T.class)</code> will be
     * treated as if it were <code>loadData(key, (Class<T>)T.class)</code>.
     * So all generic parameters will vanish!
     * This won't cause any error until an element is actually
     * used as its declared type and a runtime
     * {@link ClassCastException} occurs.
     *
     * @param storeKey          A key of an application wishes to use. Use this as a reference for later retrieval and overwriting.
     * @param runtimeType       The runtime type of the object to be returned.
     * @param <T>               the type of the object to be loaded
     * @return the object loaded from the store or <code>null</code> if
     * an object for that key cannot be found.
     * @see #loadData(String, Class)
     * @see #loadData(String, T)
     * @see #storeData(String, T, Type)
     * @see #storeData(String, T)
     */
    <T> T loadData(@NonNull String storeKey, @NonNull Type runtimeType);

    /**
     * Loads an object from this store just like
     * {@link #loadData(String, Class)} except returning a default
     * instance instead of <code>null</code> if the object could
     * not be loaded from storage.
     * <p>
     * This will try to determine the correct type of the object
     * using the {@link Object#getClass()} method
     * on the provided default object.
     * If that does not return the correct type,
     * either cast the result to that type or use
     * {@link #loadData(String, Class)} instead.
     *
     * @param options      A key of an application wishes to use. Use this as a reference for later retrieval and overwriting.
     * @param defaultValue the object to return if no data for this key
     *                     is available
     * @param <T>          the type of the object to be loaded
     * @return the object loaded from the store or the default provided,
     * if no data can be found.
     * @see #loadData(String, Class)
     * @see #loadData(String, Type)
     * @see #storeData(String, Object, Type)
     * @see #storeData(String, Object)
     */
    <T> T loadData(@NonNull String options, @NonNull T defaultValue);

    /**
     * Stores a single value in the store. What <code>null</code>
     * values do is :
     * <p>
     * - do not store them
     * - remove the key and data associated with this key from storage
     * <p>
     * In particular, calling
     * <code>get(key, null)</code>
     * later on will return <code>null</code> even if the same key
     * was used with a different value!
     * <p>
     * Valid classes for values are :
     * <p>
     * - String
     * - Integer
     * - Long
     * - Float
     * - Boolean
     *
     * @param storeKey The key you intend to use for later storage
     * @param value    the actual value to be stored.
     *                 Must not be of any other class than listed above or an {@link IllegalArgumentException}
     *                 will be thrown.
     * @param <T>      the type of this value
     * @see #loadValue(String, Object)
     */
    <T> void storeValue(@NonNull String storeKey, @Nullable T value);

    /**
     * Loads a value with a given key from the store.
     *
     * @param storeKey     A key of an application wishes to use. Use this as a reference for later retrieval and overwriting.
     * @param defaultValue the value that should be
     *                     returned if there is no value for this key in this store
     * @param <T>          the type of the value to be returned
     * @return the value loaded from the store or the value provided
     * by the <code>defaultValue</code> parameter if there is no such
     * key associated with any value.
     * @see #storeValue(String, Object)
     */
    <T> T loadValue(@NonNull String storeKey, @NonNull T defaultValue);

}
