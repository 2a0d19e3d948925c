package de.elvivio.graphics;

import android.content.res.Resources;

/**
 * Converts density-independent pixels with the display metrics of the system resources.
 */
public final class MetricUtils {

    private MetricUtils() {
    }

    public static float dpToPx(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public static int dpToPx(int dp) {
        return Math.round(dpToPx((float) dp));
    }
}
