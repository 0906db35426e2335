/*
 * Builds PrivacyPhoto and PrivacyVideo records for media picked by URI. Title, MIME type and
 * duration are read from MediaStore, with a fallback to the file itself when its path is not
 * indexed. Each record gets a fresh private destination: a random folder from buildPrivatePath,
 * resolved through StorageUtils for the source's storage type. The class also formats durations,
 * makes video thumbnails, builds share choosers that leave out this app, notifies the media
 * scanner, empties the cache directory and keeps a one-shot flag in the "media_prefs" preferences
 * also used by MediaCoverUtils.
 */
package com.alsatec.privatesystem.media.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.alsatec.privatesystem.R;
import com.alsatec.privatesystem.media.Photo.bean.PrivacyPhoto;
import com.alsatec.privatesystem.media.Photo.utils.ImageUtils;
import com.alsatec.privatesystem.media.Photo.utils.UriUtils;
import com.alsatec.privatesystem.media.video.bean.PrivacyVideo;
import com.alsatec.tools.storage.StorageUtils;
import com.alsatec.tools_privacyspacy.utils.CryptoUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MediaFileUtils {

    /**
     * Read once, when the class loads; cameraDirPath is built from it.
     */
    public static final String sdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static final String cameraDirPath = sdCardPath + "/DCIM/Camera";

    /**
     * create PrivacyPhoto form Uri include basic data and a thumbnail of the source
     */
    public static PrivacyPhoto buildPhotoFromUri(Context context, Uri sourceFileUri) {
        // If the query returns no cursor or any step throws, the caller still gets a PrivacyPhoto,
        // but its fields are not set.
        PrivacyPhoto privacyPhoto = new PrivacyPhoto();
        Cursor cursor = null;
        try {
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            String[] projection = {
                    MediaStore.Images.ImageColumns.TITLE,
                    MediaStore.Images.ImageColumns.MIME_TYPE
            };
            // The resolved file path is matched exactly against MediaStore's DATA column to find
            // the indexed row.
            String path = UriUtils.getPath(context, sourceFileUri);
            String where = MediaStore.Images.Media.DATA + "=?";
            String[] selectionArgs = {path};
            cursor = context.getContentResolver().query(uri, projection, where, selectionArgs, null);
            if (cursor != null) {
                // Each call makes a new random folder under .PrivateSystem/.photo, so a retry for
                // the same source yields a different destination.
                String destinationDirName = buildPrivatePath(100);
                String title = "";
                String mimeType = "";
                if (cursor.moveToFirst()) {
                    title = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.TITLE));
                    mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.MIME_TYPE));
                } else {
                    // If the path is not in MediaStore, the title falls back to the file name and
                    // the MIME type is taken from its extension.
                    File srcFile = new File(path);
                    title = srcFile.getName();
                    mimeType = getMimeType(srcFile);
                }
                int fileType = getFileType(context, path);
                String outputFilePath = StorageUtils.resolveStoragePath(context, destinationDirName, fileType);
                privacyPhoto.setSourcePath(path);
                privacyPhoto.setPrivatePath(outputFilePath);
                privacyPhoto.setTitle(title);
                privacyPhoto.setMimeType(mimeType);
                privacyPhoto.setAddedTime(String.valueOf(System.currentTimeMillis()));
                privacyPhoto.setImageAttribute(ImageUtils.getImageAttribute(path));
                privacyPhoto.setFileType(MediaFileUtils.getFileType(context, path));
                // Two-pass decode: the first pass reads only the bounds, and the second decodes at
                // a sample size aimed at 256x256, so large photos never load at full size.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                options.inSampleSize = ImageUtils.calculateInSampleSize(options, 256, 256);
                options.inJustDecodeBounds = false;
                Bitmap thumbnail = BitmapFactory.decodeFile(path, options);
                // If decoding fails, the thumbnail stays unset instead of holding empty bytes.
                if (thumbnail != null) {
                    privacyPhoto.setThumbnail(ImageUtils.bitmapToBytes(thumbnail));
                }
                Log.d("xxx", "buildPhotoFromUri: " + privacyPhoto);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return privacyPhoto;
    }

    /**
     * Returns an empty PrivacyVideo when the query yields no cursor; exceptions from the query or
     * the file reads are not caught here.
     */
    public static PrivacyVideo buildVideoFromUri(Context context, Uri sourceFileUri) {
        PrivacyVideo privacyvideo = new PrivacyVideo();
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {
                MediaStore.Video.VideoColumns._ID,
                MediaStore.Video.VideoColumns.TITLE,
                MediaStore.Video.VideoColumns.DISPLAY_NAME,
                MediaStore.Video.VideoColumns.MIME_TYPE,
                MediaStore.Video.VideoColumns.SIZE,
                MediaStore.Video.VideoColumns.DURATION
        };

        String path = UriUtils.getPath(context, sourceFileUri);
        String where = MediaStore.Video.VideoColumns.DATA + "=?";
        String[] selectionArgs = {path};
        Cursor cursor = context.getContentResolver().query(uri, projection, where, selectionArgs, null);
        if (cursor != null) {
            String title = "";
            String displayName = "";
            String mimeType = "";
            long duration = 0;
            File srcFile = new File(path);
            if (cursor.moveToFirst()) {
                title = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.TITLE));
                displayName =  cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));;
                mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.MIME_TYPE));
                duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION));
            } else {
                title = srcFile.getName();
                displayName = srcFile.getName();
                mimeType = getMimeType(srcFile);
                duration = 0;
                // not in the media database: read the duration from the file itself
                MediaPlayer mp = new MediaPlayer();
                try {
                    mp.setDataSource(path);
                    mp.prepare();
                    mp.stop();
                    duration = mp.getDuration();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    mp.release();
                }
            }
            // File.length() gives 0 for a file that does not exist.
            long size = srcFile.length();
            String outputFilePath = buildPrivatePath(101);
            int fileType = getFileType(context, path);
            // The destination is a random folder under .PrivateSystem/.video, resolved for the
            // source's storage type and stored with setPath.
            String thumbFileName = StorageUtils.resolveStoragePath(context, outputFilePath, fileType);
            privacyvideo.setDuration(duration);
            privacyvideo.setSourcePath(path);
            privacyvideo.setPath(thumbFileName);
            privacyvideo.setTitle(title);
            privacyvideo.setSize(size);
            privacyvideo.setDisplayName(displayName);
            privacyvideo.setMimeType(mimeType);
            privacyvideo.setAddedTime(String.valueOf(System.currentTimeMillis()));
            privacyvideo.setFileType(MediaFileUtils.getFileType(context, path));
            cursor.close();
        }
        return privacyvideo;
    }

    /**
     * Returns an empty string when the name has no dot or ends with one. Otherwise it looks up the
     * text after the last dot, e.g. "a.b.jpg" gives "jpg", which maps to "image/jpeg". An
     * extension MimeTypeMap does not know yields null.
     */
    private static String getMimeType(File file) {
        MimeTypeMap map = MimeTypeMap.getSingleton();
        String fileName = file.getName();
        String extension = "";
         if(!fileName.contains(".") || fileName.charAt(fileName.length()-1)=='.'){
             return extension;
         }

        int dotIndex = fileName.lastIndexOf(".");
        extension = fileName.substring(dotIndex + 1, fileName.length());
        return map.getMimeTypeFromExtension(extension);
    }

    /**
     * 100 gives ".PrivateSystem/.photo/<16 random chars>", 101 gives ".PrivateSystem/.video/<16
     * random chars>", and any other value gives the folder straight under ".PrivateSystem". The
     * path is relative, and every call makes a new random folder.
     */
    public static String buildPrivatePath(int dirType) {
        String outputPath = ".PrivateSystem";
        switch (dirType) {
            case 100:
                outputPath = ".PrivateSystem" + File.separator
                        + ".photo";
                break;
            case 101:
                outputPath = ".PrivateSystem" + File.separator
                        + ".video";
                break;
        }

        String randomFolder = CryptoUtils.randomString(16);
        return outputPath + File.separator + randomFolder;

    }

    /**
     * The storage-type classification of the source path, which decides where the private copy is
     * resolved.
     */
    public static int getFileType(Context context, String src) {
        int fileType = StorageUtils.getStorageType(src);
        return fileType;
    }

    /**
     * Locale.equals compares language and country exactly: en_US and en_GB match, but en_CA or
     * fr_CA do not, and Locale.ENGLISH matches only a bare "en".
     */
    private static boolean isCommonLocale() {
        boolean isCommon = false;
        Locale locale = Locale.getDefault();
        if (locale.equals(Locale.ENGLISH) || locale.equals(Locale.CHINA)
                || locale.equals(Locale.TAIWAN) || locale.equals(Locale.UK)
                || locale.equals(Locale.US) || locale.equals(Locale.FRANCE)
                || locale.equals(Locale.GERMANY) || locale.equals(Locale.ITALY)) {
            isCommon = true;
        }
        return isCommon;
    }

    /**
     * Both branches give the same layout. The listed locales build the string by hand, and all
     * others use String.format with Locale.ENGLISH, so the digits stay ASCII whatever the default
     * locale is.
     */
    public static String formatDuration(long duration) {
        String durationStr;
        boolean isCommonLocale = isCommonLocale();
        if (isCommonLocale) {
            durationStr = formatDurationManual(duration);
        } else {
            durationStr = formatDurationFormatted(duration);
        }

        return durationStr;
    }

    private static String formatDurationManual(long duration) {
        // Example: 3725000 ms gives seconds 5, minutes 2 and hours 1, so "1:02:05"; 65000 ms gives
        // "01:05". Minutes and seconds always have two digits, hours are not padded and appear
        // only when above 0.
        int seconds = (int) duration / 1000 % 60;
        int minutes = (int) duration / 1000 / 60 % 60;
        int hours = (int) duration / 1000 / 60 / 60;
        StringBuilder builder = new StringBuilder(10);
        if (hours > 0)
            builder.append(hours).append(":");

        if (minutes < 10)
            builder.append("0");

        builder.append(minutes).append(":");

        if (seconds < 10)
            builder.append("0");

        builder.append(seconds);

        return builder.toString();
    }

    public static String formatDurationFormatted(long duration) {
        // Same arithmetic and output as formatDurationManual, e.g. 3725000 ms gives "1:02:05".
        int seconds = (int) duration / 1000 % 60;
        int minutes = (int) duration / 1000 / 60 % 60;
        int hours = (int) duration / 1000 / 60 / 60;

        String durationStr;
        if (hours > 0) {
            durationStr = String.format(Locale.ENGLISH, "%d:%02d:%02d", hours, minutes, seconds);
        } else {
            durationStr = String.format(Locale.ENGLISH, "%02d:%02d", minutes, seconds);
        }

        return durationStr;
    }

    /**
     * An empty array stands for "no thumbnail", for example when the video cannot be decoded.
     */
    public static byte[] getVideoThumbnailBytes(Context context, final PrivacyVideo video) {

        Bitmap bitmap = createVideoThumbnail(video.getSourcePath());

        return bitmap == null ? new byte[0] : ImageUtils.bitmapToBytes(bitmap);
    }


    /**
     * Create a video thumbnail for a video. May return null
     * if the video is corrupt or the format is not supported.
     *
     * @param filePath the path of video file
     */
    public static Bitmap createVideoThumbnail(String filePath) {
        // MINI_KIND asks for the larger of the two standard MediaStore thumbnail kinds.
        return ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.MINI_KIND);
    }

    public static boolean isPackageInstalled(final Context context,
                                             final String packageName) {
        // An unknown package throws NameNotFoundException, which is caught and leaves the result
        // false.
        boolean isInstalled = false;
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(packageName, 0);
            isInstalled = packageInfo == null ? false : true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isInstalled;
    }

    public static void clearCacheDirectory(Context context) {
        try {
            // Deletes only the direct children of the cache directory; File.delete fails on a
            // subdirectory that is not empty. Any exception is ignored.
            File dirFile = new File(StorageUtils.getCacheDirPath());
            if (dirFile.exists()) {
                File[] fileArr = dirFile.listFiles();
                if (fileArr != null) {
                    for (File file : fileArr) {
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                    // update media database
                    MediaFileUtils.scanMediaFile(context, StorageUtils.getCacheDirPath());
                }
            }
        } catch (Exception e) {
            //ignore;
        }
    }

    /**
     * notify media scanner that the file changed.
     */
    public static void scanMediaFile(Context context, String path) {
        // Broadcasts a scan request for the path so MediaStore picks up the new, changed or
        // removed file.
        Uri cacheUri = Uri.fromFile(new File(path));
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, cacheUri));
    }

    /**
     * Returns null when shareUris is null or empty or no other app's activity handles the type
     * (with none at all it returns the bare send intent). With more than
     * one URI the list must be an ArrayList, since it is cast to one for EXTRA_STREAM.
     */
    public static Intent createShareIntent(Context context, String shareType, List<Uri> shareUris) {
        Intent shareIntent = null;
        if (shareUris != null && !shareUris.isEmpty()) {
            // One URI uses ACTION_SEND with a single EXTRA_STREAM; two or more use
            // ACTION_SEND_MULTIPLE with the whole list.
            String shareAction = Intent.ACTION_SEND_MULTIPLE;
            if (shareUris.size() == 1) {
                shareAction = Intent.ACTION_SEND;
            }
            shareIntent = new Intent(shareAction);
            shareIntent.setType(shareType);

            // Targets are found with a template intent that has only an action and a type, because
            // extras do not affect which activities resolve.
            List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
            if (resInfo != null && !resInfo.isEmpty()) {
                List<Intent> targetIntents = new ArrayList<>();
                for (ResolveInfo info : resInfo) {
                    ActivityInfo ai = info.activityInfo;
                    // Skips any package whose name contains "privatesystem", so this app is not
                    // offered as a share target.
                    if (ai.packageName.contains("privatesystem")) {
                        continue;
                    }
                    // Each target gets its own explicit intent carrying the streams, so the chosen
                    // activity receives the URIs directly.
                    Intent targeted = new Intent(shareAction);
                    targeted.setType(shareType);
                    targeted.setPackage(ai.packageName);
                    targeted.setClassName(ai.packageName, ai.name);
                    if (shareUris.size() == 1) {
                        targeted.putExtra(Intent.EXTRA_STREAM, shareUris.get(0));
                    } else {
                        targeted.putExtra(Intent.EXTRA_STREAM, (ArrayList<? extends android.os.Parcelable>) shareUris);
                    }
                    targetIntents.add(targeted);
                }
                // Only this app takes the type: nothing to share with.
                if (targetIntents.isEmpty()) {
                    return null;
                }
                // The first target becomes the chooser's main intent, and remove(0) takes it out
                // of the list so the rest, passed as EXTRA_INITIAL_INTENTS, do not show it twice.
                shareIntent = Intent.createChooser(targetIntents.remove(0), context.getString(R.string.msg_sharing));
                if (shareIntent != null) {
                    shareIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetIntents.toArray(new Parcelable[]{}));
                }
            }
        }

        return shareIntent;
    }

    /**
     * Returns true only while the stored flag is still unset, and sets it to false at the same
     * time, so the tip is shown once per install data. apply() writes the change asynchronously.
     */
    public static boolean shouldShowShareTip(Context context) {
        final SharedPreferences sharedPreferences = context.getSharedPreferences("media_prefs", Context.MODE_PRIVATE);
        boolean result = sharedPreferences.getBoolean("show_share_tip", true);
        if (result) {
            sharedPreferences.edit().putBoolean("show_share_tip", false).apply();
        }
        return result;
    }

    public static int getDominantColor(Bitmap bitmap) {
        int dominantColor;
        int defaultColor = Color.BLUE;
        android.support.v7.graphics.Palette palette = android.support.v7.graphics.Palette.from(bitmap).maximumColorCount(8).generate();
        // Palette quantizes the bitmap to at most 8 colours. The vibrant swatch is used first,
        // then the dominant one, then Color.BLUE.
        dominantColor = palette.getVibrantColor(palette.getDominantColor(defaultColor));
        return dominantColor;
    }

}
