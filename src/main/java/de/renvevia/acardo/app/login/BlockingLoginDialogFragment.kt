package de.renvevia.acardo.app.login

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.Toolbar

import de.elvivio.http.R
import de.renvevia.acardo.app.profile.LoginDialogFragment

/**
 * Subclass customizing appearance of the login sequence
 *
 */
class BlockingLoginDialogFragment: LoginDialogFragment() {
    /**
     * Customizations:
     * - transition is changed to "no animation" at all
     */
    override fun getAnimations() = 0


    /**
     * Customizations:
     * - close icon is removed
     * - toolbar doesn't have any padding
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val layout = super.onCreateView(inflater, container, savedInstanceState)

        // The toolbar id comes from the http library's R; if the layout has no such toolbar, these
        // changes are skipped.
        layout?.findViewById<Toolbar?>(R.id.toolbar)?.let { toolbar ->
            toolbar.navigationIcon = null
            toolbar.setPadding(0,0,0,0)

            //replace normal close button behaviour for this dialog
            toolbar.setNavigationOnClickListener {
                // dismiss() is not blocked by isCancelable, which only stops back-press and
                // outside-touch cancelling.
                dismiss()
            }
        }

        return layout
    }

    /**
     * Customizations:
     * - dismiss is blocked
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        //make this dialog non-cancelable
        isCancelable = false

        // isCancelable is already false when the base dialog is built, so back press and outside
        // taps cannot close the login.
        return super.onCreateDialog(savedInstanceState)
    }
}
