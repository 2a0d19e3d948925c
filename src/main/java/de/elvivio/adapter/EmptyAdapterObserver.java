/*
 * Shows a placeholder view while a RecyclerView adapter has no items and hides it otherwise. The
 * constructor registers this observer with the adapter and sets the initial state, and each change
 * callback re-reads the item count, so the placeholder follows inserts, removals, moves and full
 * refreshes.
 */
package de.elvivio.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class EmptyAdapterObserver extends RecyclerView.AdapterDataObserver {

    protected RecyclerView.Adapter adapter;
    protected View emptyView;

    public EmptyAdapterObserver(RecyclerView.Adapter adapter, View emptyView) {
        this.emptyView = emptyView;
        this.adapter = adapter;
        // Registering first means later changes are tracked; the immediate update covers an
        // adapter that already holds items or none at construction.
        adapter.registerAdapterDataObserver(this);
        updateVisibility();
    }

    private void updateVisibility() {
        // INVISIBLE rather than GONE keeps the placeholder's layout space; a count of 0 shows it,
        // a count of 3 hides it.
        emptyView.setVisibility(adapter.getItemCount() > 0 ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onChanged() {
        super.onChanged();
        updateVisibility();
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount) {
        super.onItemRangeChanged(positionStart, itemCount);
        updateVisibility();
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
        super.onItemRangeChanged(positionStart, itemCount, payload);
        updateVisibility();
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        super.onItemRangeInserted(positionStart, itemCount);
        updateVisibility();
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        super.onItemRangeRemoved(positionStart, itemCount);
        updateVisibility();
    }

    @Override
    public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        super.onItemRangeMoved(fromPosition, toPosition, itemCount);
        updateVisibility();
    }
}
