/*
 * Full-screen form for setting a new password. The new-password field is validated as the user
 * types, the submit button follows that result, and a click compares it with the confirmation
 * field before sending the change request. A SuccessDialog is shown while the request runs, and
 * dismissing that dialog also dismisses this fragment.
 */
package de.renvevia.acardo.app.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText

import de.elvivio.http.HttpResult
import de.elvivio.widget.ValidatableEditText
import de.renvevia.acardo.api.ApiCalls
import de.renvevia.acardo.api.ErrorResponse
import de.renvevia.acardo.app.components.ModalFullScreenDialogFragment
import de.renvevia.android.R

class UpdatePasswordFragment : ModalFullScreenDialogFragment() {

    companion object {

        @JvmStatic
        fun createInstance(): UpdatePasswordFragment {
            return UpdatePasswordFragment()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_update_password, container)
    }

    override fun onViewCreated(v: View, arguments: Bundle?) {
        super.onViewCreated(v, arguments)
        initView(v)
    }

    fun initView(v: View) {
        val newPassword: ValidatableEditText = v.findViewById(R.id.edit_text_new_password)
        val newPasswordConfirm: EditText = v.findViewById(R.id.edit_text_confirm_new_password)
        val submitButton: Button = v.findViewById(R.id.button_submit)

        // password validator
        setPasswordValidator(newPassword)

        // The button follows only the latest validation of the new password, and the confirm field
        // plays no part in enabling it.
        newPassword.validationListener = object : ValidatableEditText.ValidationListener { override fun onValidation(validationResult: ValidatableEditText.InputValidationResult) {
            submitButton.isEnabled = validationResult.isValid
        } }

        // Button listener: make password changing api call
        submitButton.setOnClickListener {
            // Matching is checked only on click. For example "Abcdef12" against "Abcdef13" puts
            // the error on the confirm field and sends no request.
            if (!newPasswordConfirm.text.toString().equals(newPassword.text.toString())) {
                newPasswordConfirm.error = resources.getString(R.string.change_password_not_matching_error)
            } else {
                changePassword(newPassword.text.toString())
            }
        }
    }

    private fun setPasswordValidator(ev: ValidatableEditText) {
        // Invalid input returns the German rule text as the message, while valid input returns
        // null as the message.
        ev.inputValidator = object : ValidatableEditText.InputValidator { override fun validate(input: String, event: ValidatableEditText.ValidationTriggerEvent): ValidatableEditText.InputValidationResult {
            val isValid = StringValidation.isValidSecurePassword(input)
            return if (!isValid) {
                ValidatableEditText.InputValidationResult(false,
                        input,
                        event,
                        "Das Passwort muss mindestens 8 Zeichen lang sein und mindestens ein Zeichen der folgenden Zeichenketten erhalten a-z, A-Z, 0-9")
            } else {
                ValidatableEditText.InputValidationResult(true, input, event, null)
            }
        } }
    }

    private fun changePassword(password: String) {
        // Upload dialog
        val context = requireContext()
        val dialog = SuccessDialog(context)
        // Any dismissal of the progress dialog, including after an error, closes this fragment
        // too.
        dialog.setOnDismissListener { dismiss() }
        dialog.show()

        // Upload with success message
        ApiCalls().ChangePassword(password) { statusCode: Int, _, e: Throwable? ->
            if (HttpResult.isStatusOK(statusCode)) {
                val message: String = context.resources.getString(R.string.change_password_success_message)
                dialog.showSuccess(message)
                // On success the fragment is dismissed here as well as through the dialog's
                // dismiss listener.
                dismiss()
            } else {
                // On failure the dialog gets the Throwable and the request name, and the fragment
                // stays open until that dialog is dismissed.
                dialog.showError(e,"ChangePassword")
            }
        }
    }
}
