/*
 * A PhotoView that passes image loading, bitmap handling, cache policies and corner radii to an
 * ExtendedImageViewDelegate. It therefore accepts the same image calls as AsyncImageView while
 * keeping PhotoView's own handling. Each override forwards its arguments unchanged.
 */
package de.elvivio.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.chrisbanes.photoview.PhotoView;

import de.elvivio.image.ImageTarget;
import de.elvivio.image.ImageTask;

import java.io.InputStream;

public class AsyncPhotoView extends PhotoView implements ExtendedImageView, ImageTarget {

    public AsyncPhotoView(Context context) {
        super(context);
    }

    public AsyncPhotoView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public AsyncPhotoView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }

    /**
     * The delegate is created with this view as its target, and every override below uses it.
     */
    private ExtendedImageViewDelegate<AsyncPhotoView> delegate = new ExtendedImageViewDelegate<AsyncPhotoView>(this);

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
        // The delegate is told about the new size only after PhotoView has processed it.
        delegate.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The delegate gets the canvas before PhotoView draws, so anything it sets on it applies
        // to the image.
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
        // Loaded bitmaps reach the delegate unchanged.
        delegate.handleImageBitmap(bitmap);
    }
}
