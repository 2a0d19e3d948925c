/*
 * Extends the theme-attribute lookup to dimensions, booleans, text, format strings and colors.
 * Each instance method resolves the attribute in the context's theme with references followed,
 * then reads one field of the TypedValue. Each static overload wraps the context in a new helper
 * and delegates to it.
 */
package de.elvivio.content.res;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

import de.elvivio.content.ContextHelper;

@SuppressWarnings({"unused", "WeakerAccess"})
public class ResourceHelper extends ContextHelper {

    // Kept here because the parent's field is private.
    private final Context context;

    public ResourceHelper(Context context) {
        super(context);
        this.context = context;
    }

    // Converts the resolved value to pixels through the display metrics, so a value of 16dp on a
    // screen with density 2.0 yields 32.0.
    public float resolveAttributeDimension(int attributeId) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attributeId, value, true);
        return value.getDimension(context.getResources().getDisplayMetrics());
    }

    public boolean resolveAttributeBoolean(int attributeId) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attributeId, value, true);
        // Any nonzero data word counts as true.
        return value.data != 0;
    }

    public CharSequence resolveAttributeText(int attributeId) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attributeId, value, true);
        // A literal theme string is returned as is. Otherwise the resource id is looked up, and a
        // missing text resource yields an empty string.
        if (value.string != null) {
            return value.string;
        }
        try {
            return context.getText(value.resourceId);
        } catch (Resources.NotFoundException e) {
            return "";
        }
    }

    public String resolveAttributeString(int attributeId, Object... args) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attributeId, value, true);
        // Literal strings are formatted here with String.format, and resource strings go through
        // getString with the same arguments; a pattern of "%d items" with argument 3 yields "3
        // items" either way.
        if (value.string != null) {
            return String.format(value.string.toString(), args);
        }
        try {
            return context.getString(value.resourceId, args);
        } catch (Resources.NotFoundException e) {
            return "";
        }
    }

    public int resolveAttributeColor(int attributeId) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attributeId, value, true);
        // Returns the raw data word, which for a color value is the packed ARGB integer.
        return value.data;
    }

    public static float resolveAttributeDimension(Context context, int attributeId) {
        return new ResourceHelper(context).resolveAttributeDimension(attributeId);
    }

    public static boolean resolveAttributeBoolean(Context context, int attributeId) {
        return new ResourceHelper(context).resolveAttributeBoolean(attributeId);
    }

    public static CharSequence resolveAttributeText(Context context, int attributeId) {
        return new ResourceHelper(context).resolveAttributeText(attributeId);
    }

    public static String resolveAttributeString(Context context, int attributeId, Object... args) {
        return new ResourceHelper(context).resolveAttributeString(attributeId, args);
    }

    public static int resolveAttributeColor(Context context, int attributeId) {
        return new ResourceHelper(context).resolveAttributeColor(attributeId);
    }
}
