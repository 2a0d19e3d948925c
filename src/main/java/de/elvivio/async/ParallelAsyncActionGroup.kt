/*
 * Starts every action at once and counts results down from the group size. The group finishes when
 * the count reaches zero, or immediately if it is empty.
 */
package de.elvivio.async

class ParallelAsyncActionGroup<T> : AsyncActionGroup<T> {

  constructor(vararg asyncActions: AsyncAction<T>) : super(*asyncActions)
  constructor(vararg asyncActions: ((T) -> Unit) -> Unit) : super(*asyncActions)

  private var count: Int = 0

  override fun execute() {
    count = asyncActions.size
    if (count == 0) onAllAsyncActionsFinished()
    for (action in asyncActions) {
      action.execute(object : AsyncActionCallback<T> {
        override fun onResult(result: T) {
          @Suppress("UNCHECKED_CAST")
          addAsyncActionResult(result as T)
          countDown()
        }
      })
    }
  }

  /**
   * Synchronized so that results arriving on different threads decrement the shared count one at a
   * time, and the finish runs exactly once.
   */
  @Synchronized
  private fun countDown() {
    count -= 1
    if (count == 0) {
      onAllAsyncActionsFinished()
    }
  }

}
