/*
 * An AppCompatImageView that passes image loading, bitmap handling, cache policies and corner
 * radii to an ExtendedImageViewDelegate. It also adds a checked state that drawables can style
 * through state_checked. The delegate hears about size changes after the superclass has handled
 * them. It draws before the image, so anything it sets on the canvas applies to the image. All
 * other overrides forward their arguments unchanged.
 */
package de.elvivio.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.Checkable;

import androidx.appcompat.widget.AppCompatImageView;

import de.elvivio.image.ImageTarget;
import de.elvivio.image.ImageTask;

import java.io.InputStream;

public class AsyncImageView extends AppCompatImageView implements ExtendedImageView, ImageTarget, Checkable {

    public AsyncImageView(Context context) {
        super(context);
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The delegate is created with this view as its target, and every forwarding method below uses
     * it.
     */
    private ExtendedImageViewDelegate<AsyncImageView> delegate = new ExtendedImageViewDelegate<>(this);

    @Override
    public void setCornerRadius(float topLeft, float topRight, float bottomLeft, float bottomRight){
        delegate.setCornerRadius(topLeft, topRight, bottomLeft, bottomRight);
    }

    @Override
    public void setCornerRadius(float cornerRadius){
        delegate.setCornerRadius(cornerRadius);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        delegate.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Order matters: the delegate gets the canvas before the image is drawn.
        delegate.onDraw(canvas);
        super.onDraw(canvas);
    }

    @Override
    public void setBitmapHandler(BitmapHandler bitmapHandler) {
        delegate.setBitmapHandler(bitmapHandler);
    }

    @Override
    public void setImageFile(String path){
        delegate.setImageFile(path);
    }

    @Override
    public void setImageAsset(String path){
        delegate.setImageAsset(path);
    }

    @Override
    public void setImageUrl(String url){
        delegate.setImageUrl(url);
    }

    @Override
    public void setImageResourceBitmap(int drawableResId) {
        delegate.setImageResourceBitmap(drawableResId);
    }

    @Override
    public void setImageStream(InputStream stream) {
        delegate.setImageStream(stream);
    }

    @Override
    public void setCacheWritePolicy(ImageTask.CacheWritePolicy policy){
        delegate.setCacheWritePolicy(policy);
    }

    @Override
    public void setCacheReadPolicy(ImageTask.CacheReadPolicy policy){
        delegate.setCacheReadPolicy(policy);
    }

    @Override
    public void handleImageBitmap(Bitmap bitmap) {
        // Bitmaps delivered to this view as an ImageTarget go to the delegate unchanged.
        delegate.handleImageBitmap(bitmap);
    }

    /**
     * This extra drawable state is merged in while the view is checked, so selectors keyed on
     * state_checked match.
     */
    private static final int[] checkedStateSet = { android.R.attr.state_checked };
    private boolean checked;

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // This reserves checkedStateSet.length extra slots. With extraSpace 0, the array has one
        // free slot, which mergeDrawableStates fills with state_checked when the view is checked.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + checkedStateSet.length);
        if (isChecked()) {
            mergeDrawableStates(drawableState, checkedStateSet);
        }
        return drawableState;
    }

    @Override
    public void setChecked(boolean b) {
        checked = b;
        // This rebuilds the drawable state through onCreateDrawableState, so the new state shows
        // at once.
        refreshDrawableState();
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }
}
