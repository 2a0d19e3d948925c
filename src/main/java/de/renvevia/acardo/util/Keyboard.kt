/*
 * Hides the soft keyboard for a view, clearing the view's focus first.
 */
package de.renvevia.acardo.util

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object Keyboard {

    @JvmStatic
    fun hideKeyboard(view : View) {
        val imm = view.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        view.clearFocus()
        // The view's window token selects the window whose input is hidden.
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

}
