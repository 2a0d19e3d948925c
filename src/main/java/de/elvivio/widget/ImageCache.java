package de.elvivio.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Process-wide disk cache for bitmaps, stored under hashed keys.
 */
@Deprecated
public class ImageCache {
    private static final String TAG = ImageCache.class.getName();

    // Default disk cache size in bytes
    public static final long DEFAULT_DISK_CACHE_SIZE = 1024 * 1024 * 20;

    private static final String DISK_IMAGE_CACHE_DIR = "ImageCache";
    /**
     * Every entry uses this single value slot.
     */
    private static final int DISK_CACHE_INDEX = 0;

    // Compression settings when writing images to disk cache
    private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
    private int compressQuality = 90;

    // Lru disk cache
    private DiskLruCache diskCache = null;
    private final Object mDiskCacheLock = new Object();
    /**
     * Readers block on mDiskCacheLock until initDiskCache has run once.
     */
    private boolean mDiskCacheStarting = true;

    // for singleton
    private static ImageCache _singleton;

    private Boolean mIsEnabled = true;

    private Context context;

    /**
     * install one instance for all shared ImageCache instances
     * @param diskCacheSize (use DEFAULT_DISK_CACHE_SIZE as base value)
     */
    public static synchronized ImageCache install(Context context, long diskCacheSize) {
        // Only the first call creates the cache. Later calls return it and ignore their context
        // and diskCacheSize.
        if (_singleton == null)
            _singleton = new ImageCache(context, diskCacheSize);
        return _singleton;
    }

    /**
     * get an instance for the shared ImageCache with DEFAULT_DISK_CACHE_SIZE
     */
    public static synchronized ImageCache getInstance(Context context) {
        // Returns the installed cache if one exists, whatever size it was installed with.
        return install(context, DEFAULT_DISK_CACHE_SIZE);
    }

    /**
     * Creating a new ImageCache object using the specified parameters.
     */
    private ImageCache(Context context, long diskCacheSize) {
        this.context = context;
        init(diskCacheSize);
    }

    /**
     * Sets the target compression format and quality for images written to the
     * disk cache.
     */
    public void setCompression(Bitmap.CompressFormat compressFormat, int quality) {
        this.compressFormat = compressFormat;
        this.compressQuality = quality;
    }

    /**
     * switch operations on or off
     */
    public void setEnabled(boolean on) {
        synchronized (this) {
            mIsEnabled = on;
        }

    }

    /**
     * Adds a bitmap to the disk cache.
     *
     * @param data
     *            Unique identifier for the bitmap to store
     * @param bitmap
     *            The bitmap to store
     */
    public void addBitmapToDiskCache(final String data, Bitmap bitmap) {
        synchronized (this) {
            if (!mIsEnabled)
                return;
        }
        // Null keys or bitmaps are skipped silently.
        if (data == null || bitmap == null)
            return;

        synchronized (mDiskCacheLock) {
            if (diskCache != null) {
                final String key = hashKeyForDisk(data);
                OutputStream out = null;
                try {
                    DiskLruCache.Snapshot snapshot = diskCache.get(key);
                    // An existing entry is never overwritten. Its stream is only opened and
                    // closed.
                    if (snapshot == null) {
                        final DiskLruCache.Editor editor = diskCache.edit(key);
                        if (editor != null) {
                            boolean committed = false;
                            try {
                                out = editor.newOutputStream(DISK_CACHE_INDEX);
                                bitmap.compress(compressFormat, compressQuality, out);
                                editor.commit();
                                committed = true;
                                out.close();
                            }
                            finally {
                                if (!committed) {
                                    editor.abort();
                                }
                            }
                        }
                    }
                    else {
                        snapshot.getInputStream(DISK_CACHE_INDEX).close();
                    }
                }
                catch (final IOException e) {
                    Log.e(TAG, "addBitmapToCache - " + e);
                }
                catch (Exception e) {
                    Log.e(TAG, "addBitmapToCache - " + e);
                }
                finally {
                    try {
                        if (out != null) {
                            out.close();
                        }
                    }
                    catch (IOException e) {
                        Log.e(TAG, "addBitmapToCache - " + e);
                    }
                }
            }
        }
    }

