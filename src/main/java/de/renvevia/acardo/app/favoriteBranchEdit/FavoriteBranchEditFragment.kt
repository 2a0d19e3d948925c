/*
 * Hosts the editable list of favorite branches: rows are reordered by their drag handle,
 * multi-selected in a contextual action mode for deletion, and added through the selection
 * journey. A long click starts the action mode and toggles that row; while actionMode is non-null,
 * plain clicks toggle rows too, and the mode title shows the selected count. Dragging only
 * reorders the data set, and onStop writes each position back as the branch's sortOrder. The add
 * button is enabled or disabled after each change according to Branch.canAddFavorite.
 */
package de.renvevia.acardo.app.favoriteBranchEdit

import android.app.Activity
import android.os.Bundle
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import de.elvivio.adapter.AdapterDataSet
import de.elvivio.adapter.RecyclerAdapterDataSet
import de.elvivio.app.ActivityStarter
import de.elvivio.app.BaseFragment
import de.renvevia.acardo.app.rating.RatingManager
import de.renvevia.acardo.app.selection.SelectionJourney
import de.renvevia.acardo.model.Branch
import de.renvevia.acardo.util.addElseRemove
import de.renvevia.android.R

class FavoriteBranchEditFragment : BaseFragment() {

    private lateinit var adapter: FavoriteBranchEditAdapter
    /**
     * Non-null exactly while the selection mode runs; the click handlers use it as the mode flag
     * and onDestroyActionMode resets it.
     */
    var actionMode: ActionMode? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_favorite_branches_edit, container, false)
    }

    override fun onViewCreated(view: View, arguments: Bundle?) {
        super.onViewCreated(view, arguments)

        val recyclerView = view.findViewById<RecyclerView>(R.id.favorite_branch_recycler).apply {
            layoutManager = LinearLayoutManager(requireContext())
        }
        // Drag handling:
        val dragHandler = ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) {
            override fun isLongPressDragEnabled(): Boolean {
                return false // We use the dedicated drag handle for starting drag actions.
            }

            override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
                val fromPosition = viewHolder.adapterPosition
                val targetPosition = target.adapterPosition
                (adapter.dataSet as RecyclerAdapterDataSet<Branch>).move(fromPosition, targetPosition)
                return false
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                // not implemented
            }
        })
        dragHandler.attachToRecyclerView(recyclerView)

        // Init Adapter
        adapter = FavoriteBranchEditAdapter(
            getLayoutInflater()
            , object : FavoriteBranchEditFragment.OnStartDragListener {
                override fun onStartDrag(viewHolder: RecyclerView.ViewHolder) {
                    dragHandler.startDrag(viewHolder)
                }
            }
            , object : FavoriteBranchEditFragment.OnBranchCheckedListener {
                override fun onBranchChecked(branch: Branch, isChecked: Boolean) {
                    when (isChecked) {
                        true -> adapter.checkedBranches.add(branch)
                        false -> adapter.checkedBranches.remove(branch)
                    }
                    updateActionModeCount()
                }
            }
        )
        // Initial rows come from Branch.getOrderedFavorites.
        adapter.dataSet = RecyclerAdapterDataSet<Branch>(adapter, Branch.getOrderedFavorites())

        adapter.setOnItemLongClickListener { holder ->
            // starts a multi-selection mode for deleting branches
            if (actionMode == null) {
                startActionMode(view, adapter)
            }
            // The pressed row is always toggled, so a long click inside a running mode acts like a
            // plain click.
            toggleBranchSelection(view, holder.getItem())
            true
        }
        adapter.setOnItemClickListener { holder ->
            // when in selection mode and clicking on any item
            if (actionMode != null) {
                toggleBranchSelection(view, holder.getItem())
            }
        }
        recyclerView.adapter = adapter

        view.findViewById<Button>(R.id.edit_favorite_branches_add_button)?.setOnClickListener {
            SelectionJourney.start(this as ActivityStarter, { requestCode, resultCode, data ->
                updateAddButton()
                if (resultCode == Activity.RESULT_OK) {
                    (adapter.dataSet as? AdapterDataSet<Branch>)?.replaceAll(Branch.getOrderedFavorites())
                    RatingManager.requestRatingDialogIfThresholdReached(activity)
                }
            }, true)
        }

        updateAddButton()
    }

    /**
     * disable or enable the add-button depending on if further favorites can be added.
     */
    fun updateAddButton() {
        view?.findViewById<View>(R.id.edit_favorite_branches_add_button)?.let {
            // Asks whether one more favorite would be allowed.
            it.isEnabled = Branch.canAddFavorite(1)
        }
    }

    private fun updateActionModeCount() {
        actionMode?.let {
            // The title is the selected count, e.g. "3" with three branches ticked.
            it.setTitle(adapter.checkedBranches.count().toString())
        }
    }

    private fun toggleBranchSelection(view: View, branch: Branch) {
        // Deselecting is always allowed; selecting another branch requires
        // Branch.canDeleteFavorite to accept the count after adding it, e.g. with 2 selected it
        // asks about 3. A refused toggle changes nothing.
        if (adapter.checkedBranches.contains(branch) || Branch.canDeleteFavorite(adapter.checkedBranches.size + 1)) {
            adapter.checkedBranches.addElseRemove(branch)
            adapter.notifyDataSetChanged()
            updateActionModeCount()
        }
    }

    private fun startActionMode(view: View, adapter: FavoriteBranchEditAdapter) {
        actionMode = view.startActionMode(object : ActionMode.Callback {
            override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
                adapter.setIsActionMode(true)
                mode?.menuInflater?.inflate(R.menu.favorite_branches_edit, menu)
                return true
            }

            override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
                return false
            }

            override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
                when (item?.itemId) {
                    R.id.action_delete -> {
                        for (branch in adapter.checkedBranches) {
                            branch.setIsFavorite(false)
                        }
                        // Removal has to come before finish, because onDestroyActionMode clears
                        // checkedBranches.
                        adapter.dataSet?.removeAll(adapter.checkedBranches)
                        actionMode?.finish()
                        // Deleted favorites may free room for new ones, so the button is
                        // rechecked.
                        updateAddButton()
                        return true
                    }
                }
                return false
            }

            override fun onDestroyActionMode(mode: ActionMode?) {
                adapter.setIsActionMode(false)
                // Empties the selection so the next mode starts with nothing ticked.
                adapter.checkedBranches.clear()
                actionMode = null
            }
        })
    }

    override fun onStop() {
        super.onStop()
        // Saves the drag order: each branch's list index becomes its sortOrder and it is stored as
        // a favorite again. Branches deleted in action mode are no longer in the data set, so they
        // are not marked again.
        adapter.dataSet?.forEachIndexed { index, branch ->
            (branch as Branch).let {
                it.sortOrder = index
                it.setIsFavorite(true, false)
            }
        }
    }

    interface OnStartDragListener {
        fun onStartDrag(viewHolder: RecyclerView.ViewHolder)
    }

    interface OnBranchCheckedListener {
        fun onBranchChecked(branch: Branch, isChecked: Boolean)
    }

    /**
     * Implemented by the adapter so the action mode callback can switch the checkbox display on
     * and off.
     */
    interface OnActionModeListener {
        fun setIsActionMode(isActionMode: Boolean)
    }
}
