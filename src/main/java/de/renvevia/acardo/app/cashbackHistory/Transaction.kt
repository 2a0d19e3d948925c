/*
 * Holds a cashback payment record and converts it to a payout Receipt for the history list.
 */
package de.renvevia.acardo.app.cashbackHistory

import java.io.Serializable
import java.util.Date

data class Transaction
(
	val id: Long,
	val amount: Int,
	val createdAt: Date,
	val updatedAt: Date,
	val paymentType: String?,
	val paymentStatus: PaymentStatus?
) : Serializable
{
	fun toReceipt() : Receipt
	{
		// Payout receipts carry only amount, update time and payment status; a missing status
		// becomes an empty string.
		return Receipt(
			null, ReceiptStatus.PAYOUT, null,
			value = amount,
			promotionName = null, promotionId = null, imageUrl = null,
			uploaded = updatedAt,
			paymentStatus = paymentStatus?.toString() ?: "", dealTitle = null
		)
	}



}
