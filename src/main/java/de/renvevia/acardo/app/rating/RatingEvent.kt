/*
 * Actions that earn rating score; RatingManager fires each score into its event store.
 */
package de.renvevia.acardo.app.rating

enum class RatingEvent(val score: Int) {
    APP_OPEN(score = 10),
    SET_FAVORITE(score = 50),
    CLOSE_DETAIL(score = 100),
    UPLOAD_RECEIPT(score = 300),
    INCREASE_CASHBACK(score = 300),
    CASHBACK_PAYOUT(score = 500)
}
