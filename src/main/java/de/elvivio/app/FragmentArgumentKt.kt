@file:JvmName("FragmentArgumentKt")

package de.elvivio.app

import android.os.Bundle
import androidx.fragment.app.Fragment
import kotlin.reflect.KCallable

/**
 * Method should be used to simplify adding an argument to a fragment,
 * in combination with [FragmentArgument].
 */
fun <T> Fragment.addFragmentArgument(variable: KCallable<T>, value: T) {
    // The bundle is created first so the remove and putAll below have something to act on.
    if (arguments == null) {
        arguments = Bundle()
    }
    val name = variable.name
    if (value == null) {
        arguments?.remove(name)
    } else {
        arguments?.putAll(Bundle().putValue(name, value))
    }
}
