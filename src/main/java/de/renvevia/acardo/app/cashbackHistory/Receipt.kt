/*
 * Holds one uploaded receipt as parsed with Gson; only receiptId has an explicit JSON name,
 * receipt_id, and every field may be null.
 */
package de.renvevia.acardo.app.cashbackHistory

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.Date

data class Receipt(
    @SerializedName("receipt_id")
    val receiptId: Long?,
    val status: ReceiptStatus?,
    val rejectionReason: String?,
    val value: Int?,
    val promotionName: String?,
    val promotionId: Long?,
    val imageUrl: String?,
    val uploaded: Date?,
    val paymentStatus: String?,
    val dealTitle: String?
): Serializable
