/*
 * Shows a delivered bitmap in a wrapped ImageView, while ViewImageTarget stores tags on the view
 * itself.
 */
package de.elvivio.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class ImageViewImageTarget extends ViewImageTarget<ImageView>{

    public ImageViewImageTarget(ImageView imageView) {
        super(imageView);
    }

    @Override
    public void handleImageBitmap(Bitmap bitmap) {
        view.setImageBitmap(bitmap);
    }

}
