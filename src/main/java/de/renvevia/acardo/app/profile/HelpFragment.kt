/*
 * Runs a full-screen help or contact form. createInstance stores a FormType in the arguments,
 * onCreate reads it back as a string, and initUI hides the help section when that string matches
 * the contact type. The send button checks that all five text fields are filled, that the email is
 * well formed and that a salutation is chosen, then builds a HelpFormModel without a captcha
 * token. setupCaptcha fetches the token, opens a SuccessDialog and passes both to sendForm, and
 * the dialog shows the result. Closing that dialog also closes this fragment.
 */
package de.renvevia.acardo.app.profile

import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView

import de.elvivio.http.HttpResult
import de.elvivio.json.JsonUtils
import de.renvevia.acardo.api.ApiCalls
import de.renvevia.acardo.app.components.ModalFullScreenDialogFragment
import de.renvevia.acardo.model.FormType
import de.renvevia.acardo.model.HelpFormModel
import de.renvevia.acardo.util.CaptchaHelper
import de.renvevia.android.R

import java.io.Serializable

import kotlin.jvm.JvmStatic

class HelpFragment : ModalFullScreenDialogFragment() {

    companion object {
        private const val FORM_TYPE = "FormType"

        @JvmStatic
        fun createInstance(type: FormType): HelpFragment {
            val args = Bundle()
            args.putSerializable(FORM_TYPE, type)
            return HelpFragment().apply {
                arguments = args
            }
        }
    }

    /**
     * Holds the string form of the FormType, which initUI compares with
     * FormType.FORM_CONTACT.toString(). It stays empty until onCreate runs.
     */
    private var formType: String = ""

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val layout = inflater.inflate(R.layout.fragment_help, container, false)

