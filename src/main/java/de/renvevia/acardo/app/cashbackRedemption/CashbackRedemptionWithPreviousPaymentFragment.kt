/*
 * Shows previously saved payout details full-screen and lets the user either submit a cashback
 * payout with them or switch to the payment form. The payment info travels through the fragment
 * arguments from createInstance to onCreate and is rendered in onViewCreated. The buttons wired
 * there lead either to the form or to the payout request, and each path can end by dismissing this
 * fragment.
 */
package de.renvevia.acardo.app.cashbackRedemption

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import de.elvivio.app.putValue
import de.renvevia.acardo.api.ApiCalls
import de.renvevia.acardo.api.ErrorResponse
import de.renvevia.acardo.app.components.ModalFullScreenDialogFragment
import de.renvevia.acardo.app.rating.RatingEvent
import de.renvevia.acardo.app.rating.RatingManager
import de.renvevia.acardo.util.toBICFormat
import de.renvevia.acardo.util.toIBANFormat
import de.renvevia.android.R
import de.elvivio.http.HttpResult

class CashbackRedemptionWithPreviousPaymentFragment : ModalFullScreenDialogFragment() {

	companion object {

		/**
		 * Argument key under which createInstance stores the payment info and onCreate reads it
		 * back, so both must use this same constant.
		 */
		private const val PAYMENT_INFO_DATA = "CashbackRedemptionPaymentInfo"

		@JvmStatic
		fun createInstance(paymentInfo: PaymentInformation): CashbackRedemptionWithPreviousPaymentFragment {
			return CashbackRedemptionWithPreviousPaymentFragment().apply {
				arguments = Bundle().apply {
					putValue(PAYMENT_INFO_DATA, paymentInfo)
				}
			}
		}

	}

	/**
	 * Stays null when the fragment has no arguments at all, and the views and the submit request
	 * then see only null fields.
	 */
	private var paymentInfo: PaymentInformation? = null

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Arguments that exist but lack the key fail fast with IllegalStateException, while absent
		// arguments leave paymentInfo null.
		paymentInfo = arguments?.let {
			if (it.containsKey(PAYMENT_INFO_DATA)) {
				it.getSerializable(PAYMENT_INFO_DATA) as PaymentInformation
			} else {
				throw IllegalStateException("Bundle value '$PAYMENT_INFO_DATA' not found")
			}
		}
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		return inflater.inflate(R.layout.fragment_cashback_redemption_with_previous_payment, container)
	}

	override fun onViewCreated(view: View, arguments: Bundle?) {
		super.onViewCreated(view, arguments)

		val nameView = view.findViewById<TextView?>(R.id.cashback_validation_name)
		val ibanView = view.findViewById<TextView?>(R.id.cashback_validation_iban)
		val bicView = view.findViewById<TextView?>(R.id.cashback_validation_bic)

		nameView?.text = paymentInfo?.remittee
		ibanView?.text = paymentInfo?.iban?.toIBANFormat()
		bicView?.text = paymentInfo?.bic?.toBICFormat()

		view.findViewById<Button>(R.id.button_change_payment_info).setOnClickListener { onChangePaymentInfoButtonClicked() }

		val button = view.findViewById<Button>(R.id.button_submit)
		val bar = view.findViewById<ProgressBar>(R.id.progress_bar)
		button.setOnClickListener { onSubmitButtonClicked(button, bar) }

	}

	private fun onChangePaymentInfoButtonClicked() {
		// The form takes over from this screen: once the form is dismissed, this fragment
		// dismisses itself too, so the user does not return to the old details.
		CashbackRedemptionFormFragment.createInstance(useUpdatePaymentInfoWording = true).apply {
			setOnDismissListener {
				this@CashbackRedemptionWithPreviousPaymentFragment.dismiss()
			}
		}.show(parentFragmentManager, null)
	}

	private fun onSubmitButtonClicked(submitButton: Button, progressBar: ProgressBar) {
		// The request always uses BANK_ACCOUNT and sends a normalized copy: the name and BIC are
		// trimmed and every space is removed from the IBAN, so "DE12 3456" becomes "DE123456".
		val info = PaymentInformation(PaymentInformation.PaymentType.BANK_ACCOUNT, paymentInfo?.remittee?.trim(), paymentInfo?.iban?.replace(" ", ""), paymentInfo?.bic?.trim())
		// Without an attached context nothing happens: the button stays visible and no request is
		// sent.
		context?.let { context ->
			submitButton.visibility = View.GONE
			progressBar.visibility = View.VISIBLE
			// The button is restored before the result is checked, so the user can retry after a
			// failed request.
			ApiCalls().sendPayoutRequest(info) { requestStatus, _, error ->
				submitButton.visibility = View.VISIBLE
				progressBar.visibility = View.GONE
				if (HttpResult.isStatusOK(requestStatus)) {
					AlertDialog.Builder(context)
						.setView(R.layout.dialog_cashback_validation_success)
						.setOnDismissListener {
							this@CashbackRedemptionWithPreviousPaymentFragment.dismiss()
						}
						.create().apply {
							// The finish button is looked up after show(), once the dialog layout
							// is in place. Tapping it dismisses the dialog, whose listener then
							// closes this fragment.
							show()
							findViewById<Button>(R.id.finish_button)?.setOnClickListener {
								dismiss()
							}
						}
					RatingManager.increaseScoreAndRequestRating(RatingEvent.CASHBACK_PAYOUT, activity)
				} else {
					ErrorResponse.showErrorDialog(context, error, "sendPayoutRequest")
				}
			}
		}
	}
}
