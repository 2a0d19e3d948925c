/*
 * Base for top-level screens that connects the layout's toolbar, or the theme's action bar, and
 * keeps the title, subtitle, title color and logo flag in sync with it. onCreate installs the
 * toolbar first and then applies the title and subtitle from the launching intent, so those
 * setters already find the action bar in place. Each change to the title, subtitle or logo flag is
 * stored in a field and redrawn through refreshToolbar with all four values. refreshToolbar takes
 * one of three paths: a custom toolbar whose own views updateCustomToolbar fills, a plain toolbar,
 * or the bare action bar. Subclasses supply the layout and may override the toolbar and custom
 * view ids.
 */
package de.elvivio.app;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import de.elvivio.application.R;

public abstract class AppFirstLevelActivity extends AppBaseActivity {

    public static final String EXTRA_TITLE = "string_title";
    public static final String EXTRA_SUBTITLE = "string_subtitle";

    /**
     * Holds the last values passed to the title, subtitle and logo callbacks, so each callback can
     * redraw with the full set and not only the part that changed.
     */
    private CharSequence title;
    private CharSequence subtitle;
    private int titleColor;
    private boolean showTitleLogo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int contentLayoutId = getContentLayoutResId();
        setContentView(contentLayoutId);
        // When the theme supplies an action bar and the layout has no toolbar, only the built-in
        // title needs enabling.
        if (getSupportActionBar() != null && getToolbar() == null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        } else {
            Toolbar toolbar = getToolbar();
            if(toolbar != null) {
                setSupportActionBar(toolbar);
                // A custom toolbar shows the title in its own views, so the built-in title is
                // switched off and the text is not drawn twice.
                if (isCustomToolbarUsed()) {
                    getSupportActionBar().setDisplayShowTitleEnabled(false);
                } else {
                    getSupportActionBar().setDisplayShowTitleEnabled(true);
                }
            }
        }

        // This runs after the toolbar is installed so the title reaches it; setTitle ends up in
        // onTitleChanged below.
        String actTitle = getIntent().getStringExtra(EXTRA_TITLE);
        if(actTitle != null) {
            setTitle(actTitle);
        }

        String actSubTitle = getIntent().getStringExtra(EXTRA_SUBTITLE);
        if(actSubTitle != null) {
            setSubtitle(actSubTitle);
        }
    }

    /**
     * Returns the layout inflated in onCreate; it must contain a view with getToolbarId() if a
     * toolbar is wanted.
     */
    protected abstract int getContentLayoutResId();

    protected int getToolbarId() {
        return R.id.toolbar;
    }

    public Toolbar getToolbar() {
        // Looks the toolbar up again on each call and returns null when the layout has no view
        // with that id.
        return (Toolbar)findViewById(getToolbarId());
    }

    /**
     * @return the drawer layout, or null if no drawer is used.
     */
    public DrawerLayout getDrawerLayout(){
        return null;
    }

    /**
     * @return the drawer view, or null if no drawer is used
     */
    public View getDrawerView() {
        return null;
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        this.title = title;
        this.titleColor = color;
        refreshToolbar(title, subtitle, titleColor, showTitleLogo);
    }

    @Override
    protected void onSubtitleChanged(CharSequence subtitle) {
        this.subtitle = subtitle;
        refreshToolbar(title, subtitle, titleColor, showTitleLogo);
    }

    public void showActionBarTitleLogo(boolean showTitleLogo) {
        this.showTitleLogo = showTitleLogo;
        refreshToolbar(title, subtitle, titleColor, showTitleLogo);
    }

    protected void refreshToolbar(CharSequence title, CharSequence subtitle, int titleColor, boolean showTitleLogo) {
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            Toolbar toolbar = getToolbar();
            if (toolbar != null) {
                if (isCustomToolbarUsed()) {
                    updateCustomToolbar(toolbar, title, subtitle, titleColor, showTitleLogo);
                } else {
                    // Title and logo exclusive: with showTitleLogo true the toolbar text is
                    // cleared and the home/logo slot is shown, and with false it is the reverse.
                    actionBar.setDisplayShowTitleEnabled(!showTitleLogo);
                    actionBar.setDisplayShowHomeEnabled(showTitleLogo);
                    if (showTitleLogo) {
                        toolbar.setTitle(null);
                        toolbar.setSubtitle(null);
                    } else {
                        toolbar.setTitle(title);
                        toolbar.setSubtitle(subtitle);
                    }
                }
            } else {
                // With no toolbar in the layout, the theme's action bar is updated directly, using
                // the same rule that title and logo exclude each other.
                actionBar.setTitle(title);
                actionBar.setSubtitle(subtitle);
                actionBar.setDisplayShowTitleEnabled(!showTitleLogo);
                actionBar.setDisplayShowHomeEnabled(showTitleLogo);
            }
        } else {
            // With no action bar at all, the base class's own handling of title and subtitle is
            // used.
            try {
                super.onTitleChanged(title, titleColor);
                super.onSubtitleChanged(subtitle);
            } catch (StackOverflowError ex) {
            }
        }
    }

    /**
     * All three id getters return 0 by default, which keeps isCustomToolbarUsed false; a subclass
     * opts into the custom toolbar by returning a positive view id from any of them.
     */
    protected int getCustomToolbarTitleResId() {
        return 0;
    }

    protected int getCustomToolbarSubtitleResId() {
        return 0;
    }

    public int getCustomToolbarLogoResId() {
        return 0;
    }

    protected void updateCustomToolbar(Toolbar toolbar, CharSequence title, CharSequence subtitle, int titleColor, boolean showTitleLogo) {
        TextView textViewTitle = (TextView) toolbar.findViewById(getCustomToolbarTitleResId());
        TextView textViewSubtitle = (TextView) toolbar.findViewById(getCustomToolbarSubtitleResId());
        View logo = toolbar.findViewById(getCustomToolbarLogoResId());

        if(textViewTitle != null) {
            textViewTitle.setText(title);
            // The title text is hidden while the logo is shown.
            textViewTitle.setVisibility(!showTitleLogo ? View.VISIBLE : View.GONE);
            // A color of 0 means no color was given, so the text keeps its current color.
            if (titleColor != 0) {
                textViewTitle.setTextColor(titleColor);
            }
        } else {
            // Without a custom title view, the toolbar's built-in title is used; the subtitle
            // below falls back the same way.
            toolbar.setTitle(title);
        }

        if(textViewSubtitle != null) {
            // Example: subtitle "" with showTitleLogo false gives isHiddenText true, so the view
            // is GONE and no empty line is left.
            boolean isHiddenText = TextUtils.isEmpty(subtitle) || showTitleLogo;
            textViewSubtitle.setText(subtitle);
            textViewSubtitle.setVisibility(isHiddenText ? View.GONE : View.VISIBLE);
        } else {
            toolbar.setSubtitle(subtitle);
        }

        if(logo != null) {
            logo.setVisibility(showTitleLogo ? View.VISIBLE : View.GONE);
        }
    }

    private boolean isCustomToolbarUsed() {
        return getCustomToolbarTitleResId() > 0 || getCustomToolbarSubtitleResId() > 0 || getCustomToolbarLogoResId() > 0;
    }
}
