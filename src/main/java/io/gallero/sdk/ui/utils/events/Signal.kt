/*
 * Hands out one shared Signal for events that carry no data.
 */
package io.gallero.sdk.ui.utils.events

/**
 * An event without data.
 */
class Signal private constructor() {
    companion object {
        private val SIGNAL = Signal()

        @JvmStatic
        fun signal(): Signal = SIGNAL
    }
}
