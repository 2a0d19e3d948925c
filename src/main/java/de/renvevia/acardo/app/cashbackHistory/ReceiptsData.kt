/*
 * Carries a user's receipts together with the balance in cents, plus the preferences key under
 * which that balance is cached.
 */
package de.renvevia.acardo.app.cashbackHistory

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ReceiptsData(
    @SerializedName("coupies_user_id") val coupiesUserId: Long?,
    val balance: Int?,
    val savedTotal: Int?,
    val receipts: List<Receipt>?
) : Serializable {
    companion object {
        const val CASHBACK_CREDIT_AMOUNT_KEY = "Int_CashbackCreditAmount"
    }
}
