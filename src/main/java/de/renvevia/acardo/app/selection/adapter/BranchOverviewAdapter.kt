/*
 * Binds each Branch to a checkable tile in a horizontal list that shows the logo, distance and
 * address, and checks the tile when the branch is in the shared checkedItemList. A click toggles
 * the tile and reports the new state to OnCheckedChangeListener. The adapter only reads the list,
 * so the caller must update it and rebind before the checked and enabled states of the tiles
 * change.
 */
package de.renvevia.acardo.app.selection.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.TextView
import de.elvivio.adapter.BaseRecyclerAdapter
import de.elvivio.adapter.BaseViewHolder
import de.elvivio.widget.AsyncImageView
import de.renvevia.acardo.model.Branch
import de.renvevia.acardo.util.getFormattedDistance
import de.renvevia.android.R
import de.renvevia.elvivio.widget.CheckableCardView

class BranchOverviewAdapter(
        val inflater: LayoutInflater,
        data: List<Branch>,
        private val checkedItemList: List<Branch>,
        private val onCheckedListener: OnCheckedChangeListener
) : BaseRecyclerAdapter<Branch>(data) {
    override fun inflateItemView(itemViewType: Int, parent: ViewGroup): View =
            inflater.inflate(R.layout.item_branch_selection_branch_tile, parent, false)

    override fun fillItemView(holder: BaseViewHolder<Branch>) {
        val branch = holder.item
        val itemView = holder.itemView

        itemView.findViewById<AsyncImageView>(R.id.retailer_logo).setImageUrl(branch.retailerLogoUrl)
        itemView.findViewById<TextView>(R.id.branch_distance).apply {
            text = branch.getFormattedDistance()
            // Set visible on every bind, so a recycled view always shows the distance, whatever
            // its earlier state.
            visibility = View.VISIBLE
        }
        itemView.findViewById<TextView>(R.id.branch_street).text = branch.street
        itemView.findViewById<TextView>(R.id.branch_zipcode_city).text = branch.zipcode + " " + branch.city
        itemView.findViewById<CheckableCardView>(R.id.checkable_branch_tile).apply {
            isChecked = checkedItemList.contains(branch)
            // A tile is enabled when one more favorite would still be allowed; checked tiles stay
            // enabled so they can always be unchecked.
            isEnabled = Branch.canAddFavorite(checkedItemList.size + 1) || isChecked
            alpha = if (isEnabled) 1.0f else 0.6f

            setOnClickListener { v ->
                val cardView = v as Checkable
                // Toggled before the listener is called, so it receives the state after the click.
                cardView.toggle()
                onCheckedListener.onCheckedChange(branch, cardView.isChecked)
            }
        }
    }

    interface OnCheckedChangeListener {
        fun onCheckedChange(branch: Branch, isChecked: Boolean)
    }

}
