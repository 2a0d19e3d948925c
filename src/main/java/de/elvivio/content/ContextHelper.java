package de.elvivio.content;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.TypedValue;

public class ContextHelper {

    private Context context;

    public ContextHelper(Context context) {
        this.context = context;
    }

    /**
     * Unwrapping a Context to get a Activity
     */
    public Activity getActivity() {
        // Each step replaces the stored context with its base, so later calls on this helper use
        // the unwrapped context.
        while (!(context instanceof Activity) && context instanceof ContextWrapper)
            context = ((ContextWrapper) context).getBaseContext();

        // A chain that ends in a context that is neither an Activity nor a wrapper gives null.
        return (context instanceof Activity) ? (Activity) context : null;
    }

    public static Activity getActivityFromContext(Context context) {
        return new ContextHelper(context).getActivity();
    }

    /**
     * Resolve a resource id from a theme attribute
     */
    public int resolveAttributeResourceId(int attributeId) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attributeId, value, true);
        return value.resourceId;
    }

    public static int resolveAttributeResourceId(Context context, int attributeId) {
        return new ContextHelper(context).resolveAttributeResourceId(attributeId);
    }
}
