/*
 * RecyclerView adapter whose rows are created by the subclass's inflateItemView and filled by
 * fillItemView after onBindViewHolder has stored the row's item in the holder. Each created holder
 * gets click and long-click handlers that act only while the holder still has an adapter position.
 * A click selects its row (redrawing the old and new rows) and then calls the click listener. The
 * data list is set by the constructor or setDataSet, and replacing it redraws every row.
 */
package de.elvivio.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of items with single selection and item click listeners. Like
 * {@link SimpleAdapter}, a non-null list is kept by reference.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseViewHolder<T>> {

    private List<T> dataSet;
    private int selectedPosition = RecyclerView.NO_POSITION;
    private BaseViewHolder.OnItemClickListener<T> onItemClickListener;
    private BaseViewHolder.OnItemLongClickListener<T> onItemLongClickListener;

    public BaseRecyclerAdapter() {
        this(null);
    }

    public BaseRecyclerAdapter(List<T> dataSet) {
        this.dataSet = dataSet != null ? dataSet : new ArrayList<T>();
    }

    public abstract View inflateItemView(int viewType, ViewGroup parent);

    public abstract void fillItemView(BaseViewHolder<T> holder);

    public void setDataSet(List<T> dataSet) {
        // A null list means createNew is true, which gives a new empty list; a non-null list is
        // kept by reference.
        setDataSet(dataSet, dataSet == null);
    }

    public void setDataSet(List<T> dataSet, boolean createNew) {
        if (createNew) {
            this.dataSet = new ArrayList<T>();
            if (dataSet != null)
                this.dataSet.addAll(dataSet);
        } else
            this.dataSet = dataSet;

        notifyDataSetChanged();
    }

    public List<T> getDataSet() {
        return dataSet;
    }

    public T getItem(int position) {
        return dataSet.get(position);
    }

    @Override
    public int getItemCount() {
        // Covers a null list set through setDataSet(list, false).
        return dataSet != null ? dataSet.size() : 0;
    }

    public void setOnItemClickListener(BaseViewHolder.OnItemClickListener<T> listener) {
        this.onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(BaseViewHolder.OnItemLongClickListener<T> listener) {
        this.onItemLongClickListener = listener;
    }

    @NonNull
    @Override
    public BaseViewHolder<T> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final BaseViewHolder<T> holder = new BaseViewHolder<>(inflateItemView(viewType, parent));
        holder.itemView.setOnClickListener(v -> handleClick(holder));
        // The long click is consumed only when a listener is set, the row is still bound, and the
        // listener returns true.
        holder.itemView.setOnLongClickListener(v -> onItemLongClickListener != null
                && holder.getAdapterPosition() != RecyclerView.NO_POSITION
                && onItemLongClickListener.onItemLongClick(holder));
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder<T> holder, int position) {
        holder.setItem(getItem(position));
        fillItemView(holder);
    }

    /**
     * A click on a row that is still bound goes on to {@link #onItemClick(BaseViewHolder)}.
     */
    protected void handleClick(BaseViewHolder<T> holder) {
        if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            onItemClick(holder);
        }
    }

    public void onItemClick(BaseViewHolder<T> holder) {
        // The row is selected before the listener runs, so the listener already sees
        // isItemSelected true for it.
        selectItem(holder.getAdapterPosition());
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(holder);
        }
    }

    /**
     * Selects the row at the position; {@link RecyclerView#NO_POSITION} clears the selection.
     */
    public void selectItem(int position) {
        // Redraws both the old and the new row. Example: with row 2 selected, selectItem(5) calls
        // notifyItemChanged(2) and then (5). Selecting the same row again redraws it once.
        int previous = selectedPosition;
        selectedPosition = position;
        if (previous != RecyclerView.NO_POSITION && previous != position)
            notifyItemChanged(previous);
        if (position != RecyclerView.NO_POSITION)
            notifyItemChanged(position);
    }

    public boolean isItemSelected(int position) {
        return position != RecyclerView.NO_POSITION && position == selectedPosition;
    }
}
