/*
 * Maps font names and bold/italic styles to asset paths, loads each path into a Typeface only
 * once, and applies the result to every TextView in a view tree. Paths are registered under the
 * lowercased name plus a style suffix, and lookups rebuild the same key from a Typeface's bold and
 * italic flags. The "default" family is registered when the singleton is created. Traversal
 * recurses through ViewGroups and, for each TextView, takes the font name from the view's tag
 * unless one is passed, in which case that name is written to the tag. A global switch turns
 * traversal off.
 */
package de.elvivio.app;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;

/**
 * This Manager makes it easy to manage all fonts used in the application project from one place
 */
public class FontManager {

    /**
     * Loaded typefaces keyed by asset path; only successful loads are stored, so a failing path is
     * tried again on each lookup.
     */
    private final HashMap<String, Typeface> fontCache = new HashMap<String, Typeface>();
    /**
     * Maps the lowercased font name plus style suffix to an asset path, for example "default-bold"
     * to the bold asset.
     */
    private final HashMap<String, String> fontMapping = new HashMap<String, String>();

    public static final transient String DEFAULT_FONT = "default";

    private boolean enabled = true;

    private static FontManager _singleton = new FontManager();
    public static FontManager getInstance() { return _singleton; }

    private FontManager() {
        init();

        _singleton = this;
    }

    private void init() {
        registerFont(
                DEFAULT_FONT,
                "fonts/roboto/Roboto-Regular.ttf",
                "fonts/roboto/Roboto-Bold.ttf",
                "fonts/roboto/Roboto-Italic.ttf",
                "fonts/roboto/Roboto-BoldItalic.ttf"
        );
    }

    private void registerSingleFont(String fontName, String fontStyle, String fontPath) {
        // Example: ("Default", "-bold") gives the key "default-bold", and a null style gives just
        // "default". A null path removes the key.
        String key = fontName.toLowerCase() + ((fontStyle != null) ? fontStyle.toLowerCase() : "");
        if (fontPath != null) {
            fontMapping.put(key, fontPath);
        } else {
            fontMapping.remove(key);
        }
    }

    public void registerFont(String fontName, String pathNormal, String pathBold, String pathItalic, String pathBoldItalic) {
        registerSingleFont(fontName, null, pathNormal);
        registerSingleFont(fontName, "-bold", pathBold);
        registerSingleFont(fontName, "-italic", pathItalic);
        registerSingleFont(fontName, "-bold-italic", pathBoldItalic);
    }

    public Typeface getRegisteredFont(String fontName, Context context, Typeface style) {
        String fontPath = getMappedFontPath(fontName, style);
        return getTypefaceFromAssets(context.getAssets(), fontPath);
    }

    /**
     * Appending "-bold" and then "-italic" yields "-bold-italic" when both flags are set, matching
     * the suffixes registerFont uses. Example: a null name with a bold typeface looks up
     * "default-bold". An unregistered key yields a null path.
     */
    private String getMappedFontPath(String fontName, Typeface style) {
        if (fontName == null) {
            fontName = DEFAULT_FONT;
        }
        if (style != null) {
            if (style.isBold()) {
                fontName = fontName + "-bold";
            }
            if (style.isItalic()) {
                fontName = fontName + "-italic";
            }
        }

        String fontPath = fontMapping.get(fontName.toLowerCase());
        return fontPath;
    }

    private Typeface getTypefaceFromAssets(AssetManager assets, String typefacePath) {
        // Access to the cache is serialized by locking on the map itself.
        synchronized(fontCache) {
            Typeface typeface = fontCache.get(typefacePath);
            try {
                if (typeface == null) {
                    typeface = Typeface.createFromAsset(assets, typefacePath);
                    if (typeface != null) {
                        fontCache.put(typefacePath, typeface);
                    }
                }
            } catch (Exception e) {
                // Any load failure, a null path or a null result all yield Typeface.DEFAULT, so
                // the returned typeface is never null.
                typeface = Typeface.DEFAULT;
            } finally {
                if (typeface == null) {
                    typeface = Typeface.DEFAULT;
                }
            }
            return typeface;
        }
    }

    public void overrideFonts(Context context, View v) {
        overrideFonts(context, v, null, true);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    private boolean isEnabled() {
        return this.enabled;
    }

    public void forceOverrideFonts(Context context, View v, String fontName, boolean useTypefaceStyle) {
        try {
            // A null context makes the call do nothing.
            if(context == null)
                return;

            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                // Children are visited through overrideFonts, so the enabled switch is checked
                // again at every level; views that are neither groups nor TextViews are left
                // unchanged.
                for (int i = 0; i < vg.getChildCount(); i++) {
                    overrideFonts(context, vg.getChildAt(i), fontName, useTypefaceStyle);
                }
            } else if (v instanceof TextView) {
                TextView text = (TextView)v;
                Typeface style = text.getTypeface();

                TagParser tagParser = new TagParser(v);
                // Without an explicit name, the "font" value read through TagParser is used. With
                // one, it is written to the tag so later passes without a name pick the same font.
                if (fontName == null) {
                    fontName = tagParser.getValue("font");
                } else {
                    tagParser.setValue("font", fontName);
                }

                Typeface typeface = null;
                // With useTypefaceStyle, the view's current bold and italic flags choose the
                // variant; otherwise the plain variant is used.
                String typefacePath = getMappedFontPath(fontName, useTypefaceStyle ? style : null);
                typeface = getTypefaceFromAssets(context.getAssets(), typefacePath);
                if (typeface != null) {
                    text.setTypeface(typeface);
                }
            }
        } catch (Exception e) {
            // Errors during traversal are printed and end the pass without being rethrown.
            e.printStackTrace();
        }
    }

    /** Overrides fonts for all views in a view hierarchy, unless {@link #setEnabled(boolean)} was called before with false. */
    public void overrideFonts(Context context, View v, String fontName, boolean useTypefaceStyle) {
        if (isEnabled()) {
            forceOverrideFonts(context, v, fontName, useTypefaceStyle);
        }
    }
}
