/*
 * Connects a data set to a ViewPager adapter by turning every item-level change callback into a
 * full notifyDataSetChanged, since PagerAdapter has no per-item notifications. Whether pages are
 * then kept or rebuilt is decided by the adapter's getItemPosition.
 */
package de.elvivio.adapter;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

public class PagerAdapterDataSet<T> extends AdapterDataSet<T> {

    private final PagerAdapter pagerAdapter;

    public PagerAdapterDataSet(PagerAdapter pagerAdapter) {
        this(pagerAdapter, null);
    }

    public PagerAdapterDataSet(PagerAdapter pagerAdapter, ArrayList<T> dataSet) {
        super(dataSet);
        this.pagerAdapter = pagerAdapter;
    }

    /**
     * Position and count arguments are ignored in each of these callbacks; the pager re-checks all
     * its pages instead.
     */
    @Override
    protected void onNotifyItemInserted(int position) {
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onNotifyItemRangeInserted(int positionStart, int itemCount) {
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onNotifyItemChanged(int position) {
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onNotifyItemRangeChanged(int positionStart, int itemCount) {
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onNotifyItemRemoved(int position) {
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onNotifyItemRangeRemoved(int positionStart, int itemCount) {
        pagerAdapter.notifyDataSetChanged();
    }
}
