/*
 * Static helpers for the document list. They build a MediaStore selection that finds document
 * files, map extensions to MIME types and drawable icons, format sizes, and produce a random
 * hidden storage path. Block counting rounds each file size up to 100 KiB units and sums them over
 * a list of PrivacyFile entries. consumeShareTip reads a one-shot flag from shared preferences and
 * clears it on the first read. The two static collections are filled once at class load and only
 * read afterwards.
 */
package com.alsatec.privacyfile.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.alsatec.plugin_file.R;
import com.alsatec.privacyfile.database.PrivacyFile;
import com.alsatec.tools_privacyspacy.utils.CryptoUtils;
import com.alsatec.tools_privacyspacy.utils.FormatUtils;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PrivacyFileHelper {

    /**
     * MIME types matched exactly in buildDocumentSelection; as a HashSet it keeps one copy of each
     * value and has no fixed iteration order, so the order of the OR terms in the selection can
     * vary.
     */
    private static HashSet<String> documentMimeTypes = new HashSet<String>() {
        {
            add("text/plain");
            add("text/plain");
            add("application/pdf");
            add("application/msword");
            add("application/vnd.ms-excel");
        }
    };

    /**
     * Keys are lowercase extensions without the dot; lookups are case-sensitive, so "PDF" finds
     * nothing.
     */
    private static final Map<String, String> extensionToMimeType = new HashMap<String, String>();

    static {
        putExtensionMimeType("pdf", "application/pdf");
        putExtensionMimeType("doc", "application/msword");
        putExtensionMimeType("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        putExtensionMimeType("xls", "application/vnd.ms-excel");
        putExtensionMimeType("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        putExtensionMimeType("ppt", "application/vnd.ms-powerpoint");
        putExtensionMimeType("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
        putExtensionMimeType("pdf", "application/pdf");
    }

    /**
     * First registration wins: a repeated extension keeps its earlier MIME type.
     */
    private static void putExtensionMimeType(String extension, String mimeType) {
        if (!extensionToMimeType.containsKey(extension)) {
            extensionToMimeType.put(extension, mimeType);
        }
    }

    /**
     * Returns null for a null or unregistered extension; keys carry no leading dot, so the ".docx"
     * form returned by getFileExtension finds nothing here, while "docx" does.
     */
    public static String getMimeTypeForExtension(String extension) {
        return extension == null ? null : extensionToMimeType.get(extension);
    }

    /**
     * Builds a raw SQL WHERE clause for MediaStore.Files: any listed MIME type or a .xlsx, .docx,
     * .ppt or .pptx path, minus paths containing "log" or "temp" (any case), paths inside hidden
     * dot-segments, and the external Android data folder.
     */
    public static String buildDocumentSelection(Context context) {
        StringBuilder selection = new StringBuilder();
        selection.append("(");

        Iterator<String> mimes = documentMimeTypes.iterator();
        while (mimes.hasNext()) {
            // Each type adds "(mime_type=='x') OR "; values are concatenated into the SQL, not
            // bound as arguments, and the trailing OR is trimmed below.
            selection.append("(mime_type=='" + mimes.next() + "') OR ");
        }

        // Cuts everything after the last ')' to drop the dangling " OR " left by the loop, e.g.
        // "((mime_type=='a') OR " becomes "((mime_type=='a')".
        selection.delete(selection.lastIndexOf(")") + 1, selection.length());
        // The four LIKE terms chain into one group: each later append closes the previous term
        // with ')' and opens the next, and the last term supplies its own closing ')'.
        selection.append(" OR ("
                + MediaStore.Files.FileColumns.DATA + " LIKE '%.xlsx' ");

        selection.append(") OR ("
                + MediaStore.Files.FileColumns.DATA + " LIKE '%.docx' ");

        selection.append(") OR ("
                + MediaStore.Files.FileColumns.DATA + " LIKE '%.ppt' ");

        selection.append(") OR ("
                + MediaStore.Files.FileColumns.DATA + " LIKE '%.pptx')");

        // Closes the outer group opened before the MIME terms, so the exclusions below apply to
        // the whole OR list.
        selection.append(")");

        selection.append(" AND " + MediaStore.Files.FileColumns.DATA + " NOT LIKE '%log%' COLLATE NOCASE");
        // Matches any path containing a separator followed by a dot, which covers hidden files and
        // everything inside hidden directories.
        selection.append(" AND " + MediaStore.Files.FileColumns.DATA + " NOT LIKE '%" + File.separator + ".%'");
        selection.append(" AND " + MediaStore.Files.FileColumns.DATA + " NOT LIKE '%temp%' COLLATE NOCASE");

        File externalCacheDir = context.getExternalCacheDir();
        if (externalCacheDir != null) {
            // Two levels above the cache dir: for /storage/emulated/0/Android/data/<package>/cache
            // this is /storage/emulated/0/Android/data, so every file under that folder is
            // excluded.
            selection.append(" AND " + MediaStore.Files.FileColumns.DATA + " NOT LIKE '%" + externalCacheDir.getParentFile().getParent() + "%'");
        }

        return selection.toString();
    }

    /**
     * Returns the text after the last separator, e.g. "a/b/c.pdf" gives "c.pdf"; a null path
     * throws inside the File constructor.
     */
    public static String getFileName(String filePath) {
        File file = new File(filePath);
        return file != null ? file.getName() : "";
    }

    public static String getSizeLabel(Context context, long size) {
        return FormatUtils.formatFileSize(context, size);
    }

    public static String getShortSizeLabel(Context context, long size) {
        return FormatUtils.formatFileSize(context, size);
    }

    /**
     * Returns a relative path with no leading separator and no extension, under the hidden
     * .PrivateSystem/.file folder, ending in a 16-character random name.
     */
    public static String getPrivateFilePath() {
        return ".PrivateSystem/.file" + File.separator + CryptoUtils.randomString(16);
    }

    /**
     * Matches by suffix and is case-sensitive, so "report.PDF" gets the unknown icon; .pps and
     * .ppsx share the ppt icon.
     */
    public static int getFileIconRes(Context context, String fileTitle) {
        if (TextUtils.isEmpty(fileTitle)) {
            return R.drawable.ic_type_unknown;
        }

        if (fileTitle.endsWith(".txt")) {
            return R.drawable.ic_type_txt;
        } else if (fileTitle.endsWith(".doc") || fileTitle.endsWith(".docx")) {
            return R.drawable.ic_type_doc;
        } else if (fileTitle.endsWith(".xls") || fileTitle.endsWith(".xlsx")) {
            return R.drawable.ic_type_xls;
        } else if (fileTitle.endsWith(".ppt") || fileTitle.endsWith(".pptx")
                || fileTitle.endsWith(".pps") || fileTitle.endsWith(".ppsx")) {
            return R.drawable.ic_type_ppt;
        } else if (fileTitle.endsWith(".pdf")) {
            return R.drawable.ic_type_pdf;
        }

        return R.drawable.ic_type_unknown;
    }

    /**
     * Returns the suffix from the last dot, dot included: "a/b.tar.gz" gives ".gz". A dot in a
     * directory name also counts, so "dir.v2/file" gives ".v2/file".
     */
    public static String getFileExtension(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            int dotIndex = filePath.lastIndexOf(".");
            if (dotIndex < 0) {
                // no extension
                return "";
            }
            return filePath.substring(dotIndex, filePath.length());
        }
        return "";
    }

    /**
     * Get the count of the blocks in a list of privacy file
     */
    public static long getTotalBlockCount(List<PrivacyFile> fileList) {
        long totalBlockCount = 0;
        // Each file is rounded up separately, so two 1-byte files count as 2 blocks, not 1; an
        // empty list gives 0.
        for (PrivacyFile file : fileList) {
            long fileSize = file.getSize();
            totalBlockCount += getBlockCount(fileSize);
        }
        return totalBlockCount;
    }

    /**
     * Get the count of the block in a file
     */
    public static long getBlockCount(Long size) {
        // the alignment size is 100K
        int align = 100 << 10;
        // get the block count that the file size contains
        long blockCount = size / align;
        // if mod is not zero, block count plus 1
        if (size % align != 0) {
            blockCount += 1;
        }
        // Ceiling division by 102400 bytes: a size of 250000 gives 2 full blocks plus 1 for the
        // remainder, so 3; a size of 0 gives 0; a null size throws on unboxing.
        return blockCount;
    }

    /**
     * Returns true only while the stored flag is still unset or true, then writes false with
     * commit, which saves synchronously, so a second call right after already reads false.
     */
    public static boolean consumeShareTip(Context context) {
        SharedPreferences sp = context.getSharedPreferences("media_prefs", Context.MODE_PRIVATE);
        boolean result = sp.getBoolean("show_share_tip", true);
        if (result) {
            sp.edit().putBoolean("show_share_tip", false).commit();
        }
        return result;
    }
}
