/*
 * Pulls a Uri out of an incoming Intent, finds its MIME type, and builds a display name and byte
 * size for shared content. The name gets an extension taken from the MIME type through
 * BBFileUtils, and the result is returned as an ARFileMetaData pair. The methods are independent;
 * getUriFromIntentData can supply the uri argument of getFileSizeAndNameFromContentUri.
 */
package com.adobe.libs.buildingblocks.utils;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;

public final class BBIntentUtils {

    private BBIntentUtils() {}

    /**
     * Prefers the Intent data. Only when that is null does it fall back to EXTRA_STREAM, and only
     * if that extra is a Uri. A null intent gives null.
     */
    public static Uri getUriFromIntentData(Intent intentData) {
        Uri uri = null;
        if (null != intentData) {
            uri = intentData.getData();
            if (null == uri && intentData.hasExtra(Intent.EXTRA_STREAM)) {
                Object uriObj = intentData.getExtras().get(Intent.EXTRA_STREAM);
                if (uriObj instanceof Uri) {
                    uri = (Uri) uriObj;
                }
            }
        }
        return uri;
    }

    /**
     * The intent and its data Uri must be non-null, since both are dereferenced. Only file and
     * content schemes are handled, and any other scheme returns null.
     */
    public static String getFileType(Intent intentData, ContentResolver contentResolver) {
        String fileType = null;
        Uri dataUri = intentData.getData();
        String scheme = dataUri.getScheme();
        if (TextUtils.equals(scheme, ContentResolver.SCHEME_FILE)) {
            BBLogUtils.logFlow("Intent data is of file scheme type. " + intentData);
            fileType = intentData.getType();
        } else if (TextUtils.equals(scheme, ContentResolver.SCHEME_CONTENT)) {
            BBLogUtils.logFlow("Intent data is of content scheme type. " + intentData);
            fileType = contentResolver.getType(dataUri);
        }

        return fileType;
    }

    /**
     * Returns the File meta data (Size and File name)
     */
    public static ARFileMetaData getFileSizeAndNameFromContentUri(final Intent intentData, final Uri uri,
                                                                  final ContentResolver contentResolver) {
        // A null uri or an absent last path segment falls back to the fixed name.
        String lastPathSegment = null;
        if (null != uri) {
            lastPathSegment = uri.getLastPathSegment();
        }
        String fileName = (lastPathSegment == null ? "downloaded_file" : lastPathSegment);

        long fileSize = 0;
        Cursor cursor = null;
        // Any query failure, including an empty cursor, is logged. The name then stays at its
        // fallback and the size at 0.
        try {
            cursor = contentResolver.query(uri, new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE },
                    null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                int displayNameIdx = cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME);
                int sizeIdx = cursor.getColumnIndexOrThrow(OpenableColumns.SIZE);
                String displayName = cursor.getString(displayNameIdx);
                if (null != displayName) {
                    fileName = displayName;
                }
                fileSize = cursor.getLong(sizeIdx);
            }
        } catch (Exception e) {
            BBLogUtils.logException("getFileSizeAndNameFromContentUri() failed with exception ", e);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        // Here we try to append the extension
        String extension = null;
        // The resolver's MIME type wins, and the Intent's declared type is used only when the
        // resolver has none.
        String mimeType = null;
        if (null != uri) {
            mimeType = contentResolver.getType(uri);
        }
        if (null == mimeType) {
            mimeType = intentData.getType();
        }
        if (null != mimeType) {
            extension = BBFileUtils.getFileExtensionFromMimeType(mimeType);
        }

        // If the extension is "pdf": "report" becomes "report.pdf", "scan.PDF" is left unchanged
        // (case-insensitive match), and "data.bin" becomes "data.bin.pdf".
        if (null != extension) {
            String fileExtension;
            int idx = fileName.lastIndexOf('.');
            if (idx == -1) {
                fileName += ("." + extension);
            } else {
                fileExtension = fileName.substring(idx + 1);
                if (null != fileExtension && !fileExtension.equalsIgnoreCase(extension)) {
                    fileName += ("." + extension);
                }
            }
        }

        BBLogUtils.logFlow("getFileSizeAndNameFromContentUri() Name:" +
                fileName + " Size: " + fileSize);

        return new ARFileMetaData(fileName, fileSize);
    }

    /**
     * Immutable pair of the name and size computed above.
     */
    public static final class ARFileMetaData {

        private final String fileName;
        private final long fileSize;

        public ARFileMetaData(final String originalFileName, final long fileSize) {
            this.fileName = originalFileName;
            this.fileSize = fileSize;
        }

        public String getFileName() {
            return fileName;
        }

        public long getFileSize() {
            return fileSize;
        }
    }
}
