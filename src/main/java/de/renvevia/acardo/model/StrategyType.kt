/*
 * Two strategy choices, FALLBACK and DEVICE, as bare enum constants.
 */
package de.renvevia.acardo.model

enum class StrategyType {
    FALLBACK,
    DEVICE
}
