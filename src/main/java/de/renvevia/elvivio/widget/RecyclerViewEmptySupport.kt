/*
 * Keeps an optional empty view in step with the adapter's item count. An observer on the current
 * adapter recalculates visibility on change, insert and remove. Setting the empty view and
 * switching adapters each recalculate at once.
 */
package de.renvevia.elvivio.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView that shows its empty view while the adapter has no items.
 */
class RecyclerViewEmptySupport @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    private var emptyView: View? = null

    /**
     * Moves and range changes don't alter the item count, so they are not handled.
     */
    private val emptyObserver = object : AdapterDataObserver() {
        override fun onChanged() = updateEmptyView()
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = updateEmptyView()
        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = updateEmptyView()
    }

    fun setEmptyView(emptyView: View?) {
        this.emptyView = emptyView
        updateEmptyView()
    }

    /**
     * Sets the adapter like swapAdapter and follows its item count.
     */
    fun setAdapter(adapter: Adapter<*>?, removeAndRecycleExistingViews: Boolean) {
        // Unregistering from the old adapter first stops it from toggling the empty view after it
        // has been replaced. Only this two-argument setter registers the observer; the inherited
        // one-argument setAdapter does not.
        this.adapter?.unregisterAdapterDataObserver(emptyObserver)
        swapAdapter(adapter, removeAndRecycleExistingViews)
        adapter?.registerAdapterDataObserver(emptyObserver)
        updateEmptyView()
    }

    private fun updateEmptyView() {
        // A null adapter counts as zero items, so the empty view shows. For example, removing the
        // last item triggers onItemRangeRemoved, the count becomes 0 and the view turns visible.
        emptyView?.visibility = if ((adapter?.itemCount ?: 0) == 0) View.VISIBLE else View.GONE
    }
}
