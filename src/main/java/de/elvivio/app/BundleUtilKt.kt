@file:JvmName("BundleUtilKt")

package de.elvivio.app

import android.os.Bundle
import android.os.Parcelable
import de.elvivio.json.JsonUtils
import java.io.Serializable

/**
 * Puts an object into a bundle. Supports String, Int, Long, Float, Boolean, Parcelable, Serializable, fallback parsing via JSON: [JsonUtils.createFrom]
 */
fun <T> Bundle.putValue(key: String, value: T): Bundle {
    // Order matters: String is also Serializable, so it must match before that branch, and a type
    // that is both Parcelable and Serializable is stored as Parcelable.
    when (value) {
        null -> remove(key)
        is String -> putString(key, value)
        is Int -> putInt(key, value)
        is Long -> putLong(key, value)
        is Float -> putFloat(key, value)
        is Boolean -> putBoolean(key, value)
        is Parcelable -> putParcelable(key, value)
        is Serializable -> putSerializable(key, value)
        else -> {
            // Anything else is stored as its JSON string, which getValue reads back through
            // JsonUtils.readFromContent.
            val string = JsonUtils.createFrom(value) as String
            putString(key, string)
        }
    }
    // Returns the same bundle so callers can build and pass it in one expression.
    return this
}

/**
 * Get an object from a bundle. Supports String, Int, Long, Float, Boolean, Parcelable, Serializable, fallback parsing via JSON: [JsonUtils.readFromContent]
 */
inline fun <reified T> Bundle.getValue(key: String): T {
    val value: T? = when {
        !containsKey(key) -> null
        // Check for Parcelable
        Parcelable::class.java.isAssignableFrom(T::class.java) -> getParcelable<Parcelable>(key)
        // Check for Serializable
        Serializable::class.java.isAssignableFrom(T::class.java) -> getSerializable(key)
        // Check supported data types
        T::class == String::class -> getString(key)
        T::class == Int::class -> getInt(key)
        T::class == Long::class -> getLong(key)
        T::class == Float::class -> getFloat(key)
        T::class == Boolean::class -> getBoolean(key)
        // Fallback to read as JSON
        else -> getValue(key, T::class.java)
    } as T
    // A nullable T accepts a missing value, otherwise a missing value is an error
    return if (null is T) value as T else value
            ?: throw IllegalStateException("Bundle value '$key' not found")
}

/**
 * Get an object of the given class from a bundle, as stored by [putValue]; null if it's missing.
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION")
fun <T> Bundle.getValue(key: String, type: Class<T>): T? {
    val value = get(key)
    return when {
        value == null -> null
        type.isInstance(value) || type.isPrimitive -> value as T
        // Fallback to read as JSON
        else -> JsonUtils.readFromContent(value as? String, type)
    }
}

/**
 * Get an object from a bundle, stored natively or as JSON; a missing value is an error.
 */
inline fun <reified T> Bundle.getValueAnyway(key: String): T =
    getValue(key, T::class.java) ?: throw IllegalStateException("Bundle value '$key' not found")
