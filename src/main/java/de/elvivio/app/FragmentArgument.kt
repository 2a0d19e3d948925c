package de.elvivio.app

import android.os.Bundle
import androidx.fragment.app.Fragment

/**
 * Kotlin implementation of a delegate for a getter an property val in an fragment which simplifies
 * access to arguments that are contained in the fragments arguments bundle.
 * Supported data types are:
 * - Strings
 * - Integers
 * - Longs
 * - Floats
 * - Booleans
 * - Parcelables
 * - Serializables
 *
 * If another data type is requested, the argument is read as a string and converted via
 * [de.elvivio.json.JsonUtils.readFromContent].
 *
 * Declare the property with a nullable type if an argument doesn't require to be present.
 *
 * Usage:
 *
 *     val myInt: Int by FragmentArgument()
 *     val myOptionalString: String? by FragmentArgument()
 */
open class FragmentArgument : BaseBundleValueResolver<Fragment>() {
    override fun getBundle(thisRef: Fragment): Bundle {
        // Without arguments an empty bundle stands in, so a nullable property reads null and a
        // non-null one throws IllegalStateException.
        return thisRef.arguments ?: Bundle()
    }
}
