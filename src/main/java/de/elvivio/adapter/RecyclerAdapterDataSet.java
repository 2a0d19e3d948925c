/*
 * Connects a data set to a RecyclerView adapter by forwarding each item change, with its
 * positions, to the matching fine-grained notify method. The RecyclerView can then animate single
 * inserts, removals, changes and moves instead of rebinding every row.
 */
package de.elvivio.adapter;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class RecyclerAdapterDataSet<T> extends AdapterDataSet<T> {

    private final RecyclerView.Adapter adapter;

    public RecyclerAdapterDataSet(RecyclerView.Adapter adapter) {
        this(adapter, null);
    }

    public RecyclerAdapterDataSet(RecyclerView.Adapter adapter, ArrayList<T> dataSet) {
        super(dataSet);
        this.adapter = adapter;
    }

    /**
     * Returns the adapter passed at construction, the one this data set notifies.
     */
    public RecyclerView.Adapter getAdapter() {
        return adapter;
    }

    @Override
    protected void onNotifyItemInserted(int position) {
        adapter.notifyItemInserted(position);
    }

    @Override
    protected void onNotifyItemRangeInserted(int positionStart, int itemCount) {
        adapter.notifyItemRangeInserted(positionStart, itemCount);
    }

    @Override
    protected void onNotifyItemChanged(int position) {
        adapter.notifyItemChanged(position);
    }

    @Override
    protected void onNotifyItemRangeChanged(int positionStart, int itemCount) {
        adapter.notifyItemRangeChanged(positionStart, itemCount);
    }

    @Override
    protected void onNotifyItemRemoved(int position) {
        adapter.notifyItemRemoved(position);
    }

    @Override
    protected void onNotifyItemRangeRemoved(int positionStart, int itemCount) {
        adapter.notifyItemRangeRemoved(positionStart, itemCount);
    }

    @Override
    protected void onNotifyItemMoved(int fromPosition, int toPosition) {
        // notifyItemMoved covers a single item; e.g. moving 0 to 3 reports the first item now
        // sitting fourth.
        adapter.notifyItemMoved(fromPosition, toPosition);
    }

}
