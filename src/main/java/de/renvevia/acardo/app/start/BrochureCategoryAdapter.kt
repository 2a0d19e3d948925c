/*
 * Renders each category as a row holding its own horizontal list of brochures, with one
 * BrochureAdapter per row.
 */
package de.renvevia.acardo.app.start

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import de.elvivio.adapter.BaseRecyclerAdapter
import de.elvivio.adapter.BaseViewHolder
import de.renvevia.android.R

class BrochureCategoryAdapter(val context: Context) : BaseRecyclerAdapter<List<StartBrochure>>() {

    override fun inflateItemView(viewType: Int, parent: ViewGroup) = LayoutInflater.from(context).inflate(R.layout.item_start_brochure_category, parent, false)

    override fun fillItemView(holder: BaseViewHolder<List<StartBrochure>>) {
        holder.itemView.findViewById<RecyclerView>(R.id.list_items).let {
            // A recycled row keeps its BrochureAdapter. The adapter and horizontal layout manager
            // are created only on the first bind, and later binds just swap in the new list.
            var adapter: BrochureAdapter? = it.adapter as? BrochureAdapter
            if (adapter == null) {
                adapter = BrochureAdapter(holder.itemView.context)
                it.layoutManager = LinearLayoutManager(adapter.context, LinearLayoutManager.HORIZONTAL, false)
                it.adapter = adapter
            }
            adapter.dataSet = holder.item
        }
    }
}
