/*
 * Unrelated static helpers: copying a stream to a file, comparing doubles with a tolerance, a
 * cached app version name, status bar height, view ID generation, a SHA-256 hash of ANDROID_ID,
 * package and feature checks, and API-level tests. The only shared state is the cached version
 * name and the atomic view-ID counter, both static. Most methods do not depend on one another; the
 * exceptions are copyInputStreamDeleteOnFail, which wraps copyInputStream, and getHashOfAndroidID,
 * which wraps generateHash.
 */
package com.adobe.libs.buildingblocks.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.atomic.AtomicInteger;

public final class BBUtils {

    public static final int STREAM_FETCH_BUFFER_SIZE = 8192;
    /**
     * The tolerance is absolute: 1.0 and 1.0005 compare equal, while 1.0 and 1.002 do not.
     */
    public static final double EPSILON_FOR_DOUBLE_COMPARISON = 0.001;

    private BBUtils() {

    }

    /**
     * Once non-empty, the value is returned without querying PackageManager again, even for a
     * different context.
     */
    private static String sVersionName;

    /**
     * Returns false for a null argument or an IO error. destPath is created or truncated, and a
     * failed copy leaves a partial file. inputStream is not closed here; the caller owns it.
     */
    public static boolean copyInputStream(InputStream inputStream, String destPath) {
        if (destPath == null || inputStream == null) {
            return false;
        }
        FileOutputStream fStream = null;
        try {
            fStream = new FileOutputStream(destPath);
            byte[] buff = new byte[STREAM_FETCH_BUFFER_SIZE];
            final int eof = -1;
            // Each read fills at most 8191 bytes of the buffer.
            int size = inputStream.read(buff, 0, buff.length - 1);
            buff[buff.length - 1] = 0;
            while (eof != size) {
                fStream.write(buff, 0, size);
                size = inputStream.read(buff, 0, buff.length - 1);
            }
        } catch (IOException | IndexOutOfBoundsException e) {
            BBLogUtils.logException("copyInputStream", e);
            return false;
        } finally {
            if (fStream != null) {
                try {
                    fStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * On failure, deletes destPath only if it is a regular file. A null inputStream fails before
     * the file is opened, so a file already at destPath is deleted.
     */
    public static boolean copyInputStreamDeleteOnFail(InputStream inputStream, String destPath) {
        if (destPath == null) {
            return false;
        }

        boolean status = copyInputStream(inputStream, destPath);
        if (status == false) {
            File file = new File(destPath);
            if (file.exists() && file.isFile()) {
                file.delete();
            }
        }
        return status;
    }

    public static boolean compareDoubleValues(double doubleVal1, double doubleVal2) {
        return (Math.abs(doubleVal1 - doubleVal2) < EPSILON_FOR_DOUBLE_COMPARISON);
    }

    public static String getVersionName(Context context) {
        // Lookups repeat on every call until a non-empty name is cached. A null context returns
        // whatever is cached, possibly null.
        if (TextUtils.isEmpty(sVersionName) && context != null) {
            try {
                String pkg = context.getPackageName();
                PackageInfo pi = context.getPackageManager().getPackageInfo(pkg, 0);
                if (pi.versionName != null) {
                    sVersionName = pi.versionName;
                }
            } catch (PackageManager.NameNotFoundException e) {
                BBLogUtils.logException("BBUtils.getVersionName()", e);
            }
        }
        return sVersionName;
    }

    /**
     * Returns 0 when the window has FLAG_FULLSCREEN or the platform dimen "status_bar_height" is
     * not found. Otherwise it returns that dimen in pixels.
     */
    public static int getStatusBarHeight(Activity activity) {
        int result = 0;

        if ((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0) {
            int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = activity.getResources().getDimensionPixelSize(resourceId);
            }
        }

        return result;
    }

    /**
     * Starts at 1 and is shared by every caller in the process.
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    /**
     * Use this method instead of the platform View.generateViewId since the code needs to run on platform prior to API 17
     * <p/>
     * Generate a value suitable for use in View.setId(int).
     * This value will not collide with ID values generated at build time by aapt for R.id.
     *
     * @return a generated ID value
     */
    public static int generateViewId() {
        // The platform generator is used on SDK versions above 16.
        if (BBUtils.isRunningOnSdkVersionAboveJellyBean()) {
            return View.generateViewId();
        } else {
            // compareAndSet retries when another thread changed the counter after get, so no value
            // is handed out twice between rollovers. The old value is returned: 0x00FFFFFF
            // (16,777,215) is returned once, and then the counter resets to 1.
            for (; ; ) {
                final int result = sNextGeneratedId.get();
                // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
                int newValue = result + 1;
                if (newValue > 0x00FFFFFF)
                    newValue = 1; // Roll over to 1, not 0.
                if (sNextGeneratedId.compareAndSet(result, newValue)) {
                    return result;
                }
            }
        }
    }

    /**
     * Returns null when ANDROID_ID is null or hashing throws.
     */
    public static String getHashOfAndroidID(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null) return null;
        String hashedAndroidId = null;
        try {
            hashedAndroidId = BBUtils.generateHash(androidId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hashedAndroidId;
    }

    /**
     * Digests text.getBytes() in the platform default charset and appends each digest byte as
     * Integer.toHexString of its unsigned value. text must not be null.
     */
    public static String generateHash(String text) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        md.update(text.getBytes(), 0, text.length());
        final byte b[] = md.digest();
        final StringBuffer hexString = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            hexString.append(Integer.toHexString(0xFF & b[i]));
        }
        return hexString.toString();
    }

    /**
     * Null-safe equality: two nulls are equal, and null never equals a non-null string.
     */
    public static boolean compareStrings(String str1, String str2) {
        if (str1 == null) {
            return (str2 == null);
        }
        return str1.equals(str2);
    }

    /**
     * True only when the package is found and its ApplicationInfo is enabled;
     * NameNotFoundException yields false.
     */
    public static boolean isPackageInstalledOnThisDevice(Context context, String packageName, int flags) {
        PackageManager pm = context.getPackageManager();
        boolean isPackageEnabled = false;
        try {
            ApplicationInfo packageInfo = pm.getApplicationInfo(packageName, flags);
            isPackageEnabled = packageInfo != null ? packageInfo.enabled : false;
        } catch (PackageManager.NameNotFoundException e) {

        }
        return isPackageEnabled;
    }

    public static boolean isHardwareKeyboardAvailable(Context context) {
        if (context == null) {
            return false;
        } else {
            // Any keyboard type other than KEYBOARD_NOKEYS counts as available, including
            // KEYBOARD_UNDEFINED.
            return context.getResources().getConfiguration().keyboard != Configuration.KEYBOARD_NOKEYS;
        }
    }

    /**
     * Uses >=, so it includes API 16, unlike isRunningOnSdkVersionAboveJellyBean, which requires
     * 17 or higher.
     */
    public static boolean isRunningOnJellyBeanAndAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean isRunningOnSdkVersionAboveJellyBean() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean isRunningOnChromebook(Context context) {
        if (context != null) {
            PackageManager pm = context.getPackageManager();
            // Detection rests only on whether PackageManager reports this system feature.
            return pm.hasSystemFeature("org.chromium.arc.device_management");
        }

        return false;
    }

    /**
     * True on API 21 and up.
     */
    public static boolean shareViaContentStreamAllowed() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * On API 21 and up, loads the drawable with the given theme; below that the theme is ignored.
     */
    public Drawable getDrawable(Resources res, int id, Resources.Theme theme){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                res.getDrawable(id, theme) : res.getDrawable(id);
    }
}
