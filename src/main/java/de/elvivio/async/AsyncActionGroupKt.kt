/*
 * Wraps plain lambdas as AsyncAction and ActionGroupExecutionFinishedListener objects, letting
 * AsyncActionGroup's lambda constructor and listener setter reuse the interface-based code.
 */
@file:JvmName("AsyncActionGroupKt")

package de.elvivio.async

internal fun <T> (((T) -> Unit) -> Unit).toInterfaceAsyncAction(): AsyncAction<T> = object : AsyncAction<T> {
    override fun execute(callback: AsyncActionCallback<T>) {
        // The lambda receives callback.onResult as its reporting function, so each value it
        // reports goes straight to the callback.
        this@toInterfaceAsyncAction(callback::onResult)
    }
}

internal fun <T> ((List<T>) -> Unit).toInterfaceListener(): ActionGroupExecutionFinishedListener<T> = object : ActionGroupExecutionFinishedListener<T>{
    override fun onAllActionsExecuted(resultList: List<T>) {
        this@toInterfaceListener(resultList)
    }
}
