/*
 * The send button copies the trimmed message into the given contact model and posts it through
 * ApiCalls, staying disabled until the callback answers. On success a toast is shown and the
 * dialog closes. On failure sending is re-enabled and the error text appears in the form. The
 * subject line shows the deal title, or nothing when that is null.
 */
package de.renvevia.acardo.app.cashbackHistory

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import de.elvivio.http.HttpResult
import de.renvevia.acardo.api.ApiCalls
import de.renvevia.acardo.api.ErrorResponse
import de.renvevia.acardo.model.CashbackContactModel
import de.renvevia.android.R

/**
 * Lets the user write a support request about a receipt or a payout and sends it.
 */
class ContactFormDialog(context: Context, private val data: CashbackContactModel) : Dialog(context) {

    init {
        setContentView(R.layout.dialog_contact_form)
        val message = findViewById<EditText>(R.id.contact_form_message)
        val errorText = findViewById<TextView>(R.id.contact_form_error)
        val sendButton = findViewById<Button>(R.id.contact_form_send)
        findViewById<TextView>(R.id.contact_form_subject).text = data.dealTitle ?: ""
        findViewById<Button>(R.id.contact_form_cancel).setOnClickListener { dismiss() }
        sendButton.setOnClickListener {
            // The caller's model object is changed in place, so its text keeps the last attempted
            // message even if sending fails.
            data.text = message.text.toString().trim()
            // Disabling before the request prevents duplicate sends. The callback turns the button
            // back on for both outcomes, though on success the dialog is dismissed straight after.
            sendButton.isEnabled = false
            errorText.visibility = View.GONE
            ApiCalls().sendContactForm(data) { status, _, error ->
                sendButton.isEnabled = true
                if (HttpResult.isStatusOK(status)) {
                    Toast.makeText(context, R.string.contact_form_sent, Toast.LENGTH_LONG).show()
                    dismiss()
                } else {
                    // The error is turned into readable text by ErrorResponse using the dialog's
                    // context.
                    errorText.text = ErrorResponse.getErrorMessage(context, error)
                    errorText.visibility = View.VISIBLE
                }
            }
        }
    }
}
