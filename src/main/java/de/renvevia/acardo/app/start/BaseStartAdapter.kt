/*
 * Base for start-screen adapters that ignores item selection and, when a row leaves the window,
 * clears animations on its view and direct children.
 */
package de.renvevia.acardo.app.start

import android.view.ViewGroup
import de.elvivio.adapter.BaseRecyclerAdapter
import de.elvivio.adapter.BaseViewHolder

abstract class BaseStartAdapter<T> : BaseRecyclerAdapter<T>() {

    override fun selectItem(position: Int) {}

    override fun onViewDetachedFromWindow(holder: BaseViewHolder<T>) {
        holder.itemView.clearAnimation()
        val viewGroup = holder.itemView as? ViewGroup ?: return
        for (i in 0 until viewGroup.childCount) {
            viewGroup.getChildAt(i).clearAnimation()
        }
    }
}
