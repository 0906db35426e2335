/*
 * Static helpers for reading an image file's size, picking a decode sample size and encoding a
 * Bitmap to JPEG bytes.
 */
package com.alsatec.privatesystem.media.Photo.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class ImageUtils {

    /**
     * The size of the image file as "width x height", or null when it cannot be decoded.
     */
    public static String getImageAttribute(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes only the header, so no pixels are loaded and decodeFile returns null; just the
        // outWidth and outHeight fields are filled.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A missing or unreadable file leaves the sizes at -1, which this check turns into null.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        return options.outWidth + "x" + options.outHeight;
    }

    /**
     * The largest power of two that keeps both sides at or above the requested size.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // The result stays 1 when either requested side is 0 or less, or the image is already
        // small.
        int inSampleSize = 1;
        int halfHeight = options.outHeight / 2;
        int halfWidth = options.outWidth / 2;
        // Example: 4000x3000 asked for 1000x750 gives halves 2000x1500; 1 and 2 pass, 4 fails
        // since 1500/4 is 375, so 4 is returned and the decode is 1000x750.
        while (reqWidth > 0 && reqHeight > 0
                && halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    public static byte[] bitmapToBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG at quality 90 drops any alpha channel; the bitmap itself is neither changed nor
        // recycled.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
