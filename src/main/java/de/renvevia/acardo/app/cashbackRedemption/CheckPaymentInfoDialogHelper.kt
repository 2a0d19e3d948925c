/*
 * Runs a confirm-then-submit dialog for new payout details. The user checks the formatted name,
 * IBAN and BIC, and confirming first updates the stored payment info and then requests a payout.
 * Only when both calls succeed does the dialog switch to the success layout and call
 * onUploadFinished on dismissal. A failure at either step leaves the dialog open with an error
 * shown and confirm available again.
 */
package de.renvevia.acardo.app.cashbackRedemption

import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import de.elvivio.http.HttpResult
import de.renvevia.acardo.api.ApiCalls
import de.renvevia.acardo.app.rating.RatingEvent
import de.renvevia.acardo.app.rating.RatingManager
import de.renvevia.acardo.model.acardoErrorMessage
import de.renvevia.acardo.util.toBICFormat
import de.renvevia.acardo.util.toIBANFormat
import de.renvevia.android.R

object CheckPaymentInfoDialogHelper {

	@JvmStatic
	fun show(context: Context, info: PaymentInformation, onUploadFinished: () -> Unit) {

		val dialog = AlertDialog.Builder(context).create()
		val inflater = LayoutInflater.from(context)

		val dialogView = inflater.inflate(R.layout.dialog_cashback_validation, null)
		dialogView.findViewById<TextView>(R.id.cashback_validation_name).text = info.remittee
		dialogView.findViewById<TextView>(R.id.cashback_validation_iban).text = info.iban?.toIBANFormat()
		dialogView.findViewById<TextView>(R.id.cashback_validation_bic).text = info.bic?.toBICFormat()
		// The success layout is inflated up front and swapped in later by setContentView. Its
		// finish button dismisses the dialog, which then fires onUploadFinished.
		val successView = inflater.inflate(R.layout.dialog_cashback_validation_success, null)
		successView.findViewById<Button>(R.id.finish_button).setOnClickListener { dialog.dismiss() }

		val cancelButton = dialogView.findViewById<Button>(R.id.cancel_button)
		cancelButton.setOnClickListener { dialog.dismiss() }
		val confirmButton = dialogView.findViewById<Button>(R.id.confirm_button)
		val progressBar = dialogView.findViewById<ProgressBar>(R.id.progress_bar)
		val errorMessage = dialogView.findViewById<TextView>(R.id.error_message)
		confirmButton.setOnClickListener {
			errorMessage.visibility = View.GONE
			confirmButton.visibility = View.GONE
			progressBar.visibility = View.VISIBLE
			// While a request runs, the dialog cannot be cancelled and the cancel button is
			// disabled. Each outcome branch re-enables both.
			dialog.setCancelable(false)
			cancelButton.isEnabled = false
			ApiCalls().sendUpdatePaymentInfoRequest(info) { updateRequestResult: Int, _, updateError: Throwable? ->
				if (HttpResult.isStatusOK(updateRequestResult)) {
					ApiCalls().sendPayoutRequest(info) { payoutRequestResult: Int, _, payoutError: Throwable? ->
						dialog.setCancelable(true)
						cancelButton.isEnabled = true
						if (HttpResult.isStatusOK(payoutRequestResult)) {
							dialog.setContentView(successView)
							// The dismiss listener is installed only after success, so closing the
							// dialog before that point does not call onUploadFinished.
							dialog.setOnDismissListener { onUploadFinished() }
							RatingManager.increaseScoreAndRequestRating(RatingEvent.CASHBACK_PAYOUT, dialog.ownerActivity)
						} else {
							onPayoutError(payoutError, errorMessage, confirmButton, progressBar)
						}
					}
				} else {
					dialog.setCancelable(true)
					cancelButton.isEnabled = true
					onPayoutError(updateError, errorMessage, confirmButton, progressBar)
				}
			}
		}

		dialog.setView(dialogView)
		dialog.show()
	}

	private fun onPayoutError(error: Throwable?, errorMessage: TextView, confirmButton: Button, progressBar: ProgressBar) {
		errorMessage.visibility = View.VISIBLE
		// The error view becomes visible in every case, but its text is replaced only when the
		// error carries a non-empty message. Otherwise the layout's existing text stays.
		val acardoErrorMessage = error.acardoErrorMessage
		if (!acardoErrorMessage.isNullOrEmpty()) {
			errorMessage.text = acardoErrorMessage
		}
		confirmButton.visibility = View.VISIBLE
		progressBar.visibility = View.GONE
	}

}
