/*
 * Drives the home screen's sign menu under Robolectric: openSignMenu clicks the toolbar sign item
 * and returns the content of the newest popup window. create taps a create button in that menu,
 * takes the drawing activity the click started for a result, draws one stroke in it and feeds its
 * result back to home. shownInk finds the ink view a menu row shows. The one test draws a wide
 * signature and narrow initials, then deletes and redraws the signature narrower, then deletes the
 * initials.
 */
package com.adobe.signature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.adobe.fas.Home.FASHome;
import com.adobe.fas.R;
import com.adobe.fas.Util.FASSignatureUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/** Job: create, show, replace and delete a signature (and initials) from the home's sign menu. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SignatureMenuFromHomeTest {

    @Before
    public void newProcess() throws Exception {
        com.adobe.fas.NewProcess.reset();
    }

    private static View openSignMenu(FASHome home) {
        shadowOf(home).clickMenuItem(R.id.action_home_sign);
        assertTrue(FASSignatureUtils.isSignatureMenuOpen());
        // The popup is taken as the application's latest popup window, so this relies on the sign
        // menu being the newest popup shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView();
    }

    /** Taps create in the menu, draws one stroke in the drawing screen it starts and hands the result back. */
    private static void create(FASHome home, int createButton, int requestCode, float width) {
        openSignMenu(home).findViewById(createButton).performClick();
        // Moves the main looper's clock on by 200 ms, so work the click posted with a delay of up
        // to that much runs before the started activity is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(FreeHandActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        ActivityController<FreeHandActivity> draw = Robolectric.buildActivity(FreeHandActivity.class, started.intent).setup();
        // The stroke spans x from 50 to 50 + width, so width sets how broad the ink is: 400 for
        // the signature, and 100 for the initials and for the replacement signature.
        FreeHandActivityTest.stroke(draw.get(), 50, 100, 50 + width, 160);
        draw.get().findViewById(R.id.freeHandDone).performClick();
        // Robolectric does not pass results between activities by itself, so this delivers the
        // drawing screen's result code and data to home under the started intent's request code.
        shadowOf(home).receiveResult(started.intent, shadowOf(draw.get()).getResultCode(), shadowOf(draw.get()).getResultIntent());
        draw.pause().stop().destroy();
        assertFalse(FASSignatureUtils.isSignatureMenuOpen());
    }

    /**
     * Asserts the row is visible, then returns its first direct child that is a SignatureView;
     * nested children are not searched.
     */
    private static SignatureView shownInk(View menu, int rowId) {
        ViewGroup row = menu.findViewById(rowId);
        assertEquals(View.VISIBLE, row.getVisibility());
        for (int i = 0; i < row.getChildCount(); i++) {
            if (row.getChildAt(i) instanceof SignatureView) return (SignatureView) row.getChildAt(i);
        }
        throw new AssertionError("no ink shown");
    }

    @Test
    public void signatureAndInitialsAreDrawnShownReplacedAndDeleted() {
        FASHome home = Robolectric.buildActivity(FASHome.class).setup().get();
        create(home, R.id.createSignature, FASSignatureUtils.SELECT_SIGNATURE, 400);
        create(home, R.id.createInitials, FASSignatureUtils.SELECT_INITIALS, 100);

        View menu = openSignMenu(home);
        assertEquals(View.GONE, menu.findViewById(R.id.createSignature).getVisibility());
        SignatureView signature = shownInk(menu, R.id.signature);
        SignatureView initials = shownInk(menu, R.id.initials);
        // Strokes of 400 and 100 give a 4:1 ratio, and the assertion asks only for more than 2:1.
        assertTrue(signature.getSignatureViewWidth() > 2 * initials.getSignatureViewWidth());

        // replace the signature: delete it, then draw a narrower one
        menu.findViewById(R.id.deleteSignature).performClick();
        // true stands for the signature and false for the initials, as the checks after deleting
        // the initials show.
        assertFalse(SignatureUtils.isFreeHandPresent(true, home));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.createSignature).getVisibility());
        FASSignatureUtils.dismissSignatureMenu();
        create(home, R.id.createSignature, FASSignatureUtils.SELECT_SIGNATURE, 100);
        menu = openSignMenu(home);
        // The new signature used the same 100-pixel stroke as the initials, so the two widths must
        // agree within 2.
        assertEquals(initials.getSignatureViewWidth(), shownInk(menu, R.id.signature).getSignatureViewWidth(), 2);

        // delete the initials
        menu.findViewById(R.id.deleteInitials).performClick();
        assertFalse(SignatureUtils.isFreeHandPresent(false, home));
        assertTrue(SignatureUtils.isFreeHandPresent(true, home));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.createInitials).getVisibility());
    }
}
