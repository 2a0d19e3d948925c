/*
 * Holds a payout's status. Gson maps the German status strings to constants.
 */
package de.renvevia.acardo.app.cashbackHistory

import com.google.gson.annotations.SerializedName

import java.io.Serializable

enum class PaymentStatus : Serializable {
    @SerializedName("Eingereicht")
    SUBMITTED,
    @SerializedName("Storniert")
    REJECTED,
    @SerializedName("Ausgezahlt")
    PAYED_OUT;

    /**
     * toString returns a separate display label, and the exhaustive when needs a label for any new
     * constant.
     */
    override fun toString(): String {
        return when (this) {
            SUBMITTED -> "Auszahlung eingereicht"
            REJECTED -> "Auszahlung abgelehnt"
            PAYED_OUT -> "ausgezahlt"
        }
    }
}
