/*
 * Shows one row per retailer, titled with its name and branch count, holding a nested horizontal
 * RecyclerView of its branches. The first bind of a row view builds the layout manager and a
 * BranchOverviewAdapter. Later binds of a recycled view only swap in the new branch list, so every
 * nested adapter keeps the checkedItemList and listener given when this adapter was created.
 */
package de.renvevia.acardo.app.selection.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import de.elvivio.adapter.BaseRecyclerAdapter
import de.elvivio.adapter.BaseViewHolder
import de.renvevia.acardo.model.Branch
import de.renvevia.acardo.model.Retailer
import de.renvevia.android.R

class RetailerBranchOverviewAdapter(
        val context: Context,
        val inflater: LayoutInflater,
        data: List<Pair<Retailer, List<Branch>>>,
        private val checkedItemList: List<Branch>,
        private val listener: BranchOverviewAdapter.OnCheckedChangeListener
) : BaseRecyclerAdapter<Pair<Retailer, List<Branch>>>(data) {
    override fun inflateItemView(itemViewType: Int, parent: ViewGroup): View =
            inflater.inflate(R.layout.item_retailer_branch_overview, parent, false)

    override fun fillItemView(holder: BaseViewHolder<Pair<Retailer, List<Branch>>>) {
        val branchList = holder.item.second
        // E.g. a retailer named X with three branches gives "X (3)".
        val title = "${holder.item.first.name} (${branchList.size})"
        holder.itemView.findViewById<TextView>(R.id.retailer_name).text = title

        holder.itemView.findViewById<RecyclerView>(R.id.branch_recycler).apply {
            // Read first so that the else case can reuse the nested adapter of a recycled row; the
            // cast there cannot check the Branch type, because generics are erased at runtime.
            val adapter = this.adapter
            when {
                // If either part is missing, the view is treated as fresh and both are set up
                // together.
                this.layoutManager == null || this.adapter == null -> {
                    this.layoutManager = LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false)
                    this.adapter = BranchOverviewAdapter(
                            inflater = inflater,
                            data = branchList,
                            checkedItemList = checkedItemList,
                            onCheckedListener = listener
                    )
                }
                else -> {
                    (adapter as? BaseRecyclerAdapter<Branch>)?.setDataSet(branchList)
                }
            }
        }
    }

}
