/*
 * Reuses the receipt-upload dialog for a wait-then-success flow. It inflates the upload layout and
 * sets a waiting text. showSuccess later swaps in the success message and hands over to the
 * parent's end state.
 */
package de.renvevia.acardo.app.profile

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import de.renvevia.acardo.app.receiptUpload.UploadDialog
import de.renvevia.android.R

class SuccessDialog(private val activity: Context) : UploadDialog(activity) {

    private lateinit var textviewLoading: TextView
    private lateinit var textviewDescription: TextView

    init {
        val inflater = LayoutInflater.from(activity)
        val v = inflater.inflate(R.layout.dialog_receipt_upload, null)

        initUI(v)
    }

    override fun initUI(view: View) {
        super.initUI(view)
        textviewDescription = view.findViewById(R.id.upload_dialog_description_message)
        textviewLoading = view.findViewById(R.id.receipt_dialog_loading_message)

        // This waiting text is set once here, and showSuccess replaces only the description, not
        // this line.
        textviewLoading.text = "Bitte warten ..."
    }

    fun showSuccess(message: String) {
        this.textviewDescription.text = message
        this.showEndState(true)
    }
}
