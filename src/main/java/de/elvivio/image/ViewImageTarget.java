/*
 * Stores tags on the wrapped view through View's keyed tags, so every wrapper around one view
 * shares the owning-task tag and a newer task on that view supersedes older ones.
 */
package de.elvivio.image;

import android.view.View;

public abstract class ViewImageTarget<V extends View> implements ImageTarget{

    protected final V view;

    public ViewImageTarget(V view) {
        this.view = view;
    }

    @Override
    public void setTag(int key, Object value) {
        // View requires the key to be a resource id, which holds for R.id.imageview_async_tag.
        view.setTag(key, value);
    }

    @Override
    public Object getTag(int key) {
        return view.getTag(key);
    }
}
