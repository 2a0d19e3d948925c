/*
 * Produces tinted drawables. The drawable is wrapped with DrawableCompat and mutated before the
 * tint is applied, so the tint stays off other drawables loaded from the same resource. The
 * resource overloads load the drawable, without or with a theme, and delegate to the first
 * overload.
 */
package de.elvivio.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.annotation.DrawableRes;
import androidx.annotation.RequiresApi;
import androidx.core.graphics.drawable.DrawableCompat;

public class DrawableHelper {

    public static Drawable getTintDrawable(
        Drawable drawable,
        int color) {
        Drawable wrapped = DrawableCompat.wrap(drawable);
        // mutate() gives the wrapper its own state; without it the tint could show up on every
        // drawable sharing that resource's constant state.
        DrawableCompat.setTint(wrapped.mutate(), color);
        return wrapped;
    }

    public static Drawable getTintDrawable(
        Context context,
        @DrawableRes int drawableResId,
        int color)
        throws Resources.NotFoundException {
        // Loads without a theme, so theme attributes in the drawable are not resolved.
        Drawable drawable = context.getResources().getDrawable(drawableResId);
        return getTintDrawable(drawable, color);
    }

    /**
     * The themed getDrawable overload exists only from API 21, hence the annotation.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static Drawable getTintDrawable(
        Context context,
        @DrawableRes int drawableResId,
        Resources.Theme theme,
        int color)
        throws Resources.NotFoundException {
        Drawable drawable = context.getResources().getDrawable(drawableResId, theme);
        return getTintDrawable(drawable, color);
    }
}
