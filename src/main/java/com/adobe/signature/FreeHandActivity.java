/*
 * Hosts a SignatureView drawing pad. onCreate reads the type extra and builds the pad with a 3 dp
 * pen converted to pixels. Clear empties the pad, and Done runs done(). done() shifts every point
 * so the ink's box begins one pen width from the corner, saves the result through SignatureUtils,
 * and redraws it into a bitmap of the cropped size.
 */
package com.adobe.signature;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.adobe.fas.R;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * The drawing screen. The "type" extra says what is drawn: "FASSignature" or "FASInitials". Done
 * stores the strokes, cropped to their box, for that type and returns them as SIGNATURE_POINTS
 * with a PNG of them in BASE64_IMG_DATA; with no stroke drawn it ends as cancelled.
 */
public class FreeHandActivity extends Activity {
    public static final String BASE64_IMG_DATA = "BASE64_IMG_DATA";
    public static final String SIGNATURE_POINTS = "SIGNATURE_POINTS";
    private static final String FREE_HAND_TYPE = "type";
    private static final float PEN_WIDTH_DP = 3;

    /** True from the screen's creation until it is destroyed. */
    public static boolean active = false;

    private SignatureView mPad;
    private boolean mIsSignature;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        active = true;
        // Any type other than the initials key, including a missing extra, counts as a signature.
        mIsSignature = !SignatureUtils.INITIALS_KEY.equals(getIntent().getStringExtra(FREE_HAND_TYPE));
        setContentView(R.layout.activity_free_hand);
        ((TextView) findViewById(R.id.freeHandTitle)).setText(mIsSignature ? R.string.draw_signature : R.string.draw_initials);
        // On a display with density 2 the pen is 6 px, which is also the margin that done() adds
        // around the ink.
        float penWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PEN_WIDTH_DP, getResources().getDisplayMetrics());
        mPad = new SignatureView(this, penWidth);
        ((FrameLayout) findViewById(R.id.freeHandPad)).addView(mPad,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        findViewById(R.id.freeHandClear).setOnClickListener(v -> mPad.clear());
        findViewById(R.id.freeHandDone).setOnClickListener(v -> done());
    }

    private void done() {
        ArrayList<ArrayList<Float>> ink = mPad.getInkList();
        // A pad with no strokes returns RESULT_CANCELED with no data and leaves any stored ink
        // untouched.
        if (ink.isEmpty()) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        float pad = mPad.getStrokeWidth();
        // Starting at the extremes lets the first point set all four bounds; -Float.MAX_VALUE is
        // the lowest float, whereas Float.MIN_VALUE is positive.
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (ArrayList<Float> stroke : ink) {
            // Walks the x, y pairs; an odd trailing value is ignored.
            for (int i = 0; i + 1 < stroke.size(); i += 2) {
                minX = Math.min(minX, stroke.get(i));
                maxX = Math.max(maxX, stroke.get(i));
                minY = Math.min(minY, stroke.get(i + 1));
                maxY = Math.max(maxY, stroke.get(i + 1));
            }
        }
        SignatureUtils.StoredInk stored = new SignatureUtils.StoredInk();
        stored.ink = new ArrayList<>();
        for (ArrayList<Float> stroke : ink) {
            ArrayList<Float> moved = new ArrayList<>(stroke.size());
            for (int i = 0; i + 1 < stroke.size(); i += 2) {
                // Moves the box's top-left corner to (pad, pad). With pad 6 and minX 40, x 40
                // becomes 6 and x 100 becomes 66.
                moved.add(stroke.get(i) - minX + pad);
                moved.add(stroke.get(i + 1) - minY + pad);
            }
            stored.ink.add(moved);
        }
        // The box plus one pen width of margin on each side: with x from 40 to 100 and pad 6, the
        // width is 60 + 12 = 72.
        stored.width = maxX - minX + 2 * pad;
        stored.height = maxY - minY + 2 * pad;
        stored.strokeWidth = pad;
        // apply() updates the preferences in memory at once and writes to disk in the background,
        // so isFreeHandPresent already sees the new ink.
        SignatureUtils.storeFreeHand(this, mIsSignature, stored);

        // A view-only SignatureView of the cropped size. Because createBitmap is given that same
        // size, the scale is 1, so the PNG shows the ink at its drawn pixels.
        SignatureView cropped = SignatureUtils.createFreeHandView(stored.ink, Math.round(stored.width),
                Math.round(stored.height), stored.strokeWidth, this);
        Bitmap bitmap = cropped.createBitmap(Math.round(stored.width), Math.round(stored.height));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG keeps the transparent background of the ARGB_8888 bitmap.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);

        Intent result = new Intent();
        result.putExtra(BASE64_IMG_DATA, Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
        // ArrayList is Serializable, so the nested lists travel as a serializable extra.
        result.putExtra(SIGNATURE_POINTS, stored.ink);
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Reset here rather than in onPause, so active stays true while the screen is merely
        // covered.
        active = false;
        super.onDestroy();
    }
}
