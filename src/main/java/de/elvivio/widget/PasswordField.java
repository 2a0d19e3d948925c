/*
 * Password EditText that switches between hidden and visible text by changing its input type.
 * Visibility is controlled either by an icon drawn at the left or right edge or by a separate
 * trigger view. In toggle mode, visibility flips when a tap on the icon is released; any other
 * mode shows the text only while the icon is held. init reads the XML attributes and sets up the
 * icons or the trigger id, onAttachedToWindow finds a trigger in the parent, and showPassword
 * keeps the visible flag, input type and icon in step.
 */
package de.elvivio.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class PasswordField extends ValidatableEditText {

    /**
     * The listeners compare these by value: TOGGLE flips on release, and every other value behaves
     * as on-hold.
     */
    public static int REVEAL_MODE_TOGGLE = 0;
    public static int REVEAL_MODE_ON_HOLD = 1;

    public static int ICON_DIRECTION_LEFT = 0;
    public static int ICON_DIRECTION_RIGHT = 1;

    private int mRevealMode;
    private int mIconDirection;
    private Drawable mRevealIcon;
    private Drawable mHideIcon;
    private boolean mIsPasswordVisible;
    /**
     * Set only when the toggleTrigger attribute is present; otherwise it stays 0.
     */
    private int mToggleTriggerId;

    public PasswordField(Context context) {
        // Skips init, so no attributes, icons or touch listener are set up, and the input type is
        // left as it is.
        super(context);
    }

    public PasswordField(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public PasswordField(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // The TypedArray must be recycled once all reads are done, which happens at the end of
        // this method.
        final TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.PasswordField, 0, 0);
        setRevealMode(a.getInteger(R.styleable.PasswordField_revealMode, REVEAL_MODE_TOGGLE));

        // Check if Passwordfield has a trigger Element
        if (a.hasValue(R.styleable.PasswordField_toggleTrigger)) {
            mToggleTriggerId = a.getResourceId(R.styleable.PasswordField_toggleTrigger, 0);
        } else {
            setIconDirection(a.getInteger(R.styleable.PasswordField_iconDirection, ICON_DIRECTION_RIGHT));
            setRevealIcon(a.getDrawable(R.styleable.PasswordField_revealIcon));
            setHideIcon(a.getDrawable(R.styleable.PasswordField_hideIcon));

            // Missing icons fall back to the bundled visibility drawables.
            if (getHideIcon() == null && getRevealIcon() == null) {
                // use default icons
                setRevealIcon(getResources().getDrawable(R.drawable.ic_visibility_black_24dp));
                setHideIcon(getResources().getDrawable(R.drawable.ic_visibility_off_black_24dp));
            } else if (getRevealIcon() == null) {
                // use default reveal icon
                setRevealIcon(getResources().getDrawable(R.drawable.ic_visibility_black_24dp));
            } else if (getHideIcon() == null) {
                // use default hide icon
                if (getRevealMode() == REVEAL_MODE_ON_HOLD) {
                    // In on-hold mode the reveal icon doubles as the hide icon, so the icon does
                    // not change while it is pressed.
                    setHideIcon(getRevealIcon());
                } else {
                    setHideIcon(getResources().getDrawable(R.drawable.ic_visibility_off_black_24dp));
                }
            }
            setOnTouchListener(new PasswordFieldOnTouchListener());
        }

        // Hide password initially
        showPassword(false);
        a.recycle();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        View layout = (View) getParent();
        // Searches the parent, so the trigger must sit somewhere in the parent's subtree. A found
        // view that does not implement OnToggleTriggerRegistrationListener makes attaching throw.
        View trigger = layout.findViewById(mToggleTriggerId);
        if (trigger != null) {
            if (trigger instanceof OnToggleTriggerRegistrationListener) {
                registerToggleTrigger((OnToggleTriggerRegistrationListener) trigger);
            } else {
                throw new IllegalArgumentException("Hinterlegtes Element ist kein OnToggleTriggerRegistrationListener");
            }
        }
    }

    public void setRevealMode(int revealMode) {
        this.mRevealMode = revealMode;
    }

    /**
     * {@link #ICON_DIRECTION_RIGHT}
     * {@link #ICON_DIRECTION_LEFT}
     */
    public int getIconDirection() {
        return mIconDirection;
    }

    public void setIconDirection(int iconDirection) {
        this.mIconDirection = iconDirection;
    }

    /**
     * {@link #REVEAL_MODE_TOGGLE}
     * {@link #REVEAL_MODE_ON_HOLD}
     */
    public int getRevealMode() {
        return mRevealMode;
    }

    public Drawable getRevealIcon() {
        return mRevealIcon;
    }

    public void setRevealIcon(int resourceId) {
        setRevealIcon(getResources().getDrawable(resourceId));
    }

    public void setRevealIcon(Drawable revealIcon) {
        this.mRevealIcon = revealIcon;
    }

    public void setHideIcon(int resourceId) {
        setHideIcon(getResources().getDrawable(resourceId));
    }

    public Drawable getHideIcon() {
        return mHideIcon;
    }

    public void setHideIcon(Drawable hideIcon) {
        this.mHideIcon = hideIcon;
    }

    private void applyIcon(Drawable icon) {
        // Replaces all four compound drawables, so only one side ever holds an icon, and a null
        // icon clears it.
        if (getIconDirection() == ICON_DIRECTION_RIGHT) {
            setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
        } else {
            setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        }
    }

    public boolean isPasswordVisible() {
        return mIsPasswordVisible;
    }

    /**
     * Returns the icon currently shown, which sizes the touch hit area: the hide icon while the
     * text is visible, otherwise the reveal icon.
     */
    private Drawable getIcon() {
        return isPasswordVisible() ? getHideIcon() : getRevealIcon();
    }

    private void toggleIcon(boolean showPassword) {
        if (showPassword) {
            applyIcon(getHideIcon());
        } else {
            applyIcon(getRevealIcon());
        }
    }

    public void showPassword(boolean show) {
        mIsPasswordVisible = show;
        if (show) {
            // TYPE_CLASS_TEXT is combined with each variation, since a variation alone names no
            // input class.
            setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
        } else {
            setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        }
        toggleIcon(show);
    }

    public void registerToggleTrigger(OnToggleTriggerRegistrationListener trigger) {
        // The trigger is told first. The field then drops its icons and its own touch listener, so
        // only the trigger changes visibility.
        trigger.onRegister(this);
        setHideIcon(null);
        setRevealIcon(null);
        setOnTouchListener(null);
        applyIcon(null);
    }

    private class PasswordFieldOnTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // In on-hold mode, a release or cancel anywhere hides the text again, even when the
            // finger slid off the icon before lifting. The cursor position is restored after the
            // input type change.
            if (getRevealMode() != REVEAL_MODE_TOGGLE && isPasswordVisible()
                    && (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL)) {
                int cursorPosition = getSelectionStart();
                showPassword(false);
                setSelection(cursorPosition);
            }
            // Touches on the icon are consumed, so the EditText does not react to them. Other
            // touches return false and reach normal text handling.
            if (isMotionEventOnIcon(event.getX())) {
                int cursorPosition = getSelectionStart();
                if (getRevealMode() == REVEAL_MODE_TOGGLE) {
                    // Toggle mode acts only on release, so a down-up pair flips visibility exactly
                    // once.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        showPassword(!isPasswordVisible());
                        setSelection(cursorPosition);
                    }
                } else {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        showPassword(true);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        showPassword(false);
                    }
                    setSelection(cursorPosition);
                }
                return true;
            } else {
                return false;
            }
        }

        private boolean isMotionEventOnIcon(float x) {
            if (getIconDirection() == ICON_DIRECTION_RIGHT) {
                // The hit area is one icon width from the right edge. For example, width 500 and a
                // 48 px icon give x ≥ 452.
                if (x >= getWidth() - getIcon().getBounds().width()) {
                    return true;
                }
            } else {
                // The left-side hit area runs from 0 to the icon width, e.g. x ≤ 48 for a 48 px
                // icon. The bounds come from setCompoundDrawablesWithIntrinsicBounds in applyIcon.
                if (x <= getIcon().getBounds().width()) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Touch listener for an external trigger view; it mirrors the icon behaviour on the field it
     * is given.
     */
    public static class ToggleTriggerOnTouchListener implements View.OnTouchListener {
        private PasswordField mPasswordField;

        public ToggleTriggerOnTouchListener(PasswordField passwordField) {
            mPasswordField = passwordField;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int cursorPosition = mPasswordField.getSelectionStart();
            if (mPasswordField.getRevealMode() == REVEAL_MODE_TOGGLE) {
                // In toggle mode, the releasing up event returns false and is left unconsumed,
                // while down and move events are consumed.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mPasswordField.showPassword(!mPasswordField.isPasswordVisible());
                    mPasswordField.setSelection(cursorPosition);
                    return false;
                }
                return true;
            } else {
                // Any other mode shows the text on down and hides it on up or cancel, always
                // consuming the event.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mPasswordField.showPassword(true);
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    mPasswordField.showPassword(false);
                }
                mPasswordField.setSelection(cursorPosition);
                return true;
            }
        }
    }

    /**
     * Implemented by trigger views; onRegister hands them the field during attachment.
     */
    public interface OnToggleTriggerRegistrationListener {
        void onRegister(PasswordField passwordField);
    }
}
