package de.elvivio.widget;

import android.content.Context;
import android.view.View;

/**
 * A {@link SlopTouchInterceptor} that decides whether the touch event's move difference
 * should be intercepted based on the scroll capabilities of the given view. If the view can
 * scroll in both directions, the move is always intercepted. If it can only scroll vertically,
 * moves with a larger vertical than horizontal distance are intercepted; if it can only scroll
 * horizontally, moves with a larger horizontal distance are intercepted. Otherwise the move
 * is not intercepted.
 */
public class AutoTouchInterceptor extends SlopTouchInterceptor {

    private View view;

    public AutoTouchInterceptor(Context context, View view) {
        super(context);
        this.view = view;
    }

    private boolean canScrollHorizontally() {
        // -1 and 1 test scrolling toward the start and toward the end, so a view resting at either
        // end still counts as scrollable.
        return view.canScrollHorizontally(-1) || view.canScrollHorizontally(1);
    }

    private boolean canScrollVertically() {
        return view.canScrollVertically(-1) || view.canScrollVertically(1);
    }

    @Override
    public boolean shouldInterceptDistanceMove(float diffX, float diffY) {
        if (canScrollVertically() && canScrollHorizontally()) {
            return true;
        } else if (canScrollVertically()) {
            // Example: diffX 3 and diffY 10 are intercepted. Equal distances are never intercepted
            // in either single-direction branch.
            return diffX < diffY;
        } else if (canScrollHorizontally()) {
            return diffX > diffY;
        }
        return false;
    }
}
