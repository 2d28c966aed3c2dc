/*
 * Holds shared constants: a default download file name, MIME type strings with matching file
 * extensions, byte-size multipliers and an Android version string. The PDF extension includes the
 * leading dot but the other extensions do not, so callers must join them differently.
 */
package com.adobe.libs.buildingblocks.utils;

/**
 * These are the Generic constants required for the library.
 */
public final class BBConstants {
    public static final String DOWNLOAD_FILE_NAME = "downloaded_file";
    public static final String PDF_MIMETYPE_STR = "application/pdf";
    public static final String GENERIC_MIMETYPE_STR = "*/*";
    public static final String ILLUSTRATOR_MIMETYPE_STR = "application/illustrator";
    public static final String INDESIGN_MIMETYPE_STR = "application/x-indesign";
    public static final String PUB_MIMETYPE_STR = "application/vnd.ms-publisher";
    public static final String PDF_EXTENSION_STR = ".pdf";
    public static final String ILLUSTRATOR_EXTENSION_STR = "ai";
    public static final String INDESIGN_EXTENSION_STR = "indd";
    public static final String PUB_EXTENSION_STR = "pub";
    public static final String POSTSCRIPT_MIMETYPE_STR = "application/postscript";
    public static final String POSTSCRIPT_EXTENSION_STR = "ps";
    public static final String GIF_MIMETYPE_STR = "image/gif";

    public static final int KILO_VALUE = 1024;
    /**
     * Equals 1024 * 1024 = 1048576 bytes and is computed at compile time.
     */
    public static final int MEGA_VALUE = KILO_VALUE * KILO_VALUE;
    public static final String ANDROID_VERSION_4_4_2_STRING = "4.4.2";

    /**
     * In order to prevent direct instantiation of this class.
     */
    private BBConstants() {

    }
}
