/*
 * Shows a terms-acceptance dialog that cannot be cancelled, with texts taken from an
 * AcceptanceModel, and sends the acceptance to the server once both checkboxes are ticked.
 * onCreate sets the layout and then wires the views. On success the dialog closes and then either
 * syncs favorites before closing the login fragment or reloads the start fragment. On failure an
 * error dialog is shown and this dialog stays open.
 */
package de.renvevia.acardo.app.profile

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Window
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView

import de.elvivio.http.HttpResult
import de.renvevia.acardo.api.ApiCalls
import de.renvevia.acardo.api.ErrorResponse
import de.renvevia.acardo.app.start.StartFragment
import de.renvevia.acardo.model.AcceptanceModel
import de.renvevia.acardo.model.Branch
import de.renvevia.android.R

class TermsDialog(context: Context, var acceptanceModel: AcceptanceModel, var loginDialogFragment: LoginDialogFragment?,
                  var ismainActivity: Boolean, var startFragment: StartFragment?) : Dialog(context) {

    init {
        // Back presses and outside taps cannot close it, so the only way out is a successful
        // submit.
        setCancelable(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_terms_condition)
        initUI(acceptanceModel, loginDialogFragment)
    }

    private fun initUI(acceptanceModel: AcceptanceModel, loginDialogFragment: LoginDialogFragment?) {
        val checkBox1: CheckBox = findViewById(R.id.checkbox1)
        val checkBox2: CheckBox = findViewById(R.id.checkBox2)
        val submitBtn: Button = findViewById(R.id.submitBtn)
        val title: TextView = findViewById(R.id.terms_dialog_salutation)
        val statment: TextView = findViewById(R.id.terms_dialog_statment)
        val intro: TextView = findViewById(R.id.terms_dialog_intro)
        val outro: TextView = findViewById(R.id.terms_dialog_outro)
        title.text = acceptanceModel.salutation
        statment.text = acceptanceModel.statement
        intro.text = acceptanceModel.declarationIntro
        outro.text = acceptanceModel.declarationOutro
        // Each listener reads the other box's current state, so the button is enabled only while
        // both are checked, and unchecking either one disables it again.
        checkBox1.setOnCheckedChangeListener { _, isChecked ->
            submitBtn.isEnabled = (isChecked && checkBox2.isChecked)
        }
        checkBox2.setOnCheckedChangeListener { _, isChecked ->
            submitBtn.isEnabled = (isChecked && checkBox1.isChecked)
        }
        submitBtn.setOnClickListener {
            ApiCalls().setAcceptance { statusCode: Int, _, e: Throwable? ->
                if (HttpResult.isStatusOK(statusCode)) {
                    dismiss()
                    if (loginDialogFragment != null) {
                        Branch.syncFavorites { loginDialogFragment.dismiss() }
                    } else if (ismainActivity) {
                        // Reached only when there is no login fragment and ismainActivity is true,
                        // so startFragment must then be non-null or the !! throws.
                        startFragment!!.reload()
                    }
                } else {
                    ErrorResponse.showErrorDialog(context, e, "setAcceptance")
                }
            }
        }
    }

}
