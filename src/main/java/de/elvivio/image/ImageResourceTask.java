/*
 * Loads an image from a raw resource id; because the cache key is null, the memory cache is never
 * read or written for these tasks.
 */
package de.elvivio.image;

import android.content.res.Resources;

import de.elvivio.app.BaseApplication;

import java.io.InputStream;

public class ImageResourceTask extends ImageTask {

    private final Resources resources;

    private final int resId;

    public ImageResourceTask(ImageTarget target, Resources resources, int resId) {
        super(target);
        this.resId = resId;
        this.resources = resources;
    }

    /**
     * Takes its Resources from the BaseApplication instance, so that instance must exist before
     * this constructor runs.
     */
    public ImageResourceTask(ImageTarget target, int resId) {
        this(target, BaseApplication.getInstance().getResources(), resId);
    }

    @Override
    protected InputStream getInputStream() {
        return resources.openRawResource(resId);
    }

    @Override
    protected String getCacheKey() {
        return null;
    }
}
