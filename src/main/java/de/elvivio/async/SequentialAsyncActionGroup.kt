/*
 * Runs the actions one after another. Each result is recorded before the remaining tail starts, so
 * results keep the list order. The group finishes after the last result, or at once when empty.
 */
package de.elvivio.async

class SequentialAsyncActionGroup<T> : AsyncActionGroup<T>{

  constructor(vararg asyncActions: AsyncAction<T>) : super(*asyncActions)
  constructor(vararg asyncActions: ((T) -> Unit) -> Unit) : super(*asyncActions)

  override fun execute() {
    executeSequence(*asyncActions)
  }

  private fun executeSequence(vararg pending: AsyncAction<T>) {
    if (pending.isEmpty()) {
      onAllAsyncActionsFinished()
      return
    }
    pending.getOrNull(0)?.execute(object : AsyncActionCallback<T> {
      override fun onResult(result: T) {
        @Suppress("UNCHECKED_CAST")
        addAsyncActionResult(result as T)
        if (pending.size > 1) {
          // The tail is copied into a new array, so the chain recurses once per action.
          executeSequence(*pending.toList().subList(1, pending.size).toTypedArray())
        } else {
          onAllAsyncActionsFinished()
        }
      }
    })
  }

}
