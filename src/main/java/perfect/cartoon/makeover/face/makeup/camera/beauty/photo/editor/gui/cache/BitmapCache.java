package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Bitmap LRU cache
 */
public class BitmapCache extends LruCache<String, Bitmap> {


    /**
     * @param maxSize for caches that do not override {@link #sizeOf}, this is
     *                the maximum number of entries in the cache. For all other caches,
     *                 the maximum size in units of the number of bytes in the cache.
     */
    public BitmapCache(int maxSize) {
        super(maxSize);
    }

    /**
     * Measures entries in bytes, so maxSize is a byte budget. For example, a 100x100 ARGB_8888
     * bitmap costs 40,000 bytes.
     */
    @Override
    protected int sizeOf(String key, Bitmap value) {
        int sizeInBytes = value.getByteCount();
        return sizeInBytes;
    }
}
