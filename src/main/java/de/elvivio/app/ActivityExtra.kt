package de.elvivio.app

import android.app.Activity
import android.os.Bundle

/**
 * Kotlin implementation of a delegate for a getter an property val in an activity which simplifies
 * access to extras that are contained in the activities intent.
 * Supported data types are:
 * - Strings
 * - Integers
 * - Longs
 * - Floats
 * - Booleans
 * - Parcelables
 * - Serializables
 *
 * If another data type is requested, the extra is read as a string and converted via
 * [de.elvivio.json.JsonUtils.readFromContent].
 *
 * Declare the property with a nullable type if an extra doesn't require to be present.
 *
 * Usage:
 *
 *     val myInt: Int by ActivityExtra()
 *     val myOptionalString: String? by ActivityExtra()
 */
open class ActivityExtra : BaseBundleValueResolver<Activity>() {
    override fun getBundle(thisRef: Activity): Bundle {
        // With no extras an empty bundle stands in, so every lookup sees the key as missing
        // instead of failing on a null bundle.
        return thisRef.intent.extras ?: Bundle()
    }
}
