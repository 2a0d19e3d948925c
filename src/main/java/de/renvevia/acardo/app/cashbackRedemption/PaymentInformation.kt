/*
 * Serializable payout details handed between screens through bundles. Gson writes BANK_ACCOUNT as
 * "ACCOUNT", and isEmpty is true only when all four fields are null, so empty strings still count
 * as content.
 */
package de.renvevia.acardo.app.cashbackRedemption

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.Locale

data class PaymentInformation(val paymentType: PaymentType?, val remittee: String?, val iban: String?, val bic: String?) : Serializable {

	enum class PaymentType : Serializable {
		@SerializedName("ACCOUNT")
		BANK_ACCOUNT
	}

	fun isEmpty(): Boolean {
		return paymentType == null && remittee == null && iban == null && bic == null
	}

	fun isNotEmpty(): Boolean {
		return !isEmpty()
	}

	/**
	 * Strips every space and uppercases the IBAN and BIC, leaving the remittee as it is; for
	 * example "de12 34" becomes "DE1234".
	 */
	fun trim(): PaymentInformation {
		return copy(iban = iban?.replace(" ", "")?.uppercase(Locale.ROOT)
				, bic = bic?.replace(" ", "")?.uppercase(Locale.ROOT))
	}
}
