package de.elvivio.app

import android.os.Bundle
import android.os.Parcelable
import de.elvivio.json.JsonUtils
import java.io.Serializable
import kotlin.reflect.KProperty

/**
 * Base implementation for the delegates that simplify access to extras that are contained in the
 * fragments arguments or the activities intent.
 */
abstract class BaseBundleValueResolver<V> {

    abstract fun getBundle(thisRef: V): Bundle

    /**
     * Reified T picks the bundle getter at runtime, and the key is always the property name.
     */
    operator inline fun <reified T> getValue(thisRef: V, property: KProperty<*>): T {
        val bundle = getBundle(thisRef)
        val value: T? = with(property.name) {
            when {
                // Tested first because getInt and the other primitive getters return zero or false
                // for a missing key, never null.
                !bundle.containsKey(this) -> null
                // Check for Parcelable
                Parcelable::class.java.isAssignableFrom(T::class.java) -> bundle.getParcelable<Parcelable>(this)
                // Check for Serializable
                Serializable::class.java.isAssignableFrom(T::class.java) -> bundle.getSerializable(this)
                // Check supported data types
                T::class == String::class -> bundle.getString(this)
                T::class == Int::class -> bundle.getInt(this)
                T::class == Long::class -> bundle.getLong(this)
                T::class == Float::class -> bundle.getFloat(this)
                T::class == Boolean::class -> bundle.getBoolean(this)
                // Fallback to read as JSON
                else -> {
                    // Types outside the list are expected as a JSON string, as Bundle.putValue
                    // writes them.
                    val string = bundle.getString(this)
                    return@with JsonUtils.readFromContent(string, T::class.java) as T
                }
            } as T
        }
        // A nullable T accepts a missing value, otherwise a missing value is an error
        return if (null is T) value as T else value
                ?: throw IllegalStateException("Bundle value '${property.name}' not found")
    }

}
