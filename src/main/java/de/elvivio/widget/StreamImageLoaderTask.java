/*
 * Decodes a bitmap in the background from a wrapped stream. It first tries the shared memory cache
 * under the wrapper's id, unless the callback asks to skip the cache. Only the first stream passed
 * in is used.
 */
package de.elvivio.widget;

import android.graphics.Bitmap;

/**
 * Version of BaseImageLoaderTask that decodes an image from a stream, cached under the stream's id.
 */
@Deprecated
public class StreamImageLoaderTask extends BaseImageLoaderTask<StreamWrapper, Long, Bitmap> {

    public StreamImageLoaderTask(OnImageLoadedCallback callback) {
        super(callback);
    }

    @Override
    protected Bitmap doInBackground(StreamWrapper... streams) {
        StreamWrapper wrapper = streams[0];
        Bitmap bitmap = null;
        if (!getCallback().getIgnoreCache()) {
            bitmap = BitmapMemoryCache.getInstance().get(wrapper.id);
        }
        // A task cancelled before this point skips decoding, and any exception while decoding
        // yields null.
        if (bitmap == null && !isCancelled()) {
            try {
                bitmap = fromInputStream(wrapper.stream, wrapper.id);
            } catch (Exception e) {
                bitmap = null;
            }
        }
        return bitmap;
    }
}
