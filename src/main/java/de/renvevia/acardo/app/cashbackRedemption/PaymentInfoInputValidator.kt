/*
 * Adapts a plain predicate to ValidatableEditText's validator interface: passing input yields a
 * valid result without error text, failing input yields an invalid one carrying errorText, and the
 * input and trigger event pass through unchanged.
 */
package de.renvevia.acardo.app.cashbackRedemption

import de.elvivio.widget.ValidatableEditText

class PaymentInfoInputValidator(private val errorText: String, private val checkValidity: (String) -> Boolean) : ValidatableEditText.InputValidator {

	override fun validate(input: String, triggerEvent: ValidatableEditText.ValidationTriggerEvent): ValidatableEditText.InputValidationResult {
		return if (checkValidity(input))
			ValidatableEditText.InputValidationResult(true, input, triggerEvent, null)
		else
			ValidatableEditText.InputValidationResult(false, input, triggerEvent, errorText)
	}
}
