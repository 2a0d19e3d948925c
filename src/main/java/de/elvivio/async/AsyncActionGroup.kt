package de.elvivio.async

/**
 * Base class for execution logic for [AsyncAction]s combined to a group.
 * The class is not stateless, for re-execution create a new instance of the class.
 */
abstract class AsyncActionGroup<T>(vararg asyncActions: AsyncAction<T>) {

    /**
     * Results pile up for the group's whole lifetime and are never cleared, which is why an
     * instance serves one execution.
     */
    private val resultList = ArrayList<T>()
    /**
     * Copied into a new array so later changes to the caller's array do not reach the group.
     */
    protected val asyncActions = asyncActions.toList().toTypedArray()

    private var executionFinishedListener: ActionGroupExecutionFinishedListener<T>? = null

    constructor(vararg asyncActions: (((T) -> Unit) -> Unit)) : this(*asyncActions.map { it.toInterfaceAsyncAction() }.toTypedArray())

    /**
     * Sets a listener que to be notified when all actions in this group are finished.
     */
    fun setExecutionFinishedListener(listener: ActionGroupExecutionFinishedListener<T>): AsyncActionGroup<T> {
        executionFinishedListener = listener
        return this
    }

    /**
     * Sets a listener que to be notified when all actions in this group are finished.
     */
    fun setExecutionFinishedListener(listener: (List<T>) -> Unit): AsyncActionGroup<T> {
        return setExecutionFinishedListener(listener.toInterfaceListener())
    }

    /**
     * Adds a result to the result list.
     */
    protected fun addAsyncActionResult(result: T) {
        resultList.add(result)
    }

    /**
     * Should be called by the implementation when all actions are finished.
     * Inform the listener that all actions finished.
     */
    protected fun onAllAsyncActionsFinished() {
        // Without a listener the collected results are dropped.
        executionFinishedListener?.onAllActionsExecuted(resultList)
    }

    /**
     * Cancels all Cancellable actions in this group.
     */
    fun cancel() {
        // Actions that are not CancelableAsyncAction are left running.
        asyncActions.forEach { (it as? CancelableAsyncAction<T>)?.cancel() }
    }

    /**
     * Implementation should execute the group.
     */
    abstract fun execute()


}
