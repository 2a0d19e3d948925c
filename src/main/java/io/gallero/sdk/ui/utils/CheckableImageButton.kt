/*
 * Tints the icon from a stored ColorStateList, picking the colour again whenever the list is set
 * or the drawable state changes.
 */
package io.gallero.sdk.ui.utils

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * An icon whose colour filter follows its drawable state (e.g. checked through its parent).
 */
class CheckableImageButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {

    private var colorFilterList: ColorStateList? = null

    fun setColorFilter(colors: ColorStateList) {
        colorFilterList = colors
        applyColorFilter()
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        applyColorFilter()
    }

    private fun applyColorFilter() {
        // This uses ImageView's int overload, so it does not recurse. States the list lacks get
        // its default colour, and with no list set it does nothing.
        colorFilterList?.let { setColorFilter(it.getColorForState(drawableState, it.defaultColor)) }
    }
}
