/*
 * Decodes a stream supplied by the caller, which doInBackground closes after decoding; the null
 * cache key keeps results out of the memory cache.
 */
package de.elvivio.image;

import java.io.InputStream;

public class ImageStreamTask extends ImageTask {

    private final InputStream inputStream;

    public ImageStreamTask(ImageTarget target, InputStream inputStream) {
        super(target);
        this.inputStream = inputStream;
    }

    @Override
    protected InputStream getInputStream() {
        return inputStream;
    }

    @Override
    protected String getCacheKey() {
        return null;
    }
}
