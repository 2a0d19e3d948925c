/*
 * A CardView that holds a checked flag and exposes it as the platform state_checked drawable
 * state, so selectors can style it. It also mirrors the flag onto each direct child's selected
 * state. It claims every touch for itself, so children never receive touch events.
 */
package de.renvevia.elvivio.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.Checkable
import androidx.cardview.widget.CardView

class CheckableCardView : CardView, Checkable {
    companion object {
        private val checkedStateSet = intArrayOf(android.R.attr.state_checked)
    }

    private var checked = false

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // One extra slot is requested so that merging state_checked fits in the array.
        val drawableState = super.onCreateDrawableState(extraSpace + 1)
        if (isChecked()) {
            mergeDrawableStates(drawableState, checkedStateSet)
        }
        return drawableState
    }

    private fun setChildsChecked(checked: Boolean) {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // Children get selected rather than checked, because any View supports selected but
            // not every View is Checkable.
            child.isSelected = checked
            child.invalidate()
            child.refreshDrawableState()
        }
    }

    override fun setChecked(checked: Boolean) {
        this.checked = checked
        refreshDrawableState()
        setChildsChecked(checked)
    }

    override fun isChecked(): Boolean {
        return checked
    }

    override fun toggle() {
        setChecked(!checked)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // Returning true routes the whole gesture to this view's own touch handling.
        return true
    }
}
