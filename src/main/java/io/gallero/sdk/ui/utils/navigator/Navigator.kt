package io.gallero.sdk.ui.utils.navigator

/**
 * Turns navigation events of a presenter into screen changes.
 */
interface Navigator {
    fun navigate(event: Any)
}

/**
 * A screen part that owns a navigator.
 */
interface Navigable {
    fun getNavigator(): Navigator
}
