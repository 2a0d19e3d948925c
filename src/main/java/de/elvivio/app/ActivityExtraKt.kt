@file:JvmName("ActivityExtraKt")

package de.elvivio.app

import android.content.Intent
import android.os.Bundle
import kotlin.reflect.KCallable

/**
 * Method should be used to simplify adding an extra to a launch intent,
 * in combination with [ActivityExtra].
 */
fun <T> Intent.addActivityExtra(variable: KCallable<T>, value: T) {
    // The key is the property name, as ActivityExtra reads it; null removes the extra.
    val name = variable.name
    if (value == null) {
        this.removeExtra(name)
    } else {
        this.putExtras(Bundle().putValue(name, value))
    }
}
