/*
 * Static helpers that keep no state between calls: they copy and read streams in fixed chunks,
 * read and write boolean settings in the default preferences, and derive extensions, hashes and
 * size labels. They also run the rename and share flows. startShare exports a rendered file
 * through copy and the external cache, and showRenameFileDialog passes a new title to the document
 * store, keeping its dialog open until the store accepts it.
 */
package com.adobe.fas.Util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.ActionMode;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.Toast;

import com.adobe.fas.DataStorage.FASDocStore;
import com.adobe.fas.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * File, stream and preference helpers of the app. Preferences are the default shared preferences,
 * the same file the settings screen writes.
 */
public class FileUtils {

    private static final int BUFFER_SIZE = 8192;

    /**
     * Reads until read returns -1, writing each chunk to destination and replacing any existing
     * file; only the output is closed here, and in stays open for its owner.
     */
    public static void copy(InputStream in, File destination) throws IOException {
        try (OutputStream out = new FileOutputStream(destination)) {
            byte[] buffer = new byte[BUFFER_SIZE];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        }
    }

    public static boolean getBooleanPref(String key, Context context, boolean defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
    }

    /**
     * apply changes the in-memory value at once and writes to disk in the background, so a
     * getBooleanPref right after already sees the new value.
     */
    public static void putBooleanPref(String key, boolean value, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    /** The extension of a content or file uri, from its MIME type or else from its last segment. */
    public static String getExtension(Context context, Uri uri) {
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            // ext is null when the resolver knows no MIME type for the uri or the map has no
            // extension for it; the last segment is tried then.
            String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver().getType(uri));
            if (ext != null) {
                return ext;
            }
        }
        String name = String.valueOf(uri.getLastPathSegment());
        // Takes the text after the last dot: report.v2.pdf gives pdf, while notes, a name ending
        // in a dot or a missing segment give an empty string.
        return name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.') + 1);
    }

    public static String getMd5Hash(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x prints each byte as two lowercase hex digits, -1 as ff, so the 16 digest
                // bytes always give 32 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getStringFromStream(InputStream in, Context context) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[BUFFER_SIZE];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        // Decoding only after the whole stream is read keeps multi-byte characters that span two
        // chunks intact; in is left open.
        return out.toString("UTF-8");
    }

    public static void writeToStream(OutputStream out, String content, Context context) throws IOException {
        out.write(content.getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    public static void saveAsJPG(Bitmap bitmap, String path, int quality) throws IOException {
        try (FileOutputStream out = new FileOutputStream(path)) {
            // A false from compress becomes an IOException, and the file is still closed; quality
            // runs from 0 to 100.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
                throw new IOException("could not write " + path);
            }
        }
    }

    public static String humanReadableByteCount(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        // Example: for 1536 bytes, log 1536 / log 1024 ≈ 1.06, so exp is 1 and 1536 / 1024 prints
        // as 1.5 KB; exp - 1 then picks the letter, K for 1 up to E for 6.
        int exp = (int) (Math.log(bytes) / Math.log(1024));
        return String.format("%.1f %sB", bytes / Math.pow(1024, exp), "KMGTPE".charAt(exp - 1));
    }

    /**
     * A path outside the app's own folders needs the storage permission to be read, unless it is
     * already granted.
     */
    public static boolean isStoragePermissionRequired(Context context, String path) {
        // Below API 23 storage permission is granted at install, so no runtime request is needed;
        // a null path needs none either.
        if (path == null || Build.VERSION.SDK_INT < 23) {
            return false;
        }
        // The app's own folders need no storage permission; the external ones are null while
        // external storage is unavailable, hence the null check.
        for (File dir : new File[]{context.getFilesDir(), context.getCacheDir(), context.getExternalCacheDir(), context.getExternalFilesDir(null)}) {
            if (dir != null && path.startsWith(dir.getAbsolutePath())) {
                return false;
            }
        }
        return context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for a new title of the document. An empty name or one another document has keeps the
     * dialog open with a message; a good name renames the document and ends the action mode.
     */
    public static AlertDialog showRenameFileDialog(final Activity activity, final String uuid, String title, final ActionMode actionMode) {
        final EditText input = new EditText(activity);
        input.setSingleLine(true);
        input.setText(title);
        input.selectAll();
        // The positive button gets no listener here, since a builder listener always dismisses the
        // dialog; the checking one is attached once the dialog is shown.
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.rename_document)
                .setView(input)
                .setPositiveButton(R.string.ok_str, null)
                .setNegativeButton(R.string.cancel_str, (d, which) -> {
                    if (actionMode != null) {
                        actionMode.finish();
                    }
                })
                .create();
        // getButton returns the button only after show, so the listener is set in onShow; it
        // dismisses only on success, keeping the dialog open on a rejected name.
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            String name = input.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                input.setError(activity.getString(R.string.rename_empty_name));
                return;
            }
            try {
                // A name another document already has makes the store throw
                // IllegalArgumentException; the error goes on the field and the dialog stays open.
                FASDocStore.getInstance(activity.getApplicationContext()).renameDocument(uuid, name);
            } catch (IllegalArgumentException e) {
                input.setError(activity.getString(R.string.rename_duplicate_name, name));
                return;
            }
            dialog.dismiss();
            if (actionMode != null) {
                actionMode.finish();
            }
        }));
        dialog.show();
        return dialog;
    }

    /**
     * Copies the rendered file to the external cache under the document's title and offers it to
     * a share chooser through PDFContentProvider. False when the copy or the chooser fails.
     */
    public static boolean startShare(Activity activity, String title, File file) {
        try (InputStream in = new FileInputStream(file)) {
            // The copy takes the title as its file name, so a later share with the same title
            // overwrites it.
            copy(in, new File(activity.getExternalCacheDir(), title));
            Intent share = FASIntentUtils.getShareIntent(activity, title);
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(Intent.createChooser(share, activity.getString(R.string.share_intent_title)));
            return true;
        } catch (IOException | ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.IDS_NO_SUPPORTED_APP_FOR_THE_ACTION, Toast.LENGTH_SHORT).show();
            return false;
        }
    }
}
