/*
 * A GridLayout that tracks its Checkable children in the order they are added and records which
 * are checked as indices into that list. A click toggles the child and then goes through
 * onCheckedChanged. Programmatic check and clear calls end there too, and that is where the index
 * list is updated and the listener told. In radio mode, read from the first styleable attribute,
 * checking one child unchecks the previous one, and clicking the only checked child does not
 * uncheck it. The listener receives only an index, for checks and unchecks alike, so it must read
 * the state itself.
 */
package de.renvevia.elvivio.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Checkable
import android.widget.GridLayout
import androidx.annotation.IdRes
import de.renvevia.acardo.couponplatz.R
import java.util.Collections

class CheckableGridLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : GridLayout(context, attrs, defStyleAttr) {

    private val checkables = mutableListOf<View>()
    private var listener: OnCheckedChangeListener? = null

    private var checkedChildrenIndices = mutableListOf<Int>()

    var isRadioGroup: Boolean = false

    interface OnCheckedChangeListener {
        fun onCheckedChanged(group: CheckableGridLayout, checkedIndex: Int)
    }

    init {
        val styledAttributes = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.CheckableGridLayout, 0, 0
        )
        try {
            // first attribute of the CheckableGridLayout styleable
            isRadioGroup = styledAttributes.getBoolean(0, false)
        } finally {
            styledAttributes.recycle()
        }
    }

    override fun onViewAdded(child: View) {
        when (child) {
            is Checkable -> addCheckableView(child)
        }
    }

    override fun onViewRemoved(child: View) {
        // Indices above the removed one shift down by one. For example, checked [0, 3] become [0,
        // 2] after removing child 1.
        val removedIdx = checkables.indexOf(child)
        checkables.remove(child)
        if (removedIdx >= 0) {
            checkedChildrenIndices = checkedChildrenIndices
                .filter { it != removedIdx }
                .map { if (it > removedIdx) it - 1 else it }
                .toMutableList()
        }
    }

    fun addCheckableView(view: View) {
        checkables.add(view)
        view.setOnClickListener { clickedView ->
            clickedView as Checkable
            // In radio mode a click on the sole checked child is ignored, so the group keeps its
            // selection.
            if (isToggleAllowed(clickedView)) {
                clickedView.toggle()
                onCheckedChanged(clickedView, clickedView.isChecked)
            }
        }
    }

    private fun isToggleAllowed(view: View): Boolean {
        return !(checkedChildrenList.contains(view) && checkedChildrenIndices.size == 1 && isRadioGroup)
    }

    fun setOnCheckedChangeListener(value: OnCheckedChangeListener?) {
        listener = value
    }

    val checkedChildrenIds: List<Int?>
        get() = checkedChildrenList.map { it?.id }

    private val checkedChildrenList: List<View?>
        get() = checkedChildrenIndices.map { getCheckableChildAt(it) as View? }

    fun checkChildAt(childIdx: Int) {
        this.check(getCheckableChildAt(childIdx), true)
    }

    fun check(@IdRes childId: Int) {
        this.check(findViewById<View>(childId) as Checkable, true)
    }

    fun clearAllChecks() {
        // Iterates over a copy because each clearCheck removes an entry from
        // checkedChildrenIndices.
        checkedChildrenIndices.toList().forEach { this.clearCheck(it) }
    }

    fun clearCheck(childIdx: Int) {
        this.check(getCheckableChildAt(childIdx), false)
    }

    protected fun check(checkable: Checkable?, check: Boolean) {
        checkable?.isChecked = check
        // The state is read back from the view, and a null child counts as unchecked.
        this.onCheckedChanged(checkable, checkable?.isChecked ?: false)
    }

    protected fun onCheckedChanged(child: Checkable?, isChecked: Boolean) {
        val childIdx = indexOfCheckableChild(child)
        if (isChecked) {
            if (!checkedChildrenIndices.contains(childIdx)) {
                if (isRadioGroup) {
                    // The previous child is unchecked and reported first. For example, with [2]
                    // checked, checking child 5 notifies 2, then 5, leaving [5].
                    uncheckPreviouslyCheckedChild()
                }
                checkedChildrenIndices.add(childIdx)
                listener?.onCheckedChanged(this, childIdx)
            }
        } else if (checkedChildrenIndices.contains(childIdx)) {
            checkedChildrenIndices.remove(childIdx)
            listener?.onCheckedChanged(this, childIdx)
        }
    }

    private fun uncheckPreviouslyCheckedChild() {
        if (checkedChildrenIndices.isNotEmpty()) {
            // uncheck only flips the view, so the listener call and the clear below do the
            // bookkeeping that onCheckedChanged would otherwise do.
            getCheckableChildAt(checkedChildrenIndices.first())?.let { uncheck(it) }
            listener?.onCheckedChanged(this, checkedChildrenIndices.first())
            checkedChildrenIndices.clear()
        }
    }

    fun getCheckableChildAt(index: Int): Checkable? =
        if (index >= 0 && index < checkables.size)
            checkables[index] as Checkable
        else
            null

    fun getCheckableChildren(): List<View> = Collections.unmodifiableList(checkables)

    private fun indexOfCheckableChild(find: Checkable?): Int =
        checkables.indexOf(find as View?)

    fun uncheck(checkable: Checkable) {
        checkable.isChecked = false
    }
}
