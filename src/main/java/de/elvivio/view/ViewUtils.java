package de.elvivio.view;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Static helpers that walk a view tree depth-first, visiting a view before its children and the
 * children in index order.
 */
public class ViewUtils {

    /**
     * Called once for each visited view, with the args of the outer call passed through unchanged.
     */
    public interface ViewRunnable {
        void run(View v, Object... args);
    }

    public interface ViewCondition {
        boolean isTrue(View v, Object... args);
    }

    /**
     * <p>Traverses through this view and all child views and runs the specified ViewRunnable on this and all child views
     * recursively.</p>
     * In your inflated XML layout just put in a dummy view for the layout root (e.g. a FrameLayout) and call the method on
     * this dummy view to apply your ViewRunnable to all child views in your inflated layout.
     *
     * @param view the root view that holds all elements to which the specified ViewRunnable should be applied to. Can also
     *             be a dummy view; the ViewRunnable is evaluated on it as well
     * @param viewRunnable the ViewRunnable that is called on each view traversed
     * @param args optional arguments you may need in the ViewRunnable
     */
    public static void runOnChildViews(View view, ViewRunnable viewRunnable, Object... args) {
        // The root is visited before its children, so the runnable always sees a parent before any
        // of its descendants.
        viewRunnable.run(view, args);
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            for (int i = 0; i < vg.getChildCount(); i++) {
                runOnChildViews(vg.getChildAt(i), viewRunnable, args);
            }
        }
    }

    /**
     * <p>
     * Iterates through a {@link android.view.View} and all its {@link android.view.ViewGroup} child views to find the first
     * {@link android.view.View} for which the specified {@link ViewCondition} evaluates to true.
     * </p>
     *
     * @param view  The top-level {@link android.view.View} that should be searched.
     * @param args  Optional arguments that are forwarded to the {@link ViewCondition#isTrue(android.view.View, Object...)}
     *              method call
     * @param query The {@link ViewCondition} that needs to return true to signalize that the current {@link android.view.View}
     *              is the one being searched for.
     * @return the first {@link android.view.View} which makes {@link ViewCondition#isTrue(android.view.View, Object...)}
     * return true or {@code null} if the {@link ViewCondition} never returned true.
     */
    public static View findViewByCondition(View view, ViewCondition query, Object... args) {
        // The first match in pre-order wins: a matching parent is returned before any matching
        // descendant is checked.
        if (query.isTrue(view, args)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup vp = (ViewGroup) view;
            for (int i = 0; i < vp.getChildCount(); i++) {
                View v = findViewByCondition(vp.getChildAt(i), query, args);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /**
     * <p>
     * Iterates through a {@link View} and all its {@link ViewGroup} child views to find all
     * {@link View}s for which the specified {@link ViewCondition} evaluates to true.
     * </p>
     *
     * @param view  The top-level {@link View} that should be searched.
     * @param args  Optional arguments that are forwarded to the {@link ViewCondition#isTrue(View, Object...)}
     *              method call
     * @param query The {@link ViewCondition} that needs to return true to signalize that the current {@link View}
     *              is the one being searched for.
     * @return a list of all {@link View}s which make {@link ViewCondition#isTrue(View, Object...)}
     * return {@code true}.
     */
    public static List<View> findAllViewsByCondition(View view, ViewCondition query, Object... args) {
        // Each level builds its own list and its parent copies it in, so a view comes before its
        // descendants. The result is empty, never null, when nothing matches.
        List<View> found = new ArrayList<View>();
        if (query.isTrue(view, args)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup vp = (ViewGroup) view;
            for (int i = 0; i < vp.getChildCount(); i++) {
                found.addAll(findAllViewsByCondition(vp.getChildAt(i), query, args));
            }
        }
        return found;
    }

    /**
     * Starts at 1, so the fallback path never hands out 0.
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    /**
     * Creates an unique view id. Is able to return unique ids for views created from
     * XML layouts and ones generated on-the-fly.
     *
     * @return the unique id
     */
    public static int generateViewId() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Compare-and-set loop: if another thread moves the counter between get and set, the
            // set fails and the loop retries, so no two callers get the same id.
            for (;;) {
                final int result = sNextGeneratedId.get();
                // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
                int newValue = result + 1;
                // Example: when the counter holds 0x00FFFFFF, that value is returned and 1 is
                // stored. After the rollover, ids begin to repeat.
                if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
                if (sNextGeneratedId.compareAndSet(result, newValue)) {
                    return result;
                }
            }
        } else {
            // From API 17 on, the platform generator is used and sNextGeneratedId is not touched.
            return View.generateViewId();
        }
    }
}
