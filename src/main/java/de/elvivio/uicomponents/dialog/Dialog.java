/*
 * Builds and shows a custom modal dialog whose content is inflated from a layout and hosted inside
 * an AppCompatDialog. The nested Builder collects texts, icons, click listeners, a header view,
 * animations and the button orientation, and applies them all only when create() runs. create()
 * constructs the Dialog, which inflates the wrapper layout, and then fills in the content view and
 * copies the cancel flag, listeners and the combined animation into it. The Dialog keeps the
 * wrapper's inner views hidden until show() starts the animation on the background view. cancel()
 * and dismiss() forward to the wrapper after checking the cancel flag or calling the dismiss
 * listener.
 */
package de.elvivio.uicomponents.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import de.elvivio.app.FontManager;
import de.elvivio.uicomponents.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Dialog {

    /**
     * AUTOMATIC re-decides after every layout pass from the measured button widths, while
     * HORIZONTAL and VERTICAL fix the button wrapper's orientation once during create().
     */
    public enum ButtonOrientation {

        AUTOMATIC,
        HORIZONTAL,
        VERTICAL
    }

    public interface OnCancelListener {

        void onCancel(Dialog dialog);
    }

    public interface OnDismissListener {

        void onDismiss(Dialog dialog);
    }

    /**
     * Receives the owning Dialog, not the underlying Android dialog, together with the view that
     * was clicked.
     */
    public interface OnClickListener {

        void onClick(Dialog dialog, View view);
    }

    /**
     * Setters only store values and return this for chaining, so their call order does not matter.
     * Everything is applied to views in create().
     */
    public static class Builder {

        private final Context context;

        private final LayoutInflater inflater;

        /**
         * Layout resource for the inner content. It must contain the ids looked up later (title,
         * message, positive, negative, cancel, button_wrapper, header_wrapper); any of them may be
         * absent and is then skipped.
         */
        private final int dialogContentViewId;

        /**
         * Maps a view id inside the header view to its listener. These are bound only if a header
         * view is set when create() runs.
         */
        private final HashMap<Integer, OnClickListener> headerViewListeners = new HashMap<>();

        /**
         * The four animation slots are independent; create() merges whichever are set into one
         * AnimationSet.
         */
        private Animation animation;

        private AlphaAnimation alphaAnimation;

        private ScaleAnimation scaleAnimation;

        private TranslateAnimation translateAnimation;

        private CharSequence title;

        private CharSequence message;

        private CharSequence positiveText;

        private CharSequence negativeText;

        private CharSequence cancelText;

        private View headerView;

        private OnClickListener positiveListener;

        private OnClickListener negativeListener;

        private OnClickListener cancelListener;

        private Drawable positiveIcon;

        private Drawable negativeIcon;

        private Drawable cancelIcon;

        /**
         * Decides how setButtonOrientation(View) arranges the buttons; see the switch there.
         */
        private ButtonOrientation buttonOrientation = ButtonOrientation.AUTOMATIC;

        /**
         * Copied into the Dialog, where it gates cancel() and the wrapper's own cancel handling.
         */
        private boolean cancelable = true;

        private Dialog.OnCancelListener onCancelListener;

        private Dialog.OnDismissListener onDismissListener;

        /**
         * Wraps the caller's context in the given theme, so inflation, string lookups and drawable
         * lookups made through this builder all resolve against that theme.
         */
        public Builder(Context context, int themeId, int dialogContentViewId) {

            super();
            this.context = new ContextThemeWrapper(context, themeId);
            inflater = LayoutInflater.from(this.context);
            this.dialogContentViewId = dialogContentViewId;
        }

        public Builder(Context context) {

            this(context, R.style.DefaultDialogTheme, R.layout.dialog_content_default);
        }

        public Builder(Context context, int themeId) {

            this(context, themeId, R.layout.dialog_content_default);
        }

        /**
         * Inflates immediately with no parent, so the root's XML layout parameters are not
         * applied; the resulting view replaces any earlier header.
         */
        public Builder setHeaderView(int headerViewId) {

            return setHeaderView(inflater.inflate(headerViewId, null, false));
        }

        public Builder setHeaderView(View headerView) {

            this.headerView = headerView;

            return this;
        }

        /**
         * A null listener removes the entry for that id instead of storing null, so every stored
         * value can be invoked without a null check.
         */
        public Builder setHeaderViewListener(final int viewId, final OnClickListener listener) {

            if (listener == null) {
                headerViewListeners.remove(viewId);
            } else {
                headerViewListeners.put(viewId, listener);
            }

            return this;
        }

        public Builder setTitle(int resId) {

            return setTitle(context.getString(resId));
        }

        public Builder setTitle(CharSequence title) {

            this.title = title;

            return this;
        }

        public Builder setMessage(int resId) {

            return setMessage(context.getString(resId));
        }

        public Builder setMessage(CharSequence message) {

            this.message = message;

            return this;
        }

        public Builder setPositiveButton(int resId, OnClickListener listener) {

            return setPositiveButton(context.getString(resId), listener);
        }

        public Builder setPositiveButton(CharSequence message, OnClickListener listener) {

            return setPositiveButton(message, null, listener);
        }

        /**
         * Resolves both the string and the drawable at call time through the themed context, then
         * delegates to the Drawable overload.
         */
        public Builder setPositiveButton(int resId, int drawableResId, OnClickListener listener) {

            return setPositiveButton(context.getString(resId), context.getResources().getDrawable(drawableResId), listener);
        }

        public Builder setPositiveButton(CharSequence message, Drawable drawable, OnClickListener listener) {

            positiveText = message;
            positiveListener = listener;
            positiveIcon = drawable;

            return this;
        }

        public Builder setNegativeButton(int resId, OnClickListener listener) {

            return setNegativeButton(context.getString(resId), listener);
        }

        public Builder setNegativeButton(CharSequence message, OnClickListener listener) {

            return setNegativeButton(message, null, listener);
        }

        public Builder setNegativeButton(int resId, int drawableResId, OnClickListener listener) {

            return setNegativeButton(context.getString(resId), context.getResources().getDrawable(drawableResId), listener);
        }

        public Builder setNegativeButton(CharSequence message, Drawable drawable, OnClickListener listener) {

            negativeText = message;
            negativeListener = listener;
            negativeIcon = drawable;

            return this;
        }

        public Builder setCancelButton(int resId, OnClickListener listener) {

            return setCancelButton(context.getString(resId), listener);
        }

        public Builder setCancelButton(CharSequence message, OnClickListener listener) {

            return setCancelButton(message, null, listener);
        }

        public Builder setCancelButton(int resId, int drawableResId, OnClickListener listener) {

            return setCancelButton(context.getString(resId), context.getResources().getDrawable(drawableResId), listener);
        }

        public Builder setCancelButton(CharSequence message, Drawable drawable, OnClickListener listener) {

            cancelText = message;
            cancelListener = listener;
            cancelIcon = drawable;

            return this;
        }

        public Builder setButtonOrientation(ButtonOrientation orientation) {

            buttonOrientation = orientation;

            return this;
        }

        /**
         * Loads an XML animation through the themed context; a second call replaces the first.
         */
        public Builder setAnimation(int resId) {

            Animation animation = AnimationUtils.loadAnimation(context, resId);
            this.animation = animation;

            return this;
        }

        /**
         * Example: (0f, 1f, 300) fades the background view in from fully transparent to opaque
         * over 300 ms.
         */
        public Builder setAlphaAnimation(float fromAlpha, float toAlpha, long duration) {

            alphaAnimation = new AlphaAnimation(fromAlpha, toAlpha);
            alphaAnimation.setDuration(duration);

            return this;
        }

        /**
         * The same factor is used for both axes, and the pivot sits at the view's centre (0.5 of
         * its own size). Example: (0.8f, 1f, 200) grows the view from 80% to full size around its
         * middle.
         */
        public Builder setScaleAnimation(float fromX, float toX, long duration) {

            scaleAnimation = new ScaleAnimation(fromX, toX, fromX, toX, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(duration);

            return this;
        }

        /**
         * Deltas are fractions of the animated view's own size. Example: fromYDelta 1f and
         * toYDelta 0f slide the view up from one full height below its final position.
         */
        public Builder setTranslateAnimation(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta, long duration) {

            translateAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, fromXDelta,
                    Animation.RELATIVE_TO_SELF, toXDelta,
                    Animation.RELATIVE_TO_SELF, fromYDelta,
                    Animation.RELATIVE_TO_SELF, toYDelta);
            translateAnimation.setDuration(duration);

            return this;
        }

        public Builder setCancelable(boolean cancelable) {

            this.cancelable = cancelable;

            return this;
        }

        public Builder setOnCancelListener(Dialog.OnCancelListener onCancelListener) {

            this.onCancelListener = onCancelListener;

            return this;
        }

        public Builder setOnDismissListener(Dialog.OnDismissListener onDismissListener) {

            this.onDismissListener = onDismissListener;

            return this;
        }

        /**
         * The order matters: the Dialog must exist first because the content is inflated against
         * its inner container and added to it. The cancel flag and listeners are then stored, and
         * finally the merged animation that show() will play.
         */
        public Dialog create() {

            final Dialog dialog = new Dialog(context);

            final View content = createDialogContentView(dialog, dialogContentViewId);
            dialog.setContentView(content);

            dialog.setCancelable(cancelable);

            dialog.setOnCancelListener(onCancelListener);
            dialog.setOnDismissListener(onDismissListener);

            createAndSetAnimation(dialog);

            return dialog;
        }

        /**
         * Returns null when the wrapper layout has no dialog_view, and setContentView then ignores
         * it. Otherwise the content is inflated and every element is filled from the builder
         * state.
         */
        private View createDialogContentView(final Dialog dialog, int dialogContentViewId) {

            final ViewGroup dialogView = dialog.getDialogView();
            if (dialogView == null) {
                return null;
            }

            // Passing the container as root with attachToRoot false gives the content layout
            // parameters matching that container, while setContentView does the actual attaching.
            final View content = inflater.inflate(dialogContentViewId, dialogView, false);

            if (headerView != null) {
                setHeaderView(content, headerView);
                setHeaderViewListeners(dialog, headerView, headerViewListeners);
            }

            setTitle(content, title);
            setMessage(content, message);
            setPositiveButton(dialog, content, positiveText, positiveIcon, positiveListener);
            setNegativeButton(dialog, content, negativeText, negativeIcon, negativeListener);
            setCancelButton(dialog, content, cancelText, cancelIcon, cancelListener);
            setButtonOrientation(content);

            // noinspection ConstantConditions
            final FontManager fontManager = FontManager.getInstance();
            // Runs after all texts and buttons are set, so the font override reaches every view in
            // the finished content tree.
            fontManager.overrideFonts(context, content);

            return content;
        }

        /**
         * AnimationSet(true) makes all parts share one interpolator and run together. If nothing
         * was configured the set is empty but still non-null, which show() relies on when it
         * starts it.
         */
        private void createAndSetAnimation(Dialog dialog) {

            AnimationSet animationSet = new AnimationSet(true);

            if (animation != null) {
                animationSet.addAnimation(animation);
            }

            if (alphaAnimation != null) {
                animationSet.addAnimation(alphaAnimation);
            }

            if (scaleAnimation != null) {
                animationSet.addAnimation(scaleAnimation);
            }

            if (translateAnimation != null) {
                animationSet.addAnimation(translateAnimation);
            }

            dialog.setAnimation(animationSet);
        }

        /**
         * Clears the header slot before adding, so the layout's placeholder children are dropped;
         * the method does nothing when the content has no header_wrapper.
         */
        private void setHeaderView(View content, View headerView) {

            final FrameLayout headerViewWrapper = content.findViewById(R.id.header_wrapper);
            if (headerViewWrapper == null) {
                return;
            }

            headerViewWrapper.removeAllViews();

            if (headerView != null) {
                headerViewWrapper.addView(headerView);
            }
        }

        /**
         * Ids not found inside the header view are skipped silently. Only the header view is
         * searched, not the rest of the content.
         */
        private void setHeaderViewListeners(final Dialog dialog, View headerView, final HashMap<Integer, OnClickListener> headerViewListeners) {

            for (final Map.Entry<Integer, OnClickListener> entry : headerViewListeners.entrySet()) {
                final View headerViewChild = headerView.findViewById(entry.getKey());
                if (headerViewChild != null) {
                    headerViewChild.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {

                            // Each click calls the stored listener with the Dialog, so header
                            // handlers can call dismiss() or cancel() themselves.
                            entry.getValue().onClick(dialog, view);
                        }
                    });
                }
            }
        }

        private void setTitle(View content, CharSequence title) {

            setNonEmptyText(content, title, R.id.title);
        }

        private void setMessage(View content, CharSequence message) {

            setNonEmptyText(content, message, R.id.message);
        }

        private void setPositiveButton(Dialog dialog, View content, CharSequence message, Drawable drawable, OnClickListener listener) {

            setNonEmptyButton(dialog, content, message, drawable, listener, R.id.positive);
        }

        private void setNegativeButton(Dialog dialog, View content, CharSequence message, Drawable drawable, OnClickListener listener) {

            setNonEmptyButton(dialog, content, message, drawable, listener, R.id.negative);
        }

        /**
         * A cancel button without a listener still gets a handler that calls Dialog.cancel(). That
         * call is a no-op when the dialog is not cancelable.
         */
        private void setCancelButton(final Dialog dialog, View content, CharSequence message, Drawable drawable, OnClickListener listener) {

            final OnClickListener finalListener = listener == null ? new OnClickListener() {
                @Override
                public void onClick(Dialog dialog, View view) {

                    dialog.cancel();
                }
            } : listener;

            setNonEmptyButton(dialog, content, message, drawable, finalListener, R.id.cancel);
        }

        /**
         * Horizontal and vertical are applied once. AUTOMATIC has to wait for layout because
         * measured widths are zero until the content has been laid out.
         */
        private void setButtonOrientation(final View content) {

            switch (buttonOrientation) {
                case AUTOMATIC:
                    // The listener stays registered and re-checks after every layout change. This
                    // does not loop because setButtonOrientation returns early when the
                    // orientation already matches.
                    content.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                        @Override public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                            boolean isButtonOrientationVertical = isButtonOrientationVertical(content);
                            setButtonOrientation(content, isButtonOrientationVertical);
                        }
                    }); break;
                case HORIZONTAL:
                    setButtonOrientation(content, false); break;
                case VERTICAL:
                    setButtonOrientation(content, true); break;
            }
        }

        /**
         * Null or empty text hides the view with GONE, so it takes no space. In that case the
         * layout's own text is left untouched, just invisible.
         */
        private void setNonEmptyText(View content, CharSequence text, int viewId) {

            final TextView textView = (TextView) content.findViewById(viewId);
            if (textView == null) {
                return;
            }

            final boolean hideView = TextUtils.isEmpty(text);
            if (!hideView) {
                textView.setText(text);
            }

            final int visibility = hideView ? View.GONE : View.VISIBLE;
            textView.setVisibility(visibility);
        }

        /**
         * Shared by all three buttons. The button is hidden only when it has neither text nor
         * icon, so an icon-only button is still shown.
         */
        private void setNonEmptyButton(final Dialog dialog, View content, CharSequence text, Drawable drawable, final OnClickListener listener, int viewId) {

            final Button button = (Button) content.findViewById(viewId);
            if (button == null) {
                return;
            }

            final boolean hideButton = TextUtils.isEmpty(text) && drawable == null;
            if (!hideButton) {
                button.setText(text);
                // Places the icon on the left side of the text at its intrinsic size; a null
                // drawable clears any icon from the layout.
                button.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                // With no listener the button is shown but has no click handler; the cancel button
                // always gets one from setCancelButton.
                if (listener != null) {
                    button.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {

                            listener.onClick(dialog, view);
                        }
                    });
                }
            }

            final int visibility = hideButton ? View.GONE : View.VISIBLE;
            button.setVisibility(visibility);
        }

        // True when the widest visible button is wider than an equal share of the wrapper's inner width.
        private boolean isButtonOrientationVertical(View content) {

            final ViewGroup buttonWrapper = content.findViewById(R.id.button_wrapper);

            // A missing or non-LinearLayout wrapper counts as horizontal, which matches
            // setButtonOrientation's own lookup.
            if (!(buttonWrapper instanceof LinearLayout)) {
                return false;
            }

            // Starts from the wrapper's inner width, and each visible button's horizontal margins
            // are subtracted from it in the loop below.
            double widthForButtons = buttonWrapper.getMeasuredWidth() - buttonWrapper.getPaddingLeft() - buttonWrapper.getPaddingRight();

            // Despite its name, this holds the largest natural width among the visible buttons.
            int widthGreaterThanAvailable = 0;

            int numberOfDisplayedButtons = 0;

            for (int buttonId : getButtonIds()) {
                Button button = buttonWrapper.findViewById(buttonId);
                if (button == null || button.getVisibility() == View.GONE) {
                    continue;
                }
                numberOfDisplayedButtons++;

                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) button.getLayoutParams();
                widthForButtons -= layoutParams.leftMargin + layoutParams.rightMargin;

                final int gravityTemp = button.getGravity();
                // Two zero (UNSPECIFIED) measure specs let the button report its natural width
                // instead of the width the current layout gives it.
                button.measure(0, 0);

                button.setGravity(Gravity.START);
                button.setGravity(Gravity.END);
                button.setGravity(gravityTemp);

                double measuredWidth = button.getMeasuredWidth();

                if (measuredWidth > widthGreaterThanAvailable) {
                    widthGreaterThanAvailable = (int) measuredWidth;
                }
            }

            // Example: wrapper 600 px with 16 px padding on each side leaves 568. Two visible
            // buttons with 8+8 px margins each leave 536, so 268 per button. If the widest button
            // needs 300, the buttons are stacked. With no visible buttons the division gives
            // infinity or NaN, the comparison is false, and the result is horizontal.
            final double widthPerButton = widthForButtons / numberOfDisplayedButtons;
            final boolean orientationIsVertical = widthGreaterThanAvailable > widthPerButton;

            return orientationIsVertical;
        }

        private int[] getButtonIds() {

            return new int[] { R.id.positive, R.id.negative, R.id.cancel };
        }

        /**
         * Only rebuilds the wrapper when the requested orientation differs from the current one.
         */
        private void setButtonOrientation(View content, boolean vertical) {

            final LinearLayout linearLayout = content.findViewById(R.id.button_wrapper);
            if (linearLayout == null) {
                return;
            }

            // The early return keeps the AUTOMATIC layout listener from removing and re-adding
            // views on every pass, since that would trigger yet another layout.
            boolean isReset = vertical != (linearLayout.getOrientation() == LinearLayout.VERTICAL);
            if (!isReset) {
                return;
            }

            final int orientation = vertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL;
            linearLayout.setOrientation(orientation);

            // Buttons are collected before removeAllViews so they can be re-added. Any other
            // children of the wrapper are removed and not restored.
            final List<Button> buttons = Arrays.asList(
                    (Button) linearLayout.findViewById(R.id.cancel),
                    (Button) linearLayout.findViewById(R.id.negative),
                    (Button) linearLayout.findViewById(R.id.positive));

            final List<Button> buttonsSorted;
            // Horizontal order is cancel, negative, positive. Vertical reverses the list, so the
            // positive button ends up on top.
            if (vertical) {
                Collections.reverse(buttons);
                buttonsSorted = buttons;
            } else {
                buttonsSorted = buttons;
            }

            linearLayout.removeAllViews();
            for (Button button : buttonsSorted) {
                if (button == null) {
                    continue;
                }
                linearLayout.addView(button);
            }
        }
    }

    /**
     * Target of the show animation and of taps that cancel the dialog.
     */
    private final ViewGroup background;

    /**
     * Hidden in the constructor and made visible when the show animation starts.
     */
    private final ImageView dialogBackground;

    private final AppCompatDialog dialogWrapper;

    /**
     * Container that receives the builder's content; it stays hidden until the show animation
     * starts.
     */
    private ViewGroup dialogView;

    private boolean cancelable = true;

    private OnCancelListener onCancelListener;

    private OnDismissListener onDismissListener;

    /**
     * Set by the builder to a combined AnimationSet and started on the background view in show().
     */
    private Animation animation;

    /**
     * Creates the underlying AppCompatDialog with a fixed wrapper theme and inflates the wrapper
     * layout. Each of the three wrapper views is optional, and a missing one just skips its setup.
     */
    protected Dialog(Context context) {

        super();

        final int themeId = R.style.DefaultDialogWrapperTheme;

        dialogWrapper = new AppCompatDialog(context, themeId);
        // Every cancel of the wrapper, from cancel() or the back key, fires the OnCancelListener
        // of this class once.
        dialogWrapper.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (onCancelListener != null) {
                    onCancelListener.onCancel(Dialog.this);
                }
            }
        });
        dialogWrapper.setContentView(R.layout.dialog_wrapper);

        // Tapping the background goes through cancel(), so it obeys the cancelable flag and
        // reaches the OnCancelListener.
        background = dialogWrapper.findViewById(R.id.background);
        if (background != null) {
            background.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    cancel();
                }
            });
        }

        dialogBackground = dialogWrapper.findViewById(R.id.dialog_background);
        if (dialogBackground != null) {
            dialogBackground.setVisibility(View.GONE);
        }

        // Hidden until show(), so no content appears before the animation begins.
        dialogView = dialogWrapper.findViewById(R.id.dialog_view);
        if (dialogView != null) {
            dialogView.setVisibility(View.GONE);
        }
    }

    private ViewGroup getDialogView() {

        return dialogView;
    }

    /**
     * Appends the view and does not remove earlier children, so each call adds another child to
     * the container.
     */
    protected void setContentView(View contentView) {

        if (dialogView == null ||
                contentView == null) {
            return;
        }

        dialogView.addView(contentView);
    }

    /**
     * Also pushed to the wrapper, so back-key cancelling follows the same flag as cancel(). The
     * boxed argument must not be null because it is unboxed here.
     */
    protected void setCancelable(Boolean cancelable) {

        this.cancelable = cancelable;

        dialogWrapper.setCancelable(cancelable);
    }

    protected void setOnCancelListener(OnCancelListener onCancelListener) {

        this.onCancelListener = onCancelListener;
    }

    protected void setOnDismissListener(OnDismissListener onDismissListener) {

        this.onDismissListener = onDismissListener;
    }

    protected void setAnimation(Animation animation) {

        this.animation = animation;
    }

    /**
     * Each call installs a new show listener on the wrapper before showing it. The animation is
     * played only once the window is actually shown.
     */
    @SuppressWarnings("unused")
    public void show() {

        dialogWrapper.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {

                // Without a background view nothing is animated, and the hidden dialog views are
                // never made visible.
                if (background != null) {
                    // Makes the content visible as soon as the animation starts, so it appears
                    // together with the animation's first frame instead of before it.
                    animation.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {

                            if (dialogBackground != null) {
                                dialogBackground.setVisibility(View.VISIBLE);
                            }

                            if (dialogView != null) {
                                dialogView.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                            if (dialogBackground != null) {
                                dialogBackground.setVisibility(View.VISIBLE);
                            }

                            if (dialogView != null) {
                                dialogView.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    background.startAnimation(animation);
                }
            }
        });

        dialogWrapper.show();
    }

    /**
     * Does nothing when not cancelable; otherwise the wrapper's cancel fires the OnCancelListener
     * registered in the constructor.
     */
    @SuppressWarnings("unused")
    public void cancel() {

        if (!cancelable) {
            return;
        }

        dialogWrapper.cancel();
    }

    /**
     * The OnDismissListener is called only from this method and runs before the wrapper closes;
     * cancelling does not call it.
     */
    @SuppressWarnings("unused")
    public void dismiss() {

        if (onDismissListener != null) {
            onDismissListener.onDismiss(this);
        }

        dialogWrapper.dismiss();
    }
}
