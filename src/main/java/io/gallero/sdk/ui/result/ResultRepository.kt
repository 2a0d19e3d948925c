package io.gallero.sdk.ui.result

/**
 * Keeps the results of one scanner.
 */
interface ResultRepository<T>
