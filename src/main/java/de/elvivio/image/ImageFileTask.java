/*
 * Loads an image from a file path on disk and keys the memory cache by this class name plus the
 * path, so it never collides with an asset of the same path.
 */
package de.elvivio.image;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class ImageFileTask extends ImageTask {

    private final String fileName;

    public ImageFileTask(ImageTarget target, String fileName) {
        super(target);
        this.fileName = fileName;
    }

    @Override
    protected InputStream getInputStream() {
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(fileName);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return inputStream;
    }

    @Override
    protected String getCacheKey() {
        return getClass().getName() + "/" + fileName;
    }
}
