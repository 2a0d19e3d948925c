/*
 * Four deal kinds. The partner detail fragment reports URL_DEAL for tracking.
 */
package de.renvevia.acardo.model

enum class DealType {
    CASHBACK,
    COUPON,
    BROCHURE,
    URL_DEAL
}
