/*
 * Collects a payout name, IBAN and BIC, and enables the submit button only when all three fields
 * pass validation. createInstance stores the user data and a wording flag in the arguments.
 * onCreate reads them back, and onViewCreated then picks the title and button texts, attaches the
 * validators and prefills the name. Each field's validation listener stores the input with its
 * validity and recomputes the button state. Submitting opens a check dialog with the collected
 * payment information, and its callback dismisses this form.
 */
package de.renvevia.acardo.app.cashbackRedemption

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import de.elvivio.app.getValueAnyway
import de.elvivio.app.putValue
import de.elvivio.widget.ValidatableEditText
import de.renvevia.acardo.app.components.ModalFullScreenDialogFragment
import de.renvevia.acardo.model.UserData
import de.renvevia.acardo.util.isValidBIC
import de.renvevia.acardo.util.isValidIBAN
import de.renvevia.android.R

/**
 * Modal dialog fragment where the user can enter his payment info to request a cashback payout.
 */
class CashbackRedemptionFormFragment : ModalFullScreenDialogFragment()
{
	/**
	 * Read from the arguments in onCreate and used only to prefill the name field.
	 */
	private var userData : UserData? = null

	/**
	 * Selects between the update-info and redemption string resources for the toolbar title and
	 * the submit button.
	 */
	private var useUpdatePaymentInfoWording = false

	/**
	 * Each field is stored as its input text paired with the latest validity flag. All three start
	 * empty and invalid, so the button stays disabled until every validator reports success.
	 */
	private var name = Pair("", false)
	private var iban = Pair("", false)
	private var bic = Pair("", false)

	companion object
	{
		private const val USER_DATA_KEY = "CashbackRedemptionUserData"
		private const val SHOULD_UPDATE_PAYMENT_INFO_ONLY_KEY = "CashbackRedemptionIsUpdatePaymentInfoMode"

		/**
		 * Create new instance of this fragment with given UserData to get personal information
		 * and initialize fragment with that information, in particular used for prefilling
		 * edit texts. Without UserData an empty UserData is used.
		 * Optionally the useUpdatePaymentInfoWording parameter can be set if this dialog should use
		 * Update Payment Info wordings instead of Cashback Redemption Request wordings.
		 */
		@JvmStatic
		@JvmOverloads
		fun createInstance(userData: UserData? = null,
						   useUpdatePaymentInfoWording : Boolean = false) : CashbackRedemptionFormFragment
		{
			val fragment = CashbackRedemptionFormFragment()

			fragment.arguments = Bundle().apply {
				// A null userData is replaced with an empty UserData, so onCreate always finds a
				// value under this key.
				putValue(USER_DATA_KEY, userData ?: UserData())
				putBoolean(SHOULD_UPDATE_PAYMENT_INFO_ONLY_KEY, useUpdatePaymentInfoWording)
			}

			return fragment
		}
	}



