/*
 * Stores and loads the cover image for the photo section (type 0) or the video section (any other
 * type) in the "media_prefs" preferences as a pair: an int data type and a string data value.
 * setCover writes the pair and shows a toast, and getCover reads it back into a Bitmap. Data type
 * 4 is a local file path decoded at reduced size, and 3 is a drawable resource name. Type 5 can be
 * stored, but getCover returns null for it because its switch has no case for 5.
 */
package com.alsatec.privatesystem.media.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alsatec.privatesystem.R;
import com.alsatec.privatesystem.media.Photo.utils.ImageUtils;

public class MediaCoverUtils {

    public static Bitmap getCover(Context context, int type) {

        int dataType = -1;
        String data = null;
        Bitmap cover = null;

        final SharedPreferences sharedPreferences = context.getSharedPreferences("media_prefs", Context.MODE_PRIVATE);

        // Any type other than 0 selects the video keys, matching the key choice in setCover.
        final String key = type == 0 ? "photo_data" : "video_data";

        final String dataTypeKey = type == 0 ? "photo_data_type" : "video_data_type";
        dataType = sharedPreferences.getInt(dataTypeKey, -1);
        data = sharedPreferences.getString(key, null);

        // Returns null when nothing has been saved yet or the saved data is empty.
        if (dataType == -1 || TextUtils.isEmpty(data)) {
            return cover;
        }

        switch (dataType) {
            case 4:
                if (!TextUtils.isEmpty(data)) {// from local
                    cover = loadScaledBitmap(context, data);
                }
                break;
            case 3:
                // For type 3 the stored string is a drawable name, looked up in this app's own
                // package.
                int resId = context.getResources().getIdentifier(
                        String.valueOf(data), "drawable",
                        context.getPackageName());
                cover = BitmapFactory.decodeResource(context.getResources(), resId);

                break;
        }

        return cover;
    }

    /**
     * Decodes the file at a sample size chosen for the cover item dimension, and returns null if
     * decoding fails or memory runs out.
     */
    private static Bitmap loadScaledBitmap(Context context, String path) {
        Bitmap cropped = null;
        try {
            final int THUMBNAIL_SIZE = context.getResources().getDimensionPixelSize(R.dimen.media_cover_item_size);
            BitmapFactory.Options op = new BitmapFactory.Options();
            // The first pass only fills op with the image's width and height, so inSampleSize can
            // be computed before any pixels are allocated.
            op.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, op);
            op.inJustDecodeBounds = false;
            op.inSampleSize = ImageUtils.calculateInSampleSize(op,
                    THUMBNAIL_SIZE, THUMBNAIL_SIZE);
            cropped = BitmapFactory.decodeFile(path, op);
        } catch (OutOfMemoryError e) {
            Log.e("MediaCoverUtils", "cropBitmapFromPath: Exception:", e);
        } catch (Exception e) {
            Log.e("MediaCoverUtils", "cropBitmapFromPath: Exception:", e);
        }

        return cropped;
    }

    /**
     * Only data types 3, 4 and 5 are stored, and any other value returns false with a failure
     * toast. Data is saved through String.valueOf, so a null becomes the text "null".
     */
    public static boolean setCover(Context context, int type, int dataType, Object data) {
        boolean result = false;
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("media_prefs", Context.MODE_PRIVATE);
            final String dataType_key = type == 0 ? "photo_data_type" : "video_data_type";
            final String data_key = type == 0 ? "photo_data" : "video_data";
            switch (dataType) {
                case 3:
                    // The type and the data are committed separately: the type is written even if
                    // the data commit fails, and result reflects only the data write.
                    sharedPreferences.edit().putInt(dataType_key, 3).commit();
                    result = sharedPreferences.edit().putString(data_key, String.valueOf(data)).commit();
                    break;
                case 4:
                    sharedPreferences.edit().putInt(dataType_key, 4).commit();
                    result = sharedPreferences.edit().putString(data_key, String.valueOf(data)).commit();
                    break;
                case 5:
                    sharedPreferences.edit().putInt(dataType_key, 5).commit();
                    result = sharedPreferences.edit().putString(data_key, String.valueOf(data)).commit();
                    break;
                default:
                    result = false;
                    break;
            }
            // The toast is shown from inside this method, so it must run on a thread that can show
            // a Toast, such as the main thread.
            Toast.makeText(context, result ? R.string.toast_msg_set_cover_complete : R.string.toast_msg_set_cover_failed, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, R.string.toast_msg_set_cover_failed, Toast.LENGTH_SHORT).show();
        }
        return result;
    }
}
