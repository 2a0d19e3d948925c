/*
 * Wraps a ListIterator and reports each change made through it to an optional observer as a list
 * position, so an adapter can follow edits made while iterating. Queries are passed straight
 * through; next and previous also record the index of the element they return, which set needs for
 * its report.
 */
package de.elvivio.adapter;

import java.util.ListIterator;

public class ObservableListIterator<T> implements ListIterator<T> {

	private ListIterator<T> internalListIterator;
	private ListIteratorObserver observer;
	/**
	 * Index of the element last returned by next or previous; stays 0 before the first move.
	 */
	private int lastIndex;

	public interface ListIteratorObserver {
		void onIteratorRemovedItem(int position);

		void onIteratorChangedItem(int position);

		void onIteratorInsertedItem(int position);
	}

	/**
	 * Package-private, so instances are created only within this package; a null observer turns
	 * reporting off.
	 */
	ObservableListIterator(ListIterator<T> internalListIterator, ListIteratorObserver observer) {
		this.internalListIterator = internalListIterator;
		this.observer = observer;
	}

	@Override
	public boolean hasNext() {
		return internalListIterator.hasNext();
	}

	@Override
	public T next() {
		lastIndex = internalListIterator.nextIndex();
		return internalListIterator.next();
	}

	@Override
	public boolean hasPrevious() {
		return internalListIterator.hasPrevious();
	}

	@Override
	public T previous() {
		lastIndex = internalListIterator.previousIndex();
		return internalListIterator.previous();
	}

	@Override
	public int nextIndex() {
		return internalListIterator.nextIndex();
	}

	@Override
	public int previousIndex() {
		return internalListIterator.previousIndex();
	}

	@Override
	public void remove() {
		internalListIterator.remove();
		if (observer != null)
			// Notice: after 'remove()' iterator points to this position.
			observer.onIteratorRemovedItem(internalListIterator.previousIndex() + 1);
	}

	@Override
	public void set(T object) {
		internalListIterator.set(object);
		if (observer != null)
			// Notice: 'set()' replaced the object last returned by next()/previous().
			observer.onIteratorChangedItem(lastIndex);
	}

	@Override
	public void add(T object) {
		internalListIterator.add(object);
		if (observer != null)
			// Notice: after 'add()' iterator points after the inserted item.
			observer.onIteratorInsertedItem(internalListIterator.previousIndex());
	}

}
