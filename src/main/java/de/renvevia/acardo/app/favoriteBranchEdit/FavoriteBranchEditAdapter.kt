/*
 * Binds favorite branches to tile rows and tracks which rows are selected for deletion. The
 * fragment drives the selection state: it fills checkedBranches, switches the mode through
 * setIsActionMode, and requests full rebinds so fillItemView recomputes every checkbox. A touch on
 * a row's drag handle hands that row's holder to the drag listener.
 */
package de.renvevia.acardo.app.favoriteBranchEdit

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import de.elvivio.adapter.BaseRecyclerAdapter
import de.elvivio.adapter.BaseViewHolder
import de.elvivio.widget.AsyncImageView
import de.renvevia.acardo.model.Branch
import de.renvevia.android.R

class FavoriteBranchEditAdapter(
    val inflater:LayoutInflater
    , private val dragListener: FavoriteBranchEditFragment.OnStartDragListener
    , private val onBranchCheckedListener: FavoriteBranchEditFragment.OnBranchCheckedListener
) : BaseRecyclerAdapter<Branch>()
, FavoriteBranchEditFragment.OnActionModeListener {

    private var isActionModeActive = false
    /**
     * Branches chosen for deletion; the fragment adds, removes and clears them, and fillItemView
     * reads the set to tick each row.
     */
    val checkedBranches = mutableSetOf<Branch>()

    private fun setActionModeActive(value: Boolean) {
        isActionModeActive = value
        // Full rebind so every visible row shows or hides its checkbox for the new mode.
        notifyDataSetChanged()
    }

    override fun inflateItemView(itemViewType: Int, parent: ViewGroup): View {
        return inflater.inflate(R.layout.item_favorite_branch_tile, parent, false)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun fillItemView(holder: BaseViewHolder<Branch>) {
        val branch = holder.getItem()
        val itemView = holder.itemView
        itemView.findViewById<AsyncImageView>(R.id.retailer_logo).setImageUrl(branch.retailerLogoUrl)
        itemView.findViewById<View>(R.id.fav_icon).visibility = View.VISIBLE
        itemView.findViewById<TextView>(R.id.branch_street).text = branch.street
        itemView.findViewById<TextView>(R.id.branch_zipcode_city).text = branch.zipcode + " " + branch.city
        // Drag starts on finger down rather than after a long press; returning false leaves the
        // event unconsumed.
        itemView.findViewById<ImageView>(R.id.dragHandle).setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                dragListener.onStartDrag(holder)
            }
            false
        }
        val checkBox = itemView.findViewById<CheckBox>(com.facebook.R.id.checkbox).apply {
            isClickable = false
            isChecked = checkedBranches.contains(branch)
            // In action mode a ticked row always shows its box, while an unticked one shows it
            // only if Branch.canDeleteFavorite accepts one more selection, e.g. with 2 checked it
            // asks about 3.
            visibility =
                    if (isActionModeActive && (isChecked || Branch.canDeleteFavorite(checkedBranches.size + 1)))
                        View.VISIBLE
                    else
                        View.INVISIBLE
        }
    }

    override fun setIsActionMode(isActionMode: Boolean) {
        setActionModeActive(isActionMode)
    }
}