        return layout
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        var type: FormType? = null
        if (args != null) {
            if (args.containsKey(FORM_TYPE)) {
                // The branch depends on which interface FormType implements, with Parcelable
                // checked first, so the read matches how the value was stored. The JSON fallback
                // expects a string under the key.
                type = when {
                    Parcelable::class.java.isAssignableFrom(FormType::class.java) ->
                        args.getParcelable<Parcelable>(FORM_TYPE) as FormType
                    Serializable::class.java.isAssignableFrom(FormType::class.java) ->
                        args.getSerializable(FORM_TYPE) as FormType
                    else ->
                        JsonUtils.readFromContent(args.getString(FORM_TYPE), FormType::class.java) as FormType
                }
            }
            // This check runs only when arguments exist: a missing key or a null value throws.
            // Null arguments skip the check and leave type null, so formType becomes the string
            // "null".
            if (type == null) {
                throw IllegalStateException("Bundle value '$FORM_TYPE' not found")
            }
        }
        formType = type.toString()
    }

    override fun onViewCreated(view: View, arguments: Bundle?) {
        super.onViewCreated(view, arguments)
        initUI(view)
    }

    override fun getTheme(): Int = R.style.Dialog_Theme_Fullscreen

    private fun initToolbar(view: View) {
        val toolbar = view.findViewById<Toolbar>(de.elvivio.http.R.id.toolbar)
        // Tints the toolbar's navigation icon; if the toolbar has no icon, the safe call does
        // nothing.
        toolbar.navigationIcon?.setTint(requireContext().resources.getColor(R.color.red_01))
        toolbar.setNavigationOnClickListener { dismiss() }
    }

    private fun initUI(view: View) {
        val rb = view.findViewById<RadioGroup>(R.id.salutation_help_rg)
        val rbb1 = view.findViewById<RadioButton>(R.id.radio1)
        val rbb2 = view.findViewById<RadioButton>(R.id.radio2)
        val firstName = view.findViewById<EditText>(R.id.first_name_help_et)
        val lastName = view.findViewById<EditText>(R.id.last_name_help_et)
        val emailAddress = view.findViewById<EditText>(R.id.email_help_et)
        val subject = view.findViewById<EditText>(R.id.subject_help_et)
        val message = view.findViewById<EditText>(R.id.message_help_et)
        val btn: Button = view.findViewById(R.id.send_help_bt)

        val header = view.findViewById<TextView>(R.id.textView8)
        val sectionHelpForm = view.findViewById<CardView>(R.id.cardView3)

        // For the contact type, the help section and its header are hidden; every other type shows
        // them under the help section title.
        if(formType == FormType.FORM_CONTACT.toString()) {
            sectionHelpForm.visibility = View.GONE
            header.visibility = View.GONE
        } else {
            header.text = resources.getString(R.string.help_dialog_section_header)
            sectionHelpForm.visibility = View.VISIBLE
        }

        initToolbar(view)

        btn.setOnClickListener {
            // The && chain stops at the first empty field, so only that field gets its error
            // updated and later fields keep their previous error state.
            val hasNoEmptyText = hasText(firstName) && hasText(lastName) && hasText(emailAddress) && hasText(subject) && hasText(message)

            if(hasNoEmptyText) {
                //Check email
                if (!Patterns.EMAIL_ADDRESS.matcher(emailAddress.text.toString()).matches()) {
                    emailAddress.error = resources.getString(R.string.input_field_email_error_invalid_email)
                } else {
                    emailAddress.error = null

                    //Check gender
                    if (rb.checkedRadioButtonId == -1) {
                        Toast.makeText(context, resources.getString(R.string.gender_choose_error_message), Toast.LENGTH_SHORT)
                            .show()
                    } else {
                        // Any checked button other than rbb1 maps to the woman salutation.
                        val salutation =
                            if (rbb1.isChecked) requireContext().resources.getString(R.string.gender_man) else requireContext().resources.getString(
                                R.string.gender_woman
                            )
                        // The last argument, the captcha token, is null here and is filled in by
                        // setupCaptcha before sending.
                        val model = HelpFormModel(
                            formType,
                            salutation,
                            firstName.text.toString(),
                            lastName.text.toString(),
                            emailAddress.text.toString(),
                            subject.text.toString(),
                            message.text.toString(),
                            null
                        )
                        setupCaptcha(model)
                    }
                }
            }
        }
    }

    /**
     * Clears the field's error first, then sets the empty-input error if the trimmed text is
     * empty; for example, "  " counts as empty.
     */
    private fun hasText(etTxt: EditText): Boolean {
        val txt = etTxt.text.toString()
        val txtTrim: String = txt.trim()
        etTxt.error = null
        return if (txtTrim.isEmpty()) {
            etTxt.error = resources.getString(R.string.empty_input_error_message)
            false
        } else {
            true
        }
    }

    private fun setupCaptcha(model: HelpFormModel) {
        val dialog = SuccessDialog(
            requireContext()
        )

        // Dismissing the SuccessDialog in any way also closes this form.
        dialog.setOnDismissListener {  _ ->
            dismiss()
        }

        // On captcha failure the error is logged and shown briefly; no dialog appears and the form stays open.
        CaptchaHelper.getCaptcha(requireActivity())
            .addOnSuccessListener{ response ->
                dialog.show()
                // The dialog is shown before the request so it can display the result later, and
                // the token must be set before sendForm uses the model.
                model.setHCaptchaResponse(response.tokenResult)
                sendForm(model, dialog)
            }
            .addOnFailureListener{ exception ->
                Log.d("hCaptcha", "hCaptcha failed: "+exception.message +" ("+exception.statusCode+")")
                context?.let {
                    Toast.makeText(it, R.string.generic_error_message, Toast.LENGTH_SHORT).show()
                }
            }
    }

    private fun sendForm(model: HelpFormModel, dialog: SuccessDialog) {
        val api = ApiCalls()

        api.sendHelpForm(model) { statusCode, response, errorResponse ->
            if (HttpResult.isStatusOK(statusCode)) {
                // Both !! throw if a successful response has no body or no value.
                response!!.value!!
                    .apply {
                        dialog.showSuccess(successMessage.toString())
                    }
                dismiss()
            } else {
                // On failure the fragment is not dismissed here; it closes once the SuccessDialog
                // is dismissed, through the listener set in setupCaptcha.
                dialog.showError(errorResponse, "sendHelpForm")
            }
        }
    }
}
