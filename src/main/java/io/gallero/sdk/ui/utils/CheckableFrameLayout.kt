/*
 * Keeps a checked flag and adds state_checked to its drawable state while the flag is set.
 */
package io.gallero.sdk.ui.utils

import android.content.Context
import android.util.AttributeSet
import android.widget.Checkable
import android.widget.FrameLayout

/**
 * A frame that can be checked; children with duplicateParentState show the checked state.
 */
class CheckableFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs), Checkable {

    private var checked = false

    override fun isChecked() = checked

    override fun setChecked(checked: Boolean) {
        // Refreshing only on a real change avoids needless drawable state rebuilds.
        if (this.checked != checked) {
            this.checked = checked
            refreshDrawableState()
        }
    }

    /**
     * toggle goes through setChecked, so it also refreshes.
     */
    override fun toggle() = setChecked(!checked)

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // One extra slot is reserved so that merging state_checked into the array has room.
        val drawableState = super.onCreateDrawableState(extraSpace + 1)
        if (checked) mergeDrawableStates(drawableState, intArrayOf(android.R.attr.state_checked))
        return drawableState
    }
}
