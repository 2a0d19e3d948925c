package io.gallero.sdk.ui.result

/**
 * Hands out the results of one scanner, each in a wrapper with its own id.
 */
interface ResultRepository<T> {
    fun addResult(result: T): ResultWrapper<T>
}
