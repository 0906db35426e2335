/*
 * Holds the MediaStore content URI for all files on the external volume, built once at class load.
 */
package com.alsatec.privacyfile.helpers;

import android.net.Uri;
import android.provider.MediaStore;

public class MediaStoreUris {
    public static final Uri EXTERNAL_FILES_URI = MediaStore.Files.getContentUri("external");
}
