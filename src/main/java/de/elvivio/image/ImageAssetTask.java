/*
 * Loads an image from an app asset, opened by path through the context's AssetManager, and keys
 * the memory cache by this class name plus the path.
 */
package de.elvivio.image;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class ImageAssetTask extends ImageTask {

    private final String assetPath;

    private final Context context;

    public ImageAssetTask(ImageTarget target, Context context, String assetPath) {
        super(target);
        this.assetPath = assetPath;
        this.context = context;
    }

    @Override
    protected InputStream getInputStream() {
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(assetPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return inputStream;
    }

    @Override
    protected String getCacheKey() {
        return getClass().getName() + "/" + assetPath;
    }
}
