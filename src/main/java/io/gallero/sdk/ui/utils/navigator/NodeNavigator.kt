package io.gallero.sdk.ui.utils.navigator

import android.app.Activity
import io.gallero.sdk.ui.view.workflow.WorkflowScannerActivity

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

    val cancelSnappingAction: (WorkflowScannerActivity, Any) -> Unit = { activity, _ -> activity.cancelSnapping() }
    val playBeepAction: (WorkflowScannerActivity, Any) -> Unit = { activity, _ -> activity.playBeep() }
    val cancelSnappingLicenseInvalidAction: (WorkflowScannerActivity, Any) -> Unit = { activity, _ -> activity.cancelSnappingLicenseInvalid() }
    /** The workflow ends with the list of its step results. */
    val finishWorkflowCondition: (Any) -> Boolean = { it is List<*> }
    val finishWorkflowAction: (WorkflowScannerActivity, Any) -> Unit = { activity, results -> activity.finishWorkflow(results as List<*>) }
    val activateCameraPermissionAction: (WorkflowScannerActivity, Any) -> Unit = { activity, _ -> activity.activateCameraPermission() }
    val requestCameraPermissionAction: (WorkflowScannerActivity, Any) -> Unit = { activity, _ -> activity.requestCameraPermission() }
}
