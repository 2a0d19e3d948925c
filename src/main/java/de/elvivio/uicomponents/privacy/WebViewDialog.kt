/*
 * Shows a bottom sheet dialog with a title, an optional options container, a close button and a
 * WebView that loads the given url. show() builds and attaches the content view, then runs a
 * subclass hook. The WebView and the sheet behaviour are configured only when the dialog actually
 * appears. isCancelable is kept in sync with the dialog and, once it exists, with the sheet
 * behaviour.
 */
package de.elvivio.uicomponents.privacy

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.annotation.CallSuper

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

import de.elvivio.app.FontManager
import de.elvivio.uicomponents.R

/**
 * Extend this class to display a WebView dialog.
 *
 * @property url the url that is loaded in the WebView
 */
@Suppress("LeakingThis")
abstract class WebViewDialog(val context: Context, val title: String, private val url: String) {

    /**
     * Whether or not the dialog can be canceled.
     */
    var isCancelable: Boolean = true
        set(value) {
            field = value

            // The behaviour stays null until the dialog has been shown once; before that,
            // onBehaviourCreated picks up the current value instead.
            behaviour?.apply {
                isDraggable = value
                isHideable = value
            }
            dialog.setCancelable(value)
        }

    /**
     * Indicates whether the optional button that opens sub options dialog should be displayed or not.
     */
    protected open val hasOptions = false

    /**
     * The dialog is created at construction, so setting isCancelable before show() still reaches
     * setCancelable.
     */
    protected val dialog = BottomSheetDialog(context, R.style.PrivacyBottomSheetDialog)

    /**
     * This is assigned only in onBehaviourCreated, from the bottom sheet that wraps the content
     * view.
     */
    private var behaviour: BottomSheetBehavior<View>? = null

    /**
     * Show the dialog
     */
    fun show() {
        val dialogView = View.inflate(context, R.layout.dialog_privacy_webview, null)
        val webview = dialogView.findViewById<BottomSheetWebView>(R.id.webview)
        val textTitle = dialogView.findViewById<TextView>(R.id.text_title)
        textTitle.text = title

        val containerOptions = dialogView.findViewById<View>(R.id.container_options)
        containerOptions.visibility = if (hasOptions) View.VISIBLE else View.GONE

        dialog.setContentView(dialogView)

        // The url starts loading and the sheet is expanded only once the dialog is shown, not when
        // show() is called.
        dialog.setOnShowListener {
            setupWebView(webview)
            setupBottomSheetBehaviour(dialogView, dialog)
        }

        // This runs before the close button is configured, so an override that changes that
        // button's visibility is overwritten by the lines below.
        onDialogViewCreated(dialogView)

        dialogView.findViewById<View>(R.id.button_action_close).apply {
            // This is evaluated once per show(); later changes to isCancelable do not toggle the
            // button.
            visibility = if (isCancelable) View.VISIBLE else View.GONE
            setOnClickListener {
                dialog.cancel()
            }
        }

        dialog.show()
    }

    /**
     * Called when the [dialog] contentView is created. Override to further configure you content view.
     */
    @CallSuper
    protected open fun onDialogViewCreated(view: View) {
        FontManager.getInstance().overrideFonts(context, view)
    }

    private fun onBehaviourCreated(behaviour: BottomSheetBehavior<View>) {
        this.behaviour = behaviour
        // The sheet opens fully expanded, and skipCollapsed makes a downward drag hide it instead
        // of stopping at the collapsed state.
        behaviour.state = BottomSheetBehavior.STATE_EXPANDED
        behaviour.skipCollapsed = true
        behaviour.isDraggable = isCancelable
        behaviour.isHideable = isCancelable
    }

    private fun setupWebView(webview: BottomSheetWebView) {
        webview.settings.apply {
            useWideViewPort = true
            loadWithOverviewMode = true
            javaScriptEnabled = true
        }
        webview.loadUrl(url)
    }

    private fun setupBottomSheetBehaviour(dialogView: View, dialog: BottomSheetDialog) {
        // If the parent is not a View, no behaviour is stored, and isCancelable then only affects
        // the dialog itself.
        val view = dialogView.parent as? View
        view?.let { bottomSheet ->
            val behaviour = BottomSheetBehavior.from(bottomSheet)
            onBehaviourCreated(behaviour)
        }
    }
}
