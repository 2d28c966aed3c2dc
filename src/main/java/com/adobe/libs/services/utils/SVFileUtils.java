/*
 * Static file helpers: a mime-type lookup normalized for cloud calls, reading a raw Android
 * resource into a String, copying one file to another, and moving a file by renaming it. The
 * String overload of copy only wraps both paths in File objects and delegates to the File version.
 */
package com.adobe.libs.services.utils;

import android.content.Context;

import com.adobe.libs.buildingblocks.utils.BBFileUtils;
import com.adobe.libs.services.content.SVContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import static com.adobe.libs.services.utils.SVConstants.BMP_ANDROID_MIMETYPE_STR;
import static com.adobe.libs.services.utils.SVConstants.BMP_MIMETYPE_STR;
import static com.adobe.libs.services.utils.SVConstants.PHOTOSHOP_ANDROID_MIMETYPE_STR;
import static com.adobe.libs.services.utils.SVConstants.PHOTOSHOP_MIMETYPE_STR;

public final class SVFileUtils {
    private SVFileUtils() {
        // hide constructor
    }

    /**
     * Get the mime-type for cloud operations, mapping Android-specific mime types to the standard ones.
     */
    public static String getBlueHeronMimeTypeForFile(String filePath) {
        // A null lookup result yields "" rather than null. For example, a BMP reported as
        // image/x-ms-bmp becomes image/bmp, and any other type passes through unchanged.
        String mType = BBFileUtils.getMimeTypeForFile(filePath);
        String mimeType = "";
        if (mType != null) {
            if (mType.equals(BMP_ANDROID_MIMETYPE_STR))
                mimeType = BMP_MIMETYPE_STR;
            else if (mType.equals(PHOTOSHOP_ANDROID_MIMETYPE_STR))
                mimeType = PHOTOSHOP_MIMETYPE_STR;
            else {
                mimeType = mType;
            }
        }
        return mimeType;
    }

    public static String readRawResourceInMemory(int id) throws IOException {
        // Needs SVContext to already hold the application context.
        Context context = SVContext.getInstance().getAppContext();
        InputStream inputStream = context.getResources().openRawResource(id);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        int i;
        byte[] buffer = new byte[1024];
        // Reads in 1 KB chunks until read returns -1, and writes only the i bytes actually read in
        // each pass.
        while ((i = inputStream.read(buffer)) != -1) {
            byteArrayOutputStream.write(buffer, 0, i);
        }
        // ByteArrayOutputStream.toString() decodes the bytes with the platform default charset.
        String data = byteArrayOutputStream.toString();
        inputStream.close();
        byteArrayOutputStream.close();
        return data;
    }

    public static void copy(final File fromFile, final File toFile) throws IOException {
        // The file is created up front. FileOutputStream would create it or truncate it anyway, so
        // any existing content is replaced.
        if (!toFile.exists()) {
            toFile.createNewFile();
        }
        // try-with-resources closes both streams even if a read or write throws.
        try (InputStream is = new FileInputStream(fromFile); OutputStream os = new FileOutputStream(toFile);) {
            byte[] buffer = new byte[1024];
            int length;
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
        }
    }

    public static boolean move(final String src, final String dest) {
        // Identical path strings count as success without touching the disk. Different strings
        // that name the same file are not detected here.
        if (dest.equals(src)) {
            return true;
        }
        File destFile = new File(dest);
        File srcFile = new File(src);
        // The parent directories are created first so that the rename has somewhere to land.
        if (!destFile.getParentFile().exists()) {
            destFile.getParentFile().mkdirs();
        }
        if (srcFile.exists()) {
            // The result of renameTo is returned directly. Renaming fails and gives false, for
            // example, across file systems.
            return srcFile.renameTo(destFile);
        } else {
            // nothing to move, so remove the destination folder if it is empty
            destFile.getParentFile().delete();
        }
        return false;
    }

    public static void copy(final String src, final String dest) throws IOException {
        copy(new File(src), new File(dest));
    }
}
