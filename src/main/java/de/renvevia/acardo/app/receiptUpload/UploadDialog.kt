/*
 * Wraps a dialog that cannot be cancelled and shows a loading frame while a receipt upload runs,
 * then a success or failure frame. The constructor inflates the layout and runs initUI, which
 * binds the failure texts, ties the three frames to a StatefulLoadingComponent that starts in
 * loading, and builds the dialog. Callers then call show, and later showSuccess or showError,
 * which both lead into showEndState.
 */
package de.renvevia.acardo.app.receiptUpload

import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.firebase.crashlytics.FirebaseCrashlytics
import de.elvivio.uicomponents.loading.state.StatefulLoadingComponent
import de.elvivio.uicomponents.loading.state.behaviour.ViewStateBehaviour
import de.renvevia.acardo.api.ErrorResponse
import de.renvevia.acardo.app.rating.RatingEvent
import de.renvevia.acardo.app.rating.RatingManager
import de.renvevia.android.R

open class UploadDialog(private val activity: Context) {

    private lateinit var dialog: AlertDialog
    private lateinit var loadingComponent: StatefulLoadingComponent
    private lateinit var textViewFailureTitle: TextView
    private lateinit var textViewFailureMessage: TextView

    /**
     * initUI runs from the constructor, so an override in a subclass runs before that subclass's
     * own property initializers.
     */
    init {
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_receipt_upload, null)
        initUI(view)
    }

    open fun initUI(view: View) {
        textViewFailureTitle = view.findViewById(R.id.receipt_dialog_title_failure)
        textViewFailureMessage = view.findViewById(R.id.receipt_dialog_message_failure)
        textViewFailureTitle.visibility = View.VISIBLE

        loadingComponent = StatefulLoadingComponent()
        loadingComponent.setLoadingBehaviour(ViewStateBehaviour(view.findViewById(R.id.loading_frame)))
        loadingComponent.setSuccessBehaviour(ViewStateBehaviour(view.findViewById(R.id.success_frame)))
        loadingComponent.setErrorBehaviour(ViewStateBehaviour(view.findViewById(R.id.failure_frame)))
        loadingComponent.showLoading()

        dialog = AlertDialog.Builder(activity).setView(view).setCancelable(false).create()
    }

    fun show() {
        dialog.show()
    }

    fun showSuccess() {
        RatingManager.increaseScoreAndRequestRating(RatingEvent.UPLOAD_RECEIPT, dialog.ownerActivity)
        showEndState(true)
    }

    fun showError(error: Throwable?, functionName: String) {
        showEndState(false, error)
        // Only a non-null error goes to Crashlytics, with functionName stored under the Endpoint
        // key; the failure frame is shown either way.
        if (error != null) {
            FirebaseCrashlytics.getInstance().setCustomKey("Endpoint", functionName)
            FirebaseCrashlytics.getInstance().recordException(error)
        }
    }

    fun setOnDismissListener(action: (DialogInterface) -> Unit) {
        dialog.setOnDismissListener {
            action(it)
        }
    }

    fun showEndState(isSuccess: Boolean, error: Throwable? = null) {
        // Lifts the setCancelable(false) from initUI, so the user can close the dialog only once
        // an end state is reached.
        dialog.setCancelable(true)

        dialog.findViewById<Button>(R.id.button_close)?.let {
            it.isEnabled = true
            it.setOnClickListener {
                dialog.dismiss()
            }
        }

        if (isSuccess) {
            loadingComponent.showSuccess()
        } else {
            // If the error carries its own message, the generic failure title is hidden and only
            // that message shows.
            textViewFailureTitle.visibility = if (ErrorResponse.hasErrorMessage(error)) View.GONE else View.VISIBLE
            textViewFailureMessage.text = ErrorResponse.getErrorMessage(activity, error)
            loadingComponent.showError()
        }
    }
}
