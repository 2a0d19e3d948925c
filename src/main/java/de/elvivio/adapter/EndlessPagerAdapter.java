/*
 * Presents a list as an endless ring of ViewPager pages by reporting Integer.MAX_VALUE pages
 * whenever the list is non-empty and mapping each page position back onto the list with modulo.
 * Replacing the list on an existing adapter is refused, and subclasses build each page view.
 */
package de.elvivio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * Adapter that supports a ring-like data model
 */
public abstract class EndlessPagerAdapter<T> extends SimplePagerAdapter<T> {


    public EndlessPagerAdapter(Context context) {
        this(context, null);
    }

    public EndlessPagerAdapter(Context context, List<T> dataSet) {
        super(context, dataSet);
    }

    @Deprecated
    @Override
    public final void replaceItems(List<T> items) {
        throw new UnsupportedOperationException("Always use ViewPager.setAdapter()");
    }

    @Deprecated
    @Override
    public final void setItems(List<T> items) {
        throw new UnsupportedOperationException("Always use ViewPager.setAdapter()");
    }

    @Override
    public T getItem(int position) {
        // With 3 real items, page 7 maps to item 7 % 3 = 1; getCount reports 0 pages for an empty
        // list, so this is only reached with a real count above zero.
        return super.getItem(position % getRealCount());
    }

    /**
     * Takes an index into the underlying list, without the modulo wrap.
     */
    public T getRealItem(int position) {
        return super.getItem(position);
    }

    @Override
    public int getCount() {
        return getRealCount() > 0 ? Integer.MAX_VALUE : 0;
    }

    public int getRealCount() {
        return super.getCount();
    }

    @Override
    protected abstract View createPage(LayoutInflater inflater, int position);

    @Override
    public int getItemPosition(Object object) {
        // Reports every page as gone so the pager rebuilds pages after a data change.
        return PagerAdapter.POSITION_NONE;
    }
}
