/*
 * Resolves how one menu level looks from a style resource. The constructor and setStyle both wrap
 * the context in that style and read the DrawerMenuLevel attributes into fields, which the getters
 * then return. The drawer adapter fetches one of these per zero-based level to colour items, pick
 * text appearances and compute indentation.
 */
package de.elvivio.uicomponents.drawer.menu;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import androidx.appcompat.view.ContextThemeWrapper;

import de.elvivio.uicomponents.R;

/**
 * Holds all information regarding the style of one special level in the menu.
 */
public class DrawerMenuLevelViewModel {

    private final Context context;
    private int style;

    private Drawable itemBackground;
    private Drawable itemSelectedBackground;
    private int itemForegroundColor;
    private int itemSelectedForeGroundColor;
    private int itemTextStyle;
    private int itemSelectedTextStyle;
    private int titleTextStyle;
    /**
     * Boxed so that null can mean the style sets no value; the adapter then uses the menu-wide
     * default spacing instead.
     */
    private Float dynamicSpaceAddition;

    public DrawerMenuLevelViewModel(Context context, int style) {
        this.context = context;
        this.style = style;
        readItemAttributes();
    }

    /**
     * Re-reads every attribute at once, so the getters never mix values from two styles.
     */
    public void setStyle(int style) {
        this.style = style;
        readItemAttributes();
    }

    public int getStyle() {
        return style;
    }

    public Drawable getItemBackground() {
        return itemBackground;
    }

    public Drawable getItemSelectedBackground() {
        return itemSelectedBackground;
    }

    public int getItemForegroundColor() {
        return itemForegroundColor;
    }

    public int getItemSelectedForeGroundColor() {
        return itemSelectedForeGroundColor;
    }

    public int getItemTextStyle() {
        return itemTextStyle;
    }

    public int getItemSelectedTextStyle() {
        return itemSelectedTextStyle;
    }

    public int getTitleTextStyle() {
        return titleTextStyle;
    }

    public Float getDynamicSpaceAddition() {
        return dynamicSpaceAddition;
    }

    private void readItemAttributes() {
        // Wrapping the context in the style makes obtainStyledAttributes resolve the
        // DrawerMenuLevel attributes from that style.
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(this.context, this.style);
        TypedArray typedArray = contextThemeWrapper.obtainStyledAttributes(R.styleable.DrawerMenuLevel);

        itemBackground = typedArray.getDrawable(R.styleable.DrawerMenuLevel_item_background);
        itemSelectedBackground = typedArray.getDrawable(R.styleable.DrawerMenuLevel_item_selected_background);
        // An unset colour attribute falls back to transparent.
        itemForegroundColor = typedArray.getColor(R.styleable.DrawerMenuLevel_item_foreground_color, context.getResources().getColor(android.R.color.transparent));
        itemSelectedForeGroundColor = typedArray.getColor(R.styleable.DrawerMenuLevel_item_selected_foreground_color, context.getResources().getColor(android.R.color.transparent));
        // An unset text style reads as resource id 0.
        itemTextStyle = typedArray.getResourceId(R.styleable.DrawerMenuLevel_item_text_style, 0);
        itemSelectedTextStyle = typedArray.getResourceId(R.styleable.DrawerMenuLevel_item_selected_text_style, 0);
        titleTextStyle = typedArray.getResourceId(R.styleable.DrawerMenuLevel_title_text_style, 0);

        // Float.MIN_VALUE marks an absent attribute, because getDimension returns the given
        // default only when the attribute is not set.
        float dynamicSpaceAdditionPx = typedArray.getDimension(R.styleable.DrawerMenuLevel_dynamic_space_addition, Float.MIN_VALUE);

        if (dynamicSpaceAdditionPx != Float.MIN_VALUE) {
            // getDimension yields pixels, and dividing by density stores dp: 36 px at density 1.5
            // gives 24 dp, which the adapter adds to its dp padding sum.
            dynamicSpaceAddition = dynamicSpaceAdditionPx / context.getResources().getDisplayMetrics().density;
        } else {
            dynamicSpaceAddition = null;
        }

        // The TypedArray must be recycled once read; nothing is read from it after this.
        typedArray.recycle();
    }
}
