/*
 * Draws a one-page PDF form with PDFBox and renders it to a bitmap through PdfRenderer. It then
 * hands a window of that bitmap to FASOpenCVFactoryTask and waits on the main looper for the rect
 * the task reports. The blank line must come back as a text field, the box as a cross or a
 * checkmark depending on the flag, and the circle as a disc. The form is written once for the
 * whole class, and each test renders it afresh.
 */
package com.adobe.fas.OpenCv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import com.adobe.fas.DataStorage.FASElement.FASElementType;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/** What a tap finds on a rendered page: a blank line gives a text field, a box a check or a cross. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FieldDetectionTest {
    /**
     * PDF space has its origin at the bottom left, so a top-down y becomes 792 − y; the line at y
     * 200 is drawn at 592.
     */
    private static final int PAGE_HEIGHT = 792;
    private static File sForm;

    /** A letter page with a blank line at y 200, a 16 pt box at (100, 300) and a circle of radius 15 pt around (400, 450). */
    @BeforeClass
    public static void writeForm() throws Exception {
        sForm = File.createTempFile("form", ".pdf");
        try (PDDocument doc = new PDDocument()) {
            PDPage page = new PDPage();
            doc.addPage(page);
            try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                cs.setLineWidth(1.5f);
                cs.moveTo(100, PAGE_HEIGHT - 200);
                cs.lineTo(400, PAGE_HEIGHT - 200);
                cs.stroke();
                // addRect takes the lower-left corner, so a box whose top is at 300 and which is
                // 16 tall starts at 792 − 316 = 476.
                cs.addRect(100, PAGE_HEIGHT - 316, 16, 16);
                cs.stroke();
                // Each of the four cubic curves approximates a quarter circle with control points
                // k = 0.5523·r from the ends; for r 15, k ≈ 8.28. They go counterclockwise from (x
                // + r, y).
                float x = 400, y = PAGE_HEIGHT - 450, r = 15, k = 0.5523f * r;
                cs.moveTo(x + r, y);
                cs.curveTo(x + r, y + k, x + k, y + r, x, y + r);
                cs.curveTo(x - k, y + r, x - r, y + k, x - r, y);
                cs.curveTo(x - r, y - k, x - k, y - r, x, y - r);
                cs.curveTo(x + k, y - r, x + r, y - k, x + r, y);
                cs.stroke();
            }
            doc.save(sForm);
        }
    }

    private static Bitmap renderPage() throws Exception {
        PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(sForm, ParcelFileDescriptor.MODE_READ_ONLY));
        PdfRenderer.Page page = renderer.openPage(0);
        Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        // A new ARGB bitmap is transparent, so it is filled white first; the strokes then stand
        // out on the white.
        bitmap.eraseColor(0xFFFFFFFF);
        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        page.close();
        renderer.close();
        return bitmap;
    }

    /**
     * Returns the first rect the task reports for the window, or null if none arrives within about
     * 10 s (400 rounds of 25 ms). The comb-field pass callbacks are ignored.
     */
    private static FASRect detect(Bitmap page, int left, int top, int width, int height, boolean checkType) throws Exception {
        final FASRect[] found = new FASRect[1];
        FASOpenCVFactoryTask task = new FASOpenCVFactoryTask(new FASIOpenCvOnTaskCompleted() {
            @Override
            public void onOpenCVTaskCompleted(FASRect rect, boolean enableAdd, boolean finished, boolean border) {
                found[0] = rect;
            }

            @Override
            public void onOpenCVTaskCompletedCombFieldDetectionPass2(FASRect rect, boolean border, boolean enableAdd) {
            }

            @Override
            public void onOpenCVTaskCompletedCombFieldDetectionPass3(FASRect rect, boolean border, boolean enableAdd) {
            }
        }, false, false, 1);
        task.setImageParameters(page, left, top, width, height, checkType, true);
        task.execute();
        // Each round idles the main looper so a result posted to it is delivered; the loop ends as
        // soon as found[0] is set.
        for (int i = 0; i < 400 && found[0] == null; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        return found[0];
    }

    @Test
    public void blankLineGivesTextFieldOnTheLine() throws Exception {
        FASRect rect = detect(renderPage(), 150, 180, 120, 40, false);
        assertEquals(FASElementType.FASElementTypeText, rect.getElementType());
        // The line lies at page y 200 and the window starts at 180, so the rect's y is read
        // relative to the window: 200 − 180 = 20, within 2.
        assertEquals(20, rect.getOriginY(), 2);
        assertTrue("spans the window: " + rect.getWidth(), rect.getWidth() > 100);
    }

    @Test
    public void boxGivesCheckOrCrossAsLastChosen() throws Exception {
        Bitmap page = renderPage();
        // The 40×40 window at (90, 290) encloses the 16 pt box at (100, 300) with margin. The same
        // window gives a cross with the flag off and a checkmark with it on.
        FASRect cross = detect(page, 90, 290, 40, 40, false);
        assertEquals(FASElementType.FASElementTypeCross, cross.getElementType());
        assertEquals(16, cross.getWidth(), 3);
        assertEquals(FASElementType.FASElementTypeCheckmark, detect(page, 90, 290, 40, 40, true).getElementType());
    }

    @Test
    public void circleGivesDiscOfItsRadius() throws Exception {
        // The window is centred on the circle's centre (400, 450); the expected width of 15 is the
        // radius, within 3.
        FASRect disc = detect(renderPage(), 375, 425, 50, 50, false);
        assertEquals(FASElementType.FASElementTypeDisc, disc.getElementType());
        assertEquals(15, disc.getWidth(), 3);
    }
}
