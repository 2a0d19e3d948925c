package io.gallero.sdk.ui.utils

/**
 * A view that draws whatever state it is given and keeps none of its own.
 */
interface StatelessView<S> {
    fun updateState(newState: S)
}
