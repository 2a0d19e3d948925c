/*
 * Shows a confirmation dialog for deleting the account: the switch must be on before the button
 * works, and the button sends the delete request. On success the dialog closes, the stored token
 * is cleared and the app's launch activity starts as a fresh task. On failure an error dialog
 * names the call.
 */
package de.renvevia.acardo.app.profile

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.widget.Button

import androidx.appcompat.widget.SwitchCompat

import de.elvivio.http.HttpResult
import de.renvevia.acardo.api.ApiCalls
import de.renvevia.acardo.api.ErrorResponse
import de.renvevia.android.R

class DeleteAccountDialog(context: Context) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_delete_account)
        window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))

        initUI()
    }

    private fun initUI(){
        val switch = findViewById<SwitchCompat>(R.id.dialog_delete_account_switch)
        val button = findViewById<Button>(R.id.dialog_delete_account_button)

        // Turning the switch off disables the button again, so the switch must be on at the moment
        // of the click.
        switch.setOnCheckedChangeListener { _, isChecked -> button.isEnabled = isChecked }

        button.setOnClickListener { _ ->
            ApiCalls()
                .deleteAccount { statusCode, _, errorResponse ->
                    if (HttpResult.isStatusOK(statusCode)) {
                        dismiss()
                        logoutAndRestartApp()
                    } else {
                        ErrorResponse.showErrorDialog(context, errorResponse, "deleteAccount")
                    }
                }
        }
    }

    private fun logoutAndRestartApp(){
        ApiCalls.setToken(null)

        val intent: Intent? = context.packageManager
            .getLaunchIntentForPackage(context.packageName)

        // makeRestartActivityTask clears the current task, so the app comes back at its launch
        // screen. The !! throws if the package has no launch intent.
        context.startActivity(Intent.makeRestartActivityTask(intent!!.component))
    }
}
