package io.gallero.sdk.ui.result

import java.io.Serializable

/**
 * A result as a scanner screen returns it: its id in the result repository and the result itself.
 */
data class ResultWrapper<T>(val resultId: String, val result: T) : Serializable
