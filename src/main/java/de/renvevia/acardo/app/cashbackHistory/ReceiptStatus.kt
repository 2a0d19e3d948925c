/*
 * Lists the review states of a receipt; toString gives the German label shown for each, which is
 * empty for PAYOUT.
 */
package de.renvevia.acardo.app.cashbackHistory

import java.io.Serializable

enum class ReceiptStatus: Serializable {
    SUBMITTED,
    REJECTED,
    ACCEPTED,
    PAYOUT;

    override fun toString(): String {
        return when(this) {
            SUBMITTED -> "In Prüfung"
            REJECTED -> "Abgelehnt"
            ACCEPTED -> "gutgeschrieben"
            PAYOUT -> ""
        }
    }
}
