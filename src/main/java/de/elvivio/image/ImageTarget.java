/*
 * Receives a task's bitmap and holds keyed tags that mark the owning task.
 */
package de.elvivio.image;

import android.graphics.Bitmap;

public interface ImageTarget {

    void handleImageBitmap(Bitmap bitmap);

    void setTag(int key, Object value);

    Object getTag(int key);

}
