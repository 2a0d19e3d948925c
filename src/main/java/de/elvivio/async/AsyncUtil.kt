package de.elvivio.async

/**
 * Util class to create groups of Actions.
 */
object AsyncUtil {

    /**
     * Creates a group of async actions where the actions are executed sequentially.
     */
    @JvmStatic fun <T> createSequentialActionGroup(vararg actions: AsyncAction<T>): SequentialAsyncActionGroup<T> {
        return SequentialAsyncActionGroup<T>(*actions)
    }

    /**
     * Creates a group of async actions where the actions are executed sequentially.
     */
    fun <T> createSequentialActionGroup(vararg actions: ((T) -> Unit) -> Unit): SequentialAsyncActionGroup<T> {
        // The group's function constructor wraps each function through toInterfaceAsyncAction.
        return SequentialAsyncActionGroup<T>(*actions)
    }

    /**
     * Creates a group of async actions where the actions are executed sequentially.
     */
    fun createSequentialActionGroupWithoutResult(vararg actions: (() -> Unit) -> Unit): SequentialAsyncActionGroup<Unit> {
        // Each result-less action is adapted to AsyncAction<Unit> so it runs in the ordinary
        // sequential group.
        return createSequentialActionGroup(
                *actions.map { it.toGenericInterfaceAsyncAction() }.toTypedArray()
        )
    }

    /**
     * Creates a group of async actions where the actions are executed parallel.
     */
    @JvmStatic fun <T> createParallelActionGroup(vararg actions: AsyncAction<T>): ParallelAsyncActionGroup<T> {
        return ParallelAsyncActionGroup<T>(*actions)
    }

    /**
     * Creates a group of async actions where the actions are executed parallel.
     */
    fun <T> createParallelActionGroup(vararg actions: ((T) -> Unit) -> Unit): ParallelAsyncActionGroup<T> {
        return ParallelAsyncActionGroup<T>(*actions)
    }

    /**
     * Creates a group of async actions where the actions are executed parallel.
     */
    fun createParallelActionGroupWithoutResult(vararg actions: (() -> Unit) -> Unit): ParallelAsyncActionGroup<Unit> {
        // Adapted the same way, so these run in the ordinary parallel group.
        return createParallelActionGroup(
                *actions.map { it.toGenericInterfaceAsyncAction() }.toTypedArray()
        )
    }

    private fun ((() -> Unit) -> Unit).toGenericInterfaceAsyncAction(): AsyncAction<Unit> = object : AsyncAction<Unit> {
        override fun execute(callback: AsyncActionCallback<Unit>) {
            // Completion carries no value, so the callback receives null as its Unit result.
            this@toGenericInterfaceAsyncAction { callback.onResult(null) }
        }
    }
}
