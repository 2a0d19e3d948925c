/*
 * Claims a touch move for this view only when its horizontal distance exceeds its vertical one.
 */
package de.elvivio.widget;

import android.content.Context;

public class HorizontalTouchInterceptor extends SlopTouchInterceptor {

    public HorizontalTouchInterceptor(Context context) {
        super(context);
    }

    @Override
    public boolean shouldInterceptDistanceMove(float moveX, float moveY) {
        return moveX > moveY;
    }
}
