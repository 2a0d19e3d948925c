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
        // Each step moves a local reference to its base, so the stored context stays as it was
        // given for later calls on this helper.
        Context current = context;
        while (!(current instanceof Activity) && current instanceof ContextWrapper)
            current = ((ContextWrapper) current).getBaseContext();

        // A chain that ends in a context that is neither an Activity nor a wrapper gives null.
        return (current instanceof Activity) ? (Activity) current : null;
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
