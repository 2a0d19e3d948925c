package io.gallero.sdk.ui.utils.navigator

import android.app.Activity

/**
 * Runs the action of the first node whose filter takes the event, on the bound activity. Events
 * that arrive while no activity is bound are dropped.
 */
open class NodeNavigator<T>(private val nodes: List<NavigationNode<T>>) : Navigator {

    class NavigationNode<T>(val filter: (Any) -> Boolean, val action: (T, Any) -> Unit)

    private var activity: T? = null

    @Suppress("UNCHECKED_CAST")
    fun bind(activity: Activity) {
        this.activity = activity as T
    }

    fun unbind() {
        activity = null
    }

    override fun navigate(event: Any) {
        val target = activity ?: return
        nodes.firstOrNull { it.filter(event) }?.action?.invoke(target, event)
    }
}

object Nodes {
    fun <T> actionNode(filter: (Any) -> Boolean, action: (T, Any) -> Unit): NodeNavigator.NavigationNode<T> =
        NodeNavigator.NavigationNode(filter, action)

    fun anyOf(events: List<Any>): (Any) -> Boolean = { it in events }
}
