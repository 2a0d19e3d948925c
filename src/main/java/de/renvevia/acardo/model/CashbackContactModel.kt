/*
 * Contact request about a receipt or a payment. The snake_case JSON keys map to the user, receipt
 * and credit ids. Only text can change after construction, and every field is nullable and printed
 * by toString.
 */
package de.renvevia.acardo.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class CashbackContactModel(
    val type: CashbackContactTypeModel?,
    var text: String?,
    @SerializedName("user_id")
    val userId: Long?,
    val dealTitle: String?,
    @SerializedName("receipt_id")
    val receiptId: Long?,
    @SerializedName("credit_id")
    val creditId: Long?
) : Serializable{
    override fun toString(): String {
        return """CashbackContactModel(type=$type, text=$text, userId=$userId, dealTitle=$dealTitle, receiptId=$receiptId, creditId=$creditId)"""
    }
}
