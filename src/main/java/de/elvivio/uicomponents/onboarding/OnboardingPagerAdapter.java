/*
 * Pager adapter whose items are layout resource ids. Each page is inflated from its id, has
 * FontManager's font override applied, and is cached by position so getPage returns the same view
 * later. Every page except the last gets the shared click listener. An optional
 * PageCreationListener is told about each page right after it is built.
 */
package de.elvivio.uicomponents.onboarding;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;

import de.elvivio.adapter.SimplePagerAdapter;
import de.elvivio.app.FontManager;

import java.util.Arrays;

public class OnboardingPagerAdapter
    extends SimplePagerAdapter<Integer> {
    /**
     * Cache of created page views keyed by position; filled in createPage and read by getPage.
     */
    private final SparseArray<View> mViews = new SparseArray<View>();
    private final PageCreationListener pageListener;
    private final View.OnClickListener clickListener;

    public interface PageCreationListener {
        void onPageCreated(
            int index,
            View view);
    }

    OnboardingPagerAdapter(
        Context context,
        Integer[] pages,
        PageCreationListener pageListener,
        View.OnClickListener clickListener) {
        super(context, Arrays.asList(pages));
        this.pageListener = pageListener;
        this.clickListener = clickListener;
    }

    OnboardingPagerAdapter(
        Context context,
        int[] pages,
        PageCreationListener pageListener,
        View.OnClickListener clickListener) {
        // Converts the primitive layout ids to boxed Integers, because the base adapter holds a
        // list of Integer items.
        this(context, intArrayToIntegerArray(pages), pageListener, clickListener);
    }

    @Override
    protected View createPage(
        LayoutInflater inflater,
        int i) {
        // getItem(i) is the layout id for page i; it is inflated without a parent, so the root's
        // layout params from the XML are not applied here.
        View rootView = inflater.inflate(getItem(i), null, false);
        mViews.put(i, rootView);
        FontManager.getInstance().overrideFonts(getContext(), rootView);

        // set onClick-Listener to all pages except the last one to allow click to navigate to next page.
        if (i < getCount() - 1) {
            rootView.setOnClickListener(clickListener);
        }

        // The page listener may be null; then no callback is made.
        if (pageListener != null) {
            pageListener.onPageCreated(i, rootView);
        }
        return rootView;
    }

    @Override
    public View getPage(
        int i) {
        View v = mViews.get(i);
        // A position not yet created here falls back to the base class.
        if (v == null) {
            return super.getPage(i);
        } else {
            return v;
        }
    }

    private static Integer[] intArrayToIntegerArray(
        int[] ints) {
        // Boxes each int in order, e.g. {5, 7} becomes an Integer array holding 5 and 7.
        int length = ints.length;
        Integer[] integers = new Integer[length];
        for (int i = 0; i < length; i++) {
            integers[i] = ints[i];
        }
        return integers;
    }
}
