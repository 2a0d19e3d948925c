/*
 * Wraps an ArrayList as a List whose changes call abstract onNotify* hooks with the affected
 * positions, so a subclass can pass them on to an adapter. Reads go straight to the backing list.
 * set, add, remove, addAll, clear and move first change the backing list and then call the
 * matching hook. listIterator wraps the backing list's iterator in an ObservableListIterator,
 * which reports back through the ListIteratorObserver methods; these map to the same hooks.
 */
package de.elvivio.adapter;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.ListIterator;

/**
 * A list that reports each change to its adapter through the onNotify* hooks. Changes made
 * through its iterators are reported too.
 */
public abstract class AdapterDataSet<T> extends AbstractList<T> implements ObservableListIterator.ListIteratorObserver {

    private final ArrayList<T> dataSet;

    public AdapterDataSet(ArrayList<T> dataSet) {
        // A non-null list is kept by reference, not copied, so changes made to it from elsewhere
        // call no hook. Null gives a new empty list.
        this.dataSet = dataSet != null ? dataSet : new ArrayList<T>();
    }

    @Override
    public T get(int index) {
        return dataSet.get(index);
    }

    @Override
    public int size() {
        return dataSet.size();
    }

    @Override
    public T set(int index, T element) {
        T previous = dataSet.set(index, element);
        onNotifyItemChanged(index);
        return previous;
    }

    @Override
    public void add(int index, T element) {
        dataSet.add(index, element);
        onNotifyItemInserted(index);
    }

    @Override
    public T remove(int index) {
        T removed = dataSet.remove(index);
        onNotifyItemRemoved(index);
        return removed;
    }

    @Override
    public boolean addAll(Collection<? extends T> collection) {
        return addAll(dataSet.size(), collection);
    }

    @Override
    public boolean addAll(int index, Collection<? extends T> collection) {
        // The count is read before the insert. ArrayList.addAll returns false only for an empty
        // collection, so adding nothing notifies nothing. Example: with 3 items, adding 2 reports
        // onNotifyItemRangeInserted(3, 2).
        int count = collection.size();
        boolean changed = dataSet.addAll(index, collection);
        if (changed)
            onNotifyItemRangeInserted(index, count);
        return changed;
    }

    @Override
    public void clear() {
        int count = dataSet.size();
        dataSet.clear();
        // The size is read before clearing so the removed range is known; an empty list sends no
        // notification.
        if (count > 0)
            onNotifyItemRangeRemoved(0, count);
    }

    /**
     * Reports the item at the position as changed, e.g. after the item itself was modified.
     */
    public void modify(int position) {
        onNotifyItemChanged(position);
    }

    public void move(int fromPosition, int toPosition) {
        // The item is removed first and then inserted at toPosition in the shortened list, e.g.
        // [a, b, c] with move(0, 2) gives [b, c, a].
        dataSet.add(toPosition, dataSet.remove(fromPosition));
        onNotifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Replaces every item with the given ones.
     */
    public void replaceAll(List<T> items) {
        // Sends two notifications, a range removed and then a range inserted. Null items leaves
        // the list empty.
        clear();
        if (items != null)
            addAll(items);
    }

    @Override
    public ListIterator<T> listIterator(int index) {
        return new ObservableListIterator<>(dataSet.listIterator(index), this);
    }

    @Override
    public void onIteratorRemovedItem(int position) {
        onNotifyItemRemoved(position);
    }

    @Override
    public void onIteratorChangedItem(int position) {
        onNotifyItemChanged(position);
    }

    @Override
    public void onIteratorInsertedItem(int position) {
        onNotifyItemInserted(position);
    }

    protected abstract void onNotifyItemInserted(int position);

    protected abstract void onNotifyItemRangeInserted(int positionStart, int itemCount);

    protected abstract void onNotifyItemChanged(int position);

    protected abstract void onNotifyItemRangeChanged(int positionStart, int itemCount);

    protected abstract void onNotifyItemRemoved(int position);

    protected abstract void onNotifyItemRangeRemoved(int positionStart, int itemCount);

    /**
     * By default a move is reported as a removal followed by an insertion.
     */
    protected void onNotifyItemMoved(int fromPosition, int toPosition) {
        onNotifyItemRemoved(fromPosition);
        onNotifyItemInserted(toPosition);
    }
}
