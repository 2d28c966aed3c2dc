/*
 * Tests FreeHandActivity by opening it with a type extra and drawing through touch events
 * dispatched to its pad. The first test draws two strokes as initials and checks the returned
 * points, the cropped PNG and the stored ink that SignatureUtils reads back. The second draws,
 * clears, and checks that Done then cancels and stores nothing.
 */
package com.adobe.signature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.adobe.fas.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FreeHandActivityTest {

    /**
     * Runs the activity through setup (create, start, resume) with the type extra, which the tests
     * set to "FASInitials" or "FASSignature".
     */
    static ActivityController<FreeHandActivity> open(String type) {
        Intent intent = new Intent().putExtra("type", type);
        return Robolectric.buildActivity(FreeHandActivity.class, intent).setup();
    }

    /** Draws one stroke from (x0, y0) to (x1, y1) on the drawing pad with touch events. */
    public static void stroke(Activity activity, float x0, float y0, float x1, float y1) {
        // The events go to the first child of the freeHandPad container, not to the container
        // itself.
        View pad = ((ViewGroup) activity.findViewById(R.id.freeHandPad)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // Three events at 0, 10 and 20 ms: down at the start, one move at the midpoint, and up at
        // the end. Each stroke therefore yields three points.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    @Test
    public void drawnInitialsAreReturnedCroppedAndStored() throws Exception {
        ActivityController<FreeHandActivity> controller = open("FASInitials");
        FreeHandActivity activity = controller.get();
        assertTrue(FreeHandActivity.active);
        // The strokes span x 100 to 300 and y 100 to 200, a 200 by 100 box. The second stroke is
        // flat at y 200 from x 120 to 140.
        stroke(activity, 100, 100, 300, 150);
        stroke(activity, 120, 200, 140, 200);
        activity.findViewById(R.id.freeHandDone).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        @SuppressWarnings("unchecked")
        ArrayList<ArrayList<Float>> points = (ArrayList<ArrayList<Float>>) result.getSerializableExtra(FreeHandActivity.SIGNATURE_POINTS);
        // One list per stroke, holding x, y pairs, so the first stroke's three points give six
        // floats.
        assertEquals(2, points.size());
        float pen = points.get(0).get(0); // the crop leaves the pen width as margin
        assertEquals(6, points.get(0).size());
        // Cropping shifts the box's corner (100, 100) to (pen, pen). The third point's x of 300
        // becomes 300 − 100 + pen, and the second stroke's starting y of 200 becomes 200 − 100 +
        // pen.
        assertEquals(pen + 200, points.get(0).get(4), 0.01f);
        assertEquals(pen + 100, points.get(1).get(1), 0.01f);
        byte[] png = Base64.decode(result.getStringExtra(FreeHandActivity.BASE64_IMG_DATA), Base64.NO_WRAP);
        // Decoded with the JDK's ImageIO on the host JVM. getRGB returns ARGB, so >>> 24 isolates
        // the alpha.
        java.awt.image.BufferedImage image = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(png));
        // The 200-wide box plus a pen-width margin on each side.
        assertEquals(Math.round(200 + 2 * pen), image.getWidth());
        assertEquals(0xFF000000, image.getRGB(Math.round(pen + 30), Math.round(pen + 100))); // on the second stroke: black ink
        assertEquals(0, image.getRGB(Math.round(pen + 150), Math.round(pen + 80)) >>> 24); // off the ink: transparent

        // stored for initials only; the stored ink keeps its proportions (200 + 2 pen wide, 100 + 2 pen high)
        assertTrue(SignatureUtils.isFreeHandPresent(false, activity));
        assertFalse(SignatureUtils.isFreeHandPresent(true, activity));
        // Scaled to height 50, the stored ink keeps the box's ratio. If pen were 5, 210 × 50 / 110
        // = 95.45 rounds to 95.
        int expectedWidth = Math.round((200 + 2 * pen) * 50 / (100 + 2 * pen));
        assertEquals(expectedWidth, SignatureUtils.getSignatureWidth(50, false, activity));
        SignatureView view = (SignatureView) SignatureUtils.createFreeHandView(50, false, activity);
        assertEquals(expectedWidth, view.getSignatureViewWidth());
        assertEquals(50, view.getSignatureViewHeight());
        // Destroying the activity clears the static active flag that was set while it was open.
        controller.destroy();
        assertFalse(FreeHandActivity.active);
    }

    @Test
    public void doneWithNoStrokeCancelsAndStoresNothing() {
        FreeHandActivity activity = open("FASSignature").get();
        // A stroke drawn and then cleared leaves no ink, so Done behaves as if nothing had been
        // drawn.
        stroke(activity, 10, 10, 50, 50);
        activity.findViewById(R.id.freeHandClear).performClick();
        activity.findViewById(R.id.freeHandDone).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent());
        // Opened as a signature, so it is the signature store, selected by true, that must stay
        // empty.
        assertFalse(SignatureUtils.isFreeHandPresent(true, activity));
        assertNull(SignatureUtils.createFreeHandView(50, true, activity));
    }
}
