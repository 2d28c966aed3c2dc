/*
 * Reports whether external storage is mounted and how many bytes are free on the data volume and
 * the primary external volume, using StatFs.
 */
package com.adobe.libs.buildingblocks.utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public final class BBStorageUtils {

    private BBStorageUtils() {

    }

    public static boolean isSDCardAvailable() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static long getAvailableDeviceInternalStorage() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        // Casting before multiplying avoids int overflow: 1,000,000 blocks × 4096 bytes =
        // 4,096,000,000. Only blocks available to apps are counted.
        return ((long) stat.getAvailableBlocks() * (long) stat.getBlockSize());
    }

    public static long getAvailableDeviceExternalStorage() {
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        return ((long) stat.getAvailableBlocks() * (long) stat.getBlockSize());
    }
}
