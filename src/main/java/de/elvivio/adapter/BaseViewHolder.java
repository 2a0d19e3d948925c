package de.elvivio.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds an item view together with the item bound to it by {@link BaseRecyclerAdapter}.
 */
public class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    private T item;

    public interface OnItemClickListener<T> {
        void onItemClick(BaseViewHolder<T> holder);
    }

    public interface OnItemLongClickListener<T> {
        boolean onItemLongClick(BaseViewHolder<T> holder);
    }

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public T getItem() {
        return item;
    }

    public void setItem(T item) {
        this.item = item;
    }
}
