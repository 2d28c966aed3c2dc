/*
 * Drives the form viewer under Robolectric through two user jobs: filling a text field from a
 * stored personal-data profile, and drawing, placing, sharing and reopening a signature. Each test
 * opens a one-page form through FormViewerTest helpers and closes the first-launch guide with
 * shown. It then works the viewer through menu clicks and popup views, and waits until the page
 * gains an element. only returns the single element of a type. sharedPage triggers the share
 * action and renders the PDF it wrote, so page pixels can be compared before and after signing.
 */
package com.adobe.fas.Document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import com.adobe.fas.DataStorage.FASElement;
import com.adobe.fas.PersonalData.FASPersonalDataUtils;
import com.adobe.fas.R;
import com.adobe.signature.FreeHandActivity;
import com.adobe.signature.FreeHandActivityTest;
import com.adobe.signature.SignatureView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.LinkedHashMap;

/** Signature and profile jobs in the form viewer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // as FormViewerTest: the viewer without the app's sign-in start
public class SignAndProfileInViewerTest {

    @Before
    public void freshStore() throws Exception {
        // Reuses FormViewerTest's reset. The signature test calls it again between closing and
        // reopening the viewer, and still finds the document by its uuid afterwards, so whatever
        // this clears must leave saved documents reachable.
        new FormViewerTest().freshStore();
    }

    /** The help guide shows on the first launch; a menu tap closes it, as the viewer does. */
    private static FASPageViewer shown(FASDocumentViewer viewer) throws Exception {
        FASPageViewer page = FormViewerTest.page(viewer);
        // Tapping the sign item is what closes the guide; when the guide is already hidden nothing
        // is tapped, so this helper opens no sign menu on later launches.
        if (viewer.findViewById(R.id.guide_container).getVisibility() == View.VISIBLE) {
            shadowOf(viewer).clickMenuItem(R.id.action_sign);
        }
        return page;
    }

    private static FASElement only(FASPageViewer page, FASElement.FASElementType type) {
        FASElement found = null;
        for (FASElement element : page.getPage().getElements()) {
            if (element.getType() == type) {
                // Fails as soon as a second element of the same type appears, so the helper
                // catches duplicates as well as absence.
                assertTrue(found == null);
                found = element;
            }
        }
        assertTrue(found != null);
        return found;
    }

    /** Shares as the viewer's share action does; returns the first page of the shared PDF as RGB pixels. */
    private static int[] sharedPage(FASDocumentViewer viewer, String title) throws Exception {
        shadowOf(viewer).clickMenuItem(R.id.share);
        // The share work finishes off the main thread; the chooser intent being started is taken
        // as the sign that the PDF file exists on disk.
        FormViewerTest.waitFor(() -> {
            Intent started = shadowOf(viewer).getNextStartedActivity();
            return started != null && Intent.ACTION_CHOOSER.equals(started.getAction());
        });
        // The shared file is read back from the external cache, named after the title passed in
        // plus .pdf.
        try (org.apache.pdfbox.pdmodel.PDDocument out = org.apache.pdfbox.pdmodel.PDDocument.load(new java.io.File(viewer.getExternalCacheDir(), title + ".pdf"))) {
            // Renders page 0 at scale 0.5 of PDFBox's 72 dpi base, so a 612-point-wide page comes
            // out 306 pixels wide.
            java.awt.image.BufferedImage image = new org.apache.pdfbox.rendering.PDFRenderer(out).renderImage(0, 0.5f);
            // Packed ARGB ints in row-major order with the image width as stride, so index i is
            // pixel x = i % width, y = i / width.
            return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
        }
    }

    @Test
    public void tappingAFilledProfileRowPutsItsValueOnThePage() throws Exception {
        LinkedHashMap<String, Object> profile = new LinkedHashMap<>();
        profile.put("First Name", "Ada");
        // The profile is stored before the viewer opens, so the login menu lists a First Name row.
        FASPersonalDataUtils.createPersonalDataSet(profile, RuntimeEnvironment.getApplication());
        FASDocumentViewer viewer = FormViewerTest.open(FormViewerTest.writeForm(1), "form").get();
        FASPageViewer page = shown(viewer);

        shadowOf(viewer).clickMenuItem(R.id.action_login);
        // Idles the main looper so the profile rows are inflated before they are looked up by
        // their tag, the field name.
        ShadowLooper.idleMainLooper();
        viewer.findViewById(R.id.userDetail).findViewWithTag("First Name").performClick();
        // Waits until the page holds one element, the text placed by the tap.
        FormViewerTest.waitForElement(page, 1);
        assertEquals("Ada", only(page, FASElement.FASElementType.FASElementTypeText).getContent().getData().toString());
    }

    @Test
    public void theStoredSignatureIsPlacedOnThePageAndSavedWithTheDocument() throws Exception {
        ActivityController<FASDocumentViewer> controller = FormViewerTest.open(FormViewerTest.writeForm(1), "signed");
        FASDocumentViewer viewer = controller.get();
        FASPageViewer page = shown(viewer);
        // Baseline render of the unsigned page, compared pixel by pixel with the signed render
        // below.
        int[] unsigned = sharedPage(viewer, "signed");

        // draw a signature from the viewer's sign menu
        shadowOf(viewer).clickMenuItem(R.id.action_sign);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.createSignature).performClick();
        // Advances the main looper 200 ms so delayed work after the create tap runs, then polls
        // until the drawing activity has been started for a result.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        FormViewerTest.waitFor(() -> shadowOf(viewer).peekNextStartedActivityForResult() != null);
        Intent drawIntent = shadowOf(viewer).getNextStartedActivityForResult().intent;
        // Built from the very intent the viewer started, so the result below is matched to that
        // request.
        ActivityController<FreeHandActivity> draw = Robolectric.buildActivity(FreeHandActivity.class, drawIntent).setup();
        FreeHandActivityTest.stroke(draw.get(), 50, 100, 350, 160);
        draw.get().findViewById(R.id.freeHandDone).performClick();
        // Hands the drawing's result code and data back to the viewer as if the activity had
        // finished; the signature then appears as a row in the sign menu.
        shadowOf(viewer).receiveResult(drawIntent, shadowOf(draw.get()).getResultCode(), shadowOf(draw.get()).getResultIntent());

        // tap it in the menu: it lands on the page as ink
        shadowOf(viewer).clickMenuItem(R.id.action_sign);
        menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        android.view.ViewGroup row = menu.getContentView().findViewById(R.id.signature);
        View ink = null;
        // Keeps the last SignatureView child of the row; if there is none, ink stays null and the
        // click throws, failing the test.
        for (int i = 0; i < row.getChildCount(); i++) {
            if (row.getChildAt(i) instanceof SignatureView) ink = row.getChildAt(i);
        }
        ink.performClick();
        FormViewerTest.waitForElement(page, 1);
        FASElement signature = only(page, FASElement.FASElementType.FASElementTypeSignature);
        assertTrue(signature.getContent().getData() instanceof java.util.ArrayList);

        // the shared PDF shows the ink: its page (at half scale) is darker than before, and only inside the signature
        int[] signed = sharedPage(viewer, "signed");
        android.graphics.RectF box = signature.getRect();
        int darker = 0;
        for (int i = 0; i < signed.length; i++) {
            // Compares only the low byte, the blue channel; a pixel counts as inked when it
            // dropped by more than 64, for example from 255 to 180.
            if ((signed[i] & 0xFF) + 64 < (unsigned[i] & 0xFF)) {
                darker++;
                // 306 is the rendered width in pixels at scale 0.5, used to turn the array index
                // back into x and y.
                int x = i % 306, y = i / 306;
                // The element's rect is halved to match the half-scale render, with a 3-pixel
                // margin, so any inked pixel outside the signature box fails.
                assertTrue(x > box.left / 2 - 3 && x < box.right / 2 + 3 && y > box.top / 2 - 3 && y < box.bottom / 2 + 3);
            }
        }
        assertTrue(darker > 50);

        // saved with the document: reopened, the page holds the same signature
        String uuid = viewer.getDocument().getUuid();
        // Closing the viewer through destroy before reopening it by uuid alone means the signature
        // must come from what was saved, not from the live page.
        controller.pause().stop().destroy();
        freshStore();
        Intent reopen = new Intent(RuntimeEnvironment.getApplication(), FASDocumentViewer.class).putExtra(FASDocumentViewer.DOCUMENT_UUID, uuid);
        FASPageViewer again = FormViewerTest.page(Robolectric.buildActivity(FASDocumentViewer.class, reopen).setup().get());
        assertEquals(signature.getContent().getData().toString(),
                only(again, FASElement.FASElementType.FASElementTypeSignature).getContent().getData().toString());
    }
}
