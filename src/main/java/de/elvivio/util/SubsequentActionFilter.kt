/*
 * Filters repeated actions. EXECUTE_FIRST runs an action at once and drops further ones until
 * pauseTimeMillis has passed. EXECUTE_LATEST cancels anything pending and posts the newest action
 * after the pause, so only the last one of a burst runs.
 */
package de.elvivio.util

import android.os.Handler

class SubsequentActionFilter @JvmOverloads constructor(private val filterStrategy: Strategy, private val pauseTimeMillis: Long = 1000 // 1sec
) {
    /**
     * Handler() binds to the Looper of the constructing thread, so the filter must be created on a
     * Looper thread.
     */
    private val handler = Handler()
    private var lastActionTimeMillis: Long = 0

    enum class Strategy {
        EXECUTE_FIRST, EXECUTE_LATEST
    }

    fun submit(action: () -> Unit) {
        submit(Runnable(action))
    }

    fun submit(runnable: Runnable) {
        when(filterStrategy) {
            Strategy.EXECUTE_FIRST -> {
                val now = System.currentTimeMillis()
                if (now >= lastActionTimeMillis + pauseTimeMillis) {
                    lastActionTimeMillis = now
                    runnable.run()
                }
            }
            Strategy.EXECUTE_LATEST -> {
                handler.removeCallbacksAndMessages(null)
                handler.postDelayed(runnable, pauseTimeMillis)
            }
        }
    }
}