	override fun onCreate(savedInstanceState: Bundle?)
	{
		super.onCreate(savedInstanceState)

		// This runs before onViewCreated, so the wording flag is already set when the view chooses
		// its texts.
		arguments?.let {
			userData = it.getValueAnyway<UserData>(USER_DATA_KEY)
			useUpdatePaymentInfoWording = it.getBoolean(SHOULD_UPDATE_PAYMENT_INFO_ONLY_KEY, false)
		}
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View?
	{
		return inflater.inflate(R.layout.fragment_cashback_redemption, container)
	}

	override fun onViewCreated(view: View, arguments: Bundle?)
	{
		super.onViewCreated(view, arguments)

		val toolbarTitleResId = if (useUpdatePaymentInfoWording) R.string.cashback_redemption_form_title_update_info else R.string.cashback_redemption_form_title
		view.findViewById<TextView>(R.id.toolbar_title).setText(toolbarTitleResId)

		view.findViewById<Button>(R.id.button_submit).apply {
			setText(if (useUpdatePaymentInfoWording) R.string.cashback_redemption_form_submit_button_update_info else R.string.cashback_redemption_form_submit_button_title)
			setOnClickListener {
				showInputCheckDialog()
			}
		}

		val nameEditText = view.findViewById<ValidatableEditText>(R.id.edit_text_name)
		val ibanEditText = view.findViewById<ValidatableEditText>(R.id.edit_text_iban)
		val bicEditText = view.findViewById<ValidatableEditText>(R.id.edit_text_bic)

		setupValidatableTextEdits(nameEditText, ibanEditText, bicEditText)

		// First and last name are joined with a space and trimmed. For example, "Ann" and "" give
		// "Ann", which is marked valid. A blank result is marked invalid.
		val nameFromUserData = "${userData?.firstName} ${userData?.lastName}".trim()
		val defaultNamePair = nameFromUserData to nameFromUserData.isNotBlank()
		// setName runs before the text is put into the edit text, so the button state reflects the
		// prefilled name even if no validation event fires.
		setName(defaultNamePair)
		nameEditText.setText(defaultNamePair.first)
	}



	/**
	 * Each setter replaces its own pair and recomputes the button from the new flag plus the two
	 * flags already stored.
	 */
	private fun setName(value: Pair<String, Boolean>)
	{
		name = value
		checkSubmitButton(isNameValid = value.second, isIbanValid = iban.second, isBicValid = bic.second)
	}

	private fun setIban(value: Pair<String, Boolean>)
	{
		iban = value
		checkSubmitButton(isNameValid = name.second, isIbanValid = value.second, isBicValid = bic.second)
	}

	private fun setBic(value: Pair<String, Boolean>)
	{
		bic = value
		checkSubmitButton(isNameValid = name.second, isIbanValid = iban.second, isBicValid = value.second)
	}

	/**
	 * Builds a bank-account payout from the stored texts only. The validity flags are not checked
	 * here; submit is reachable only while the button is enabled.
	 */
	private fun getPaymentInfo() : PaymentInformation
	{
		return PaymentInformation(
			PaymentInformation.PaymentType.BANK_ACCOUNT,
			remittee = name.first,
			iban = iban.first,
			bic = bic.first
		)
	}

	private fun checkSubmitButton(isNameValid: Boolean, isIbanValid: Boolean, isBicValid: Boolean)
	{
		// Without a view there is no button, so the update is skipped, but the field values are
		// still stored.
		val button = view?.findViewById<Button>(R.id.button_submit) ?: return
		button.isEnabled = isNameValid && isIbanValid && isBicValid
	}

	private fun showInputCheckDialog()
	{
		// If no context is available, the dialog is not shown. The lambda dismisses this form when
		// the helper invokes it.
		CheckPaymentInfoDialogHelper.show(context ?: return, getPaymentInfo())
		{
			dismiss()
		}
	}

	private fun setupValidatableTextEdits(nameEditText: ValidatableEditText, ibanEditText: ValidatableEditText, bicEditText: ValidatableEditText)
	{
		val context = nameEditText.context

		nameEditText.apply {
			val nameErrorText = context.getString(R.string.cashback_redemption_form_name_validation_error)
			inputValidator = PaymentInfoInputValidator(nameErrorText) {
				// A name is valid when it contains any non-whitespace character.
				it.isNotBlank()
			}
			validationListener = object : ValidatableEditText.ValidationListener
			{
				override fun onValidation(validationResult: ValidatableEditText.InputValidationResult)
				{
					setName(validationResult.input to validationResult.isValid)
				}
			}
		}

		ibanEditText.apply {
			val ibanErrorText = context.getString(R.string.cashback_redemption_form_iban_validation_error)
			inputValidator = PaymentInfoInputValidator(ibanErrorText) {
				it.isValidIBAN()
			}
			validationListener = object : ValidatableEditText.ValidationListener
			{
				override fun onValidation(validationResult: ValidatableEditText.InputValidationResult)
				{
					// Spaces are removed before storing, so a grouped entry like "AB12 34" is
					// stored as "AB1234". The validity flag comes from the validator on the raw
					// input.
					setIban(validationResult.input.replace(" ", "") to validationResult.isValid)
				}
			}
		}

		bicEditText.apply {
			val bicErrorText = context.getString(R.string.cashback_redemption_form_bic_validation_error)
			inputValidator = PaymentInfoInputValidator(bicErrorText) {
				it.isValidBIC()
			}
			validationListener = object : ValidatableEditText.ValidationListener
			{
				override fun onValidation(validationResult: ValidatableEditText.InputValidationResult)
				{
					// As with the IBAN, spaces are stripped before storing, and the stored flag is
					// the validator's result.
					setBic(validationResult.input.replace(" ", "") to validationResult.isValid)
				}
			}
		}
	}
}
