/*
 * Keeps tags in its own SparseArray for targets that have no view; getTag returns null for keys
 * never set.
 */
package de.elvivio.image;

import android.util.SparseArray;

public abstract class SimpleImageTarget implements ImageTarget {

    private SparseArray<Object> tags = new SparseArray<Object>();

    @Override
    public void setTag(int key, Object value) {
        tags.put(key, value);
    }

    @Override
    public Object getTag(int key) {
        return tags.get(key);
    }
}
