/*
 * Contact kind, either RECEIPT or PAYMENT; toString returns each constant's own name.
 */
package de.renvevia.acardo.model

import java.io.Serializable

enum class CashbackContactTypeModel: Serializable {
    RECEIPT, PAYMENT;
    override fun toString(): String {
        return when(this){
            RECEIPT -> "RECEIPT"
            PAYMENT -> "PAYMENT"
        }
    }
}
