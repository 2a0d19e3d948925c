/*
 * Builds a non-cancelable alert from a LicensePlateDialogConfig and the plate read, both read back
 * from the fragment arguments. It sends the button choice to the hosting activity, which must
 * implement LicensePlateConfirmationDialogInterface. Button colours are applied when the dialog
 * shows, because the buttons exist only from then on.
 */
package io.gallero.sdk.ui.view.licenseplate.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import io.gallero.sdk.ui.view.licenseplate.entity.LicensePlateScannerResult

/**
 * Shows the plate read and lets the user take it or scan again; the answer goes to the activity.
 */
class LicensePlateConfirmationDialog : DialogFragment() {

    @Suppress("DEPRECATION")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val config = requireArguments().getSerializable(CONFIG) as LicensePlateDialogConfig
        val result = requireArguments().getSerializable(RESULT) as LicensePlateScannerResult
        // The cast fails if the fragment has no activity or if the activity does not implement the
        // interface.
        val host = activity as LicensePlateConfirmationDialogInterface
        // Back presses and outside taps cannot dismiss the dialog, so it closes only through one
        // of the two buttons.
        isCancelable = false
        return AlertDialog.Builder(requireContext())
            .setTitle(config.dialogTitle)
            .setMessage("${config.dialogMessage}\n\n${result.licensePlate}")
            .setPositiveButton(config.confirmButtonText) { _, _ -> host.onLicensePlateConfirmed(result) }
            .setNegativeButton(config.retryButtonText) { _, _ -> host.onLicensePlateRejected() }
            .create().apply {
                // AlertDialog creates its buttons on show, so getButton would return null if
                // called right after create.
                setOnShowListener {
                    getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(config.accentColor)
                    getButton(DialogInterface.BUTTON_POSITIVE).apply {
                        // When filled, the accent tints the confirm button's background and
                        // filledButtonTextColor colours its text. Otherwise the confirm text takes
                        // the accent, like the retry button.
                        if (config.isButtonFilled) {
                            backgroundTintList = ColorStateList.valueOf(config.accentColor)
                            setTextColor(config.filledButtonTextColor)
                        } else setTextColor(config.accentColor)
                    }
                }
            }
    }

    companion object {
        private const val CONFIG = "CONFIG"
        private const val RESULT = "RESULT"

        /**
         * Config and result travel as Serializable arguments, so they are still there when the
         * fragment is recreated and onCreateDialog runs again.
         */
        fun newInstance(config: LicensePlateDialogConfig, result: LicensePlateScannerResult) = LicensePlateConfirmationDialog().apply {
            arguments = Bundle().apply {
                putSerializable(CONFIG, config)
                putSerializable(RESULT, result)
            }
        }
    }
}
