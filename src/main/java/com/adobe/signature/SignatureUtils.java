/*
 * Saves each StoredInk as Gson JSON in one private SharedPreferences file, under a key chosen by
 * the signature flag, and rebuilds SignatureView instances from it. FreeHandActivity writes
 * through storeFreeHand. The readers scale the stored ink with one factor that applies to every
 * coordinate, the box size and the pen width, so the proportions hold.
 */
package com.adobe.signature;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.view.View;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Keeps the drawn signature and initials on the device and makes ink views of them. Each is
 * stored cropped to its strokes: the ink, the width and height of that box and the pen width, all
 * in the pixels of the drawing screen.
 */
public class SignatureUtils {
    private static final String PREFS = "com.adobe.signature.freehand";
    /**
     * These keys double as the type extra values that FreeHandActivity reads.
     */
    static final String SIGNATURE_KEY = "FASSignature";
    static final String INITIALS_KEY = "FASInitials";

    /**
     * Gson maps these fields by name into the stored JSON, so renaming one leaves previously saved
     * data unread.
     */
    static class StoredInk {
        ArrayList<ArrayList<Float>> ink;
        float width;
        float height;
        float strokeWidth;
    }

    private static SharedPreferences prefs(Context context) {
        // Uses the application context, so any Context reaches the same file.
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String key(boolean isSignature) {
        return isSignature ? SIGNATURE_KEY : INITIALS_KEY;
    }

    static void storeFreeHand(Context context, boolean isSignature, StoredInk stored) {
        prefs(context).edit().putString(key(isSignature), new Gson().toJson(stored)).apply();
    }

    private static StoredInk loadFreeHand(Context context, boolean isSignature) {
        String json = prefs(context).getString(key(isSignature), null);
        // Null when nothing is stored under this key.
        return json == null ? null : new Gson().fromJson(json, StoredInk.class);
    }

    public static boolean isFreeHandPresent(boolean isSignature, Context context) {
        // Checks only that the key exists; the JSON is not parsed.
        return prefs(context).contains(key(isSignature));
    }

    public static void deleteStoredSignature(Context context, boolean isSignature) {
        prefs(context).edit().remove(key(isSignature)).apply();
    }

    /** Deletes both the signature and the initials. */
    public static void clearFreeHand(Context context) {
        prefs(context).edit().clear().apply();
    }

    public static boolean isTablet(Context context) {
        // Masks out the size bits of screenLayout; LARGE and XLARGE count as a tablet because
        // their constants are above SMALL and NORMAL.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** Width that keeps the stored ink's proportions at the given height; the height itself when none is stored. */
    public static int getSignatureWidth(int height, boolean isSignature, Context context) {
        StoredInk stored = loadFreeHand(context, isSignature);
        // Without ink, or with a stored height of zero or less, the requested height is returned,
        // which gives a square box.
        if (stored == null || stored.height <= 0) {
            return height;
        }
        // Stored width times the requested height over the stored height: a stored 300 x 100 box
        // at height 50 gives 150.
        return Math.round(stored.width * height / stored.height);
    }

    /** The stored ink scaled to fit inside width x height, or null when none is stored. */
    public static View createFreeHandView(int width, int height, boolean isSignature, Context context) {
        StoredInk stored = loadFreeHand(context, isSignature);
        if (stored == null) {
            return null;
        }
        // The smaller factor keeps all the ink inside the box. A stored 300 x 100 into 150 x 100
        // gives min(0.5, 1.0) = 0.5, which yields a 150 x 50 view.
        float scale = Math.min(width / stored.width, height / stored.height);
        return scaled(stored, scale, context);
    }

    /** The stored ink scaled to the given height, or null when none is stored. */
    public static View createFreeHandView(int height, boolean isSignature, Context context) {
        StoredInk stored = loadFreeHand(context, isSignature);
        if (stored == null) {
            return null;
        }
        // The height alone sets the factor, so the width follows the stored proportions, as in
        // getSignatureWidth.
        return scaled(stored, height / stored.height, context);
    }

    public static SignatureView createFreeHandView(ArrayList<ArrayList<Float>> inkList, int width, int height, float strokeWidth, Context context) {
        // The view keeps this list itself rather than a copy, so later changes to it show on the
        // next draw.
        return new SignatureView(context, inkList, width, height, strokeWidth);
    }

    private static SignatureView scaled(StoredInk stored, float scale, Context context) {
        // New lists are built, so the loaded ink is left unscaled.
        ArrayList<ArrayList<Float>> ink = new ArrayList<>();
        for (ArrayList<Float> stroke : stored.ink) {
            ArrayList<Float> out = new ArrayList<>(stroke.size());
            for (Float value : stroke) {
                out.add(value * scale);
            }
            ink.add(out);
        }
        // The pen never drops below 1 px: a 6 px pen at scale 0.1 would be 0.6, so 1 is used.
        return new SignatureView(context, ink, Math.round(stored.width * scale), Math.round(stored.height * scale),
                Math.max(1f, stored.strokeWidth * scale));
    }
}