    /**
     * Get from disk cache.
     *
     * @param data
     *            Unique identifier for which item to get
     * @return The bitmap if found in cache, null otherwise
     */
    public synchronized Bitmap getBitMapFromDiskCache(final String data) {
        synchronized (this) {
        if (!mIsEnabled)
            return null;
        }
        final String key = hashKeyForDisk(data);
        Bitmap bitmap = null;

        // Wait while disk cache is started from background thread
        synchronized (mDiskCacheLock) {
            // Loops to survive spurious wakeups and interrupts. It returns once initDiskCache has
            // cleared the flag.
            while (mDiskCacheStarting) {
                try {
                    mDiskCacheLock.wait();
                }
                catch (InterruptedException e) {
                }
            }
            // A null diskCache means the cache could not be opened, so every lookup returns null.
            if (diskCache != null) {
                InputStream inputStream = null;
                try {
                    final DiskLruCache.Snapshot snapshot = diskCache.get(key);
                    if (snapshot != null) {
                        inputStream = snapshot.getInputStream(DISK_CACHE_INDEX);
                        if (inputStream != null) {
                            // Decodes straight from the file descriptor, which assumes the entry
                            // stream is a FileInputStream.
                            final FileDescriptor fd = ((FileInputStream) inputStream).getFD();
                            final BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inInputShareable = true;
                            options.inPurgeable = true;
                            // RGB_565 uses 2 bytes per pixel and has no alpha. A 100x100 image
                            // takes 20,000 bytes instead of 40,000.
                            options.inPreferredConfig = Bitmap.Config.RGB_565;
                            bitmap = BitmapFactory.decodeFileDescriptor(fd, null, options);
                        }
                    }
                }
                catch (IOException e) {
                    Log.e(TAG, "getBitmapFromDiskCache - " + e);
                }
                finally {
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    }
                    catch (IOException e) {
                    }
                }
            }
            return bitmap;
        }
    }

    /**
     * init cache
     */
    private void init(long diskCacheSize) {
        // Disk cache initialization
        initDiskCache(diskCacheSize);
    }

    /**
     * Initializes the disk cache.  Note that this includes disk access. It is called when
     * the ImageCache is created and does nothing while the disk cache is already open.
     */
    public void initDiskCache(long diskCacheSize) {
        // Set up disk cache
        synchronized (mDiskCacheLock) {
            if (diskCache == null || diskCache.isClosed()) {
                File diskCacheDir = getDiskCacheDir(context, DISK_IMAGE_CACHE_DIR);
                if (diskCacheDir != null) {
                    if (!diskCacheDir.exists()) {
                        diskCacheDir.mkdirs();
                    }
                    // Opens only if free space strictly exceeds the requested size. Otherwise the
                    // cache stays null and is effectively disabled.
                    if (getUsableSpace(diskCacheDir) > diskCacheSize) {
                        try {
                            diskCache = DiskLruCache.open(diskCacheDir, 1, 1, diskCacheSize);
                        }
                        catch (IOException e) {
                            Log.e(TAG, "initDiskCache - " + e);
                        }
                    }
                }
            }
            // Cleared even when opening failed, so that waiting readers never hang.
            mDiskCacheStarting = false;
            mDiskCacheLock.notifyAll();
        }
    }

    /**
     * A hashing method that changes a string (like a URL) into a hash suitable for using as a
     * disk filename.
     *
     * @param key The key used to store the file
     */
    public static String hashKeyForDisk(String key) {
        // MD5 gives 16 bytes, which become 32 hex characters. The fallback is the decimal
        // hashCode, which may carry a minus sign. getBytes uses the platform default charset.
        String cacheKey;
        try {
            final MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(key.getBytes());
            cacheKey = bytesToHexString(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            cacheKey = String.valueOf(key.hashCode());
        }
        return cacheKey;
    }

    private static String bytesToHexString(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Masking makes the byte unsigned. The byte -1 becomes "ff", and 0x0A becomes "a",
            // which is then padded to "0a".
            String hex = java.lang.Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() == 1) {
                builder.append('0');
            }
            builder.append(hex);
        }
        return builder.toString();
    }

    /**
     * Get the cache directory inside the app's internal cache dir.
     *
     * @param context The context to use
     * @param uniqueName A unique directory name to append to the cache dir
     * @return The cache dir
     */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        // A null context gives no directory, which leaves the disk cache unopened.
        if (context == null)
            return null;

        // Lives in the app's internal cache dir, which the system may clear.
        final String cachePath = context.getCacheDir().getPath();
        return new File(cachePath + File.separator + uniqueName);
    }

    /**
     * get unused bytes available on this volume
     */
    public static long getUsableSpace(File path) {
        return path.getUsableSpace();
    }
}
