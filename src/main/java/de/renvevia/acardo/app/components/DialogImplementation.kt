/*
 * Shows the app's dialogs: two centred dialogs stretched to full screen width, and a bottom sheet
 * that offers a gallery or a camera source for a receipt image. Both centred dialogs follow the
 * same sequence. The dialog is built, and its current window attributes are copied with the width
 * set to match the parent and the height to wrap content. The dialog is then shown, and the copy
 * is assigned back to its window. The bottom sheet inflates its own layout and wires two buttons,
 * and either button dismisses the sheet after starting its action.
 */
package de.renvevia.acardo.app.components

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.Button
import androidx.fragment.app.FragmentActivity
import com.google.android.material.bottomsheet.BottomSheetDialog
import de.renvevia.acardo.app.cashbackHistory.ContactFormDialog
import de.renvevia.acardo.app.profile.LoginDialogFragment
import de.renvevia.acardo.app.profile.TermsDialog
import de.renvevia.acardo.app.receiptUpload.ReceiptUploadFromCamera
import de.renvevia.acardo.app.start.StartFragment
import de.renvevia.acardo.model.AcceptanceModel
import de.renvevia.acardo.model.CashbackContactModel
import de.renvevia.android.R
import kotlin.reflect.KFunction

/**
 * Holds no state, so every call builds and shows a new dialog.
 */
class DialogImplementation: IDialog {

    override fun showHistoryServiceDialog(
        context: Context,
        cashbackContactModel: CashbackContactModel
    ) {
        val contactFormDialog = ContactFormDialog(
            context,
            cashbackContactModel
        )
        // The attributes are captured before show() and assigned only after it, so the window that
        // is already on screen receives the full width.
        val lp = buildDialog(contactFormDialog)
        contactFormDialog.show()
        contactFormDialog.window!!.attributes = lp
    }

    override fun showAcceptanceDialog(context: Context, loginDialogFragment: LoginDialogFragment?, isMainActivity: Boolean, startFragment: StartFragment?,  result: AcceptanceModel) {
        val termsDialog = TermsDialog(
            context,
            result,
            loginDialogFragment,
            isMainActivity,
            startFragment
        )
        val lp = buildDialog(termsDialog)
        termsDialog.show()
        termsDialog.window!!.attributes = lp
    }

    /**
     * Returns a copy of the dialog's window attributes with only width and height changed, so a
     * dialog that wraps its content horizontally becomes as wide as its parent and keeps its
     * natural height. Callers must assign the result to the window themselves.
     */
    private fun buildDialog(dialog: Dialog): WindowManager.LayoutParams {
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(dialog.window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        return lp
    }

    override fun showBottomDialog(
        inflater: LayoutInflater,
        context: Context,
        importImageWithDetect: KFunction<Unit>,
        promotionId: String,
        isRefund: Boolean
    ) {
        val dialog = BottomSheetDialog(context)

        // inflate the layout for the bottom sheet dialog
        val bottomSheetView = inflater.inflate(R.layout.dialog_bottom_sheet, null)

        // handle gallery button click inside the bottom sheet
        val galleryButton = bottomSheetView.findViewById<Button>(R.id.bottom_sheet_gallery_btn)
        val cameraButton = bottomSheetView.findViewById<Button>(R.id.bottom_sheet_camera_btn)
        // The reference is cast to a no-argument function and invoked, so the function passed in
        // must take no parameters.
        galleryButton.setOnClickListener {
            (importImageWithDetect as () -> Unit)()
            // close the bottom sheet dialog
            dialog.dismiss()
        }
        // handle camera button click inside the bottom sheet
        cameraButton.setOnClickListener {
            // The context must be a FragmentActivity, because its support fragment manager hosts
            // the camera upload dialog. The promotion id and refund flag are passed through
            // unchanged.
            ReceiptUploadFromCamera.createInstance(promotionId, isRefund).show((context as FragmentActivity).supportFragmentManager, null)
            // close the bottom sheet dialog
            dialog.dismiss()
        }
        // Content is set only after both listeners are attached, and the sheet is shown last.
        dialog.setContentView(bottomSheetView)
        dialog.show()
    }

}
