/*
 * Robolectric tests of FASDocumentViewer, opened either by file path, title and URI, or by a
 * stored document's uuid. The tests write letter-size PDFs with PDFBox, open them and wait for the
 * first page to render. They then act on that page through taps converted from PDF points to view
 * pixels, drags dispatched through the window, and the element menu's buttons. Before each test
 * the store singleton is reset, and it is reset again before a reopen, so a reopened document
 * comes through a new store instance. Waits poll the main looper because rendering, saving and
 * export finish off the test thread.
 */
package com.adobe.fas.Document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.function.BooleanSupplier;

/** The form viewer as the home screen and the document browser start it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FormViewerTest {

    /** The account manager the viewer loads signs up for sign-in news process-wide; this application never started it. */
    @org.junit.AfterClass
    public static void forgetAccountManagerSignInObserver() throws Exception {
        // Reflection reaches the account manager's private observer and the auth manager's client
        // list, then removes that observer from the list so it does not carry into later test
        // classes.
        java.lang.reflect.Field observer = com.adobe.fas.auth.FasAccountManager.class.getDeclaredField("mLoginObserver");
        observer.setAccessible(true);
        java.lang.reflect.Field clients = com.adobe.creativesdk.foundation.internal.auth.AdobeAuthManager.class.getDeclaredField("mLoginClients");
        clients.setAccessible(true);
        ((java.util.List<?>) clients.get(com.adobe.creativesdk.foundation.internal.auth.AdobeAuthManager.sharedAuthManager()))
                .remove(observer.get(com.adobe.fas.auth.FasAccountManager.INSTANCE));
    }

    /** The store is a process-wide singleton: each test's application gets its own. */
    @org.junit.Before
    public void freshStore() throws Exception {
        com.facebook.FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication()); // as FillAndSignApplication does, for the account manager
        // Setting the static field to null makes the next getInstance build a store for the
        // current application.
        java.lang.reflect.Field store = com.adobe.fas.DataStorage.FASDocStore.class.getDeclaredField("sDocStore");
        store.setAccessible(true);
        store.set(null, null);
        // Drops file provider roots remembered from an earlier application.
        com.adobe.fas.NewProcess.forgetFileProviderRoots();
    }

    /** A filled form: "Jane Doe" on the line and a check mark below it. */
    static FASPageViewer fill(FASDocumentViewer viewer) throws Exception {
        // A tap on the line at 250,195 makes the text field and a name is typed in. A tap at
        // 150,400 makes a second element, which the ellipsis menu turns into a checkmark. A final
        // tap on empty space at 300,700 moves focus off the mark before the page is returned.
        FASPageViewer page = page(viewer);
        // Count 1: exactly one element must exist after the tap.
        tapForElement(page, 250, 195, 1);
        ((FASAutoCompleteTextView) page.getLastFocusedElementViewer().getElementView()).setText("Jane Doe");
        ShadowLooper.idleMainLooper();
        tapForElement(page, 150, 400, 2);
        click(page, com.adobe.fas.R.id.ellipsisButton);
        click(page, com.adobe.fas.R.id.checkButton);
        // The type change may land after the click's looper work, so the test waits until element
        // 1 is a checkmark.
        waitFor(() -> page.getPage().getElement(1).getType() == com.adobe.fas.DataStorage.FASElement.FASElementType.FASElementTypeCheckmark);
        tap(page, 300, 700);
        ShadowLooper.idleMainLooper();
        return page;
    }

    /** A letter-size form of the given pages, each with a blank line at y 200 from the top. */
    static File writeForm(int pages) throws Exception {
        File form = File.createTempFile("form", ".pdf", RuntimeEnvironment.getApplication().getCacheDir());
        try (PDDocument doc = new PDDocument()) {
            for (int i = 0; i < pages; i++) {
                PDPage page = new PDPage();
                doc.addPage(page);
                try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                    cs.setLineWidth(1.5f);
                    cs.moveTo(100, 792 - 200);
                    cs.lineTo(400, 792 - 200);
                    cs.stroke();
                }
            }
            doc.save(form);
        }
        return form;
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each sleep, so one that already holds returns at once.
        // Otherwise there are up to 600 rounds of a 20 ms sleep and a main looper idle, about 12
        // s, before the test fails.
        for (int i = 0; i < 600; i++) {
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        throw new AssertionError("timed out");
    }

    /** Opens a file as FASDocumentBrowser.openPDF does; returns once the first page shows. */
    static ActivityController<FASDocumentViewer> open(File file, String title) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, FASDocumentViewer.class)
                .putExtra(FASDocumentViewer.DOCUMENT_PATH, file.getAbsolutePath())
                .putExtra(FASDocumentViewer.DOCUMENT_TITLE, title)
                .putExtra(FASDocumentViewer.DOCUMENT_URI, Uri.fromFile(file));
        // setup takes the viewer to resumed; the first page may still be rendering, which page()
        // waits for.
        ActivityController<FASDocumentViewer> controller = Robolectric.buildActivity(FASDocumentViewer.class, intent).setup();
        return controller;
    }

    static FASPageViewer page(FASDocumentViewer viewer) throws Exception {
        FASViewPager pager = viewer.findViewById(com.adobe.fas.R.id.viewpager);
        // The pager may not have a focused child yet, and any child is enough to look into.
        waitFor(() -> pager.getFocusedChild() != null || pager.getChildCount() > 0);
        final FASPageViewer[] shown = new FASPageViewer[1];
        waitFor(() -> {
            // Prefers the focused page and falls back to the first child; each child's first child
            // is the FASPageViewer.
            View child = pager.getFocusedChild() != null ? pager.getFocusedChild() : pager.getChildAt(0);
            shown[0] = (FASPageViewer) ((android.view.ViewGroup) child).getChildAt(0);
            // The page is looked up again on each poll, because the child may be replaced before
            // rendering completes.
            return shown[0] != null && shown[0].isPageRenderingComplete();
        });
        return shown[0];
    }

    static Bitmap shownImage(FASPageViewer page) {
        ImageView image = page.findViewById(com.adobe.fas.R.id.imageview);
        // Reads the bitmap the page's image view is showing.
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    static boolean hasInk(Bitmap bitmap) {
        // Samples every second pixel in both directions, a quarter of all pixels. Alpha is masked
        // off, and the first pixel that is not pure white counts as ink.
        for (int y = 0; y < bitmap.getHeight(); y += 2) {
            for (int x = 0; x < bitmap.getWidth(); x += 2) {
                if ((bitmap.getPixel(x, y) & 0xFFFFFF) != 0xFFFFFF) return true;
            }
        }
        return false;
    }


    /** Taps the page at a point given in PDF points from the top left, as a finger would. */
    static void tap(FASPageViewer page, float pdfX, float pdfY) throws Exception {
        android.graphics.RectF content = page.getImageContentRect();
        // Maps PDF points to view pixels through the image's content rect over a 612x792 letter
        // page; with a content width of 1224 px, pdfX 250 lands 500 px from its left edge.
        float x = content.left + pdfX * content.width() / 612f;
        float y = content.top + pdfY * content.height() / 792f;
        long now = android.os.SystemClock.uptimeMillis();
        page.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        // Up follows down 50 ms later at the same spot, giving a tap rather than a drag.
        page.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Taps until the page holds count elements: a tap first unfocuses a focused mark. */
    static com.adobe.fas.DataStorage.FASElement tapForElement(FASPageViewer page, float pdfX, float pdfY, int count) throws Exception {
        // Up to three taps. After each one, the count gets up to 100 rounds of 20 ms to reach the
        // target before the next tap.
        for (int i = 0; i < 3 && page.getPage().getNumElements() < count; i++) {
            tap(page, pdfX, pdfY);
            for (int j = 0; j < 100 && page.getPage().getNumElements() < count; j++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
        }
        // Then requires exactly count elements and returns the one at index count - 1.
        return waitForElement(page, count);
    }

    static com.adobe.fas.DataStorage.FASElement waitForElement(FASPageViewer page, int count) throws Exception {
        waitFor(() -> page.getPage().getNumElements() == count);
        // Returns the element at count - 1, the one the callers have just made.
        return page.getPage().getElement(count - 1);
    }

    static void click(View root, int id) {
        View button = root.findViewById(id);
        // A missing menu button fails the assertion here rather than causing a
        // NullPointerException later.
        assertNotNull(button);
        button.performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void sampleFormAndAMultiPagePdfRenderAndThePagerTurnsPages() throws Exception {
        // The asset is copied to a file because the viewer opens documents by path.
        File sample = File.createTempFile("sample", ".pdf", RuntimeEnvironment.getApplication().getCacheDir());
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("Sample Form.pdf");
             FileOutputStream out = new FileOutputStream(sample)) {
            in.transferTo(out);
        }
        FASDocumentViewer viewer = open(sample, "Sample Form").get();
        assertEquals(1, viewer.getDocument().getNumPages());
        // Ink in the rendered bitmap shows the page was drawn, not just laid out.
        assertTrue(hasInk(shownImage(page(viewer))));

        viewer = open(writeForm(3), "Three pages").get();
        FASViewPager pager = viewer.findViewById(com.adobe.fas.R.id.viewpager);
        // The adapter has one item per PDF page.
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(hasInk(shownImage(page(viewer))));
        // Jumps to the last page without animation, so the counter updates on the next idle.
        pager.setCurrentItem(2, false);
        ShadowLooper.idleMainLooper();
        // The counter is 1-based, so item 2 of 3 reads 3/3.
        assertEquals("3/3", ((TextView) viewer.findViewById(com.adobe.fas.R.id.pageNumberTxt)).getText().toString());
    }

    /** A finger pressed on a view's left middle that moves across by dx px in steps and lifts. */
    static void touch(View view, float dx) {
        long now = android.os.SystemClock.uptimeMillis();
        // The finger starts at x 0, half-way down the view.
        float x = 0, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 4; step++) {
            // Four moves of dx/4 each, 10 ms apart; for dx 40 the finger passes 10, 20, 30 and 40.
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 10 * step, android.view.MotionEvent.ACTION_MOVE, x + dx * step / 4, y, 0));
        }
        // Lifts at dx, 50 ms after the press.
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x + dx, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** The system's part of a drag that an element started: its events go through the window to a point of the page. */
    static void drop(FASPageViewer page, float pdfX, float pdfY) {
        android.graphics.RectF content = page.getImageContentRect();
        int[] at = new int[2];
        page.getLocationInWindow(at);
        // Window coordinates: the page's location in the window, plus the content offset, plus the
        // PDF point scaled as in tap.
        float x = at[0] + content.left + pdfX * content.width() / 612f, y = at[1] + content.top + pdfY * content.height() / 792f;
        // The events carry a plain-text description labelled "pos" and no clip data or local
        // state.
        android.content.ClipDescription text = new android.content.ClipDescription("pos", new String[] {"text/plain"});
        // The events go in the order Android sends them for a drag that ends in a drop, with an
        // idle after each so the page can handle it.
        for (int action : new int[] {android.view.DragEvent.ACTION_DRAG_STARTED, android.view.DragEvent.ACTION_DRAG_LOCATION, android.view.DragEvent.ACTION_DROP, android.view.DragEvent.ACTION_DRAG_ENDED}) {
            // Dispatching through the view root sends the event to the view under the point.
            page.getViewRootImpl().dispatchDragEvent(android.view.DragEvent.obtain(action, x, y, 0, 0, 0, null, text, null, null, null, true));
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Uses one page to cover the element menu. A tap on the line makes a text field that sits on
     * it and then becomes a comb field, which its handle widens. Three further taps make a check,
     * a cross and a dot, and the dot is dragged to a new place. A fifth element is then made
     * larger and deleted.
     */
    @Test
    public void tapOnABlankLinePlacesATextFieldAndTheMenusMakeAndChangeElements() throws Exception {
        FASDocumentViewer viewer = open(writeForm(1), "Line").get();
        FASPageViewer page = page(viewer);

        tap(page, 250, 195);
        com.adobe.fas.DataStorage.FASElement text = waitForElement(page, 1);
        assertEquals(com.adobe.fas.DataStorage.FASElement.FASElementType.FASElementTypeText, text.getType());
        FASAutoCompleteTextView field = (FASAutoCompleteTextView) page.getLastFocusedElementViewer().getElementView();
        android.graphics.RectF content = page.getImageContentRect();
        // Converts the field's bottom edge back to PDF points from the top; it must lie within 6
        // points of the line at 200.
        assertEquals("sits on the line", 200, (field.getY() + field.getHeight() - content.top) * 792 / content.height(), 6);
        field.setText("Jane Doe");
        ShadowLooper.idleMainLooper();
        click(page, com.adobe.fas.R.id.ellipsisButton);
        click(page, com.adobe.fas.R.id.combButton);
        assertEquals(com.adobe.fas.DataStorage.FASElement.FASElementType.FASElementTypeCombField, waitForElement(page, 1).getType());
        FASElementViewer comb = page.getLastFocusedElementViewer();
        float space = comb.getElement().getLetterSpace();
        // A 40 px drag on the comb's handle.
        touch(comb.getImageButton(), 40);
        assertEquals("dragging the handle 40 px widens the comb by 0.1 em", space + 0.1f, comb.getElement().getLetterSpace(), 0.001f);

        int[] buttons = {com.adobe.fas.R.id.checkButton, com.adobe.fas.R.id.crossButton, com.adobe.fas.R.id.dotButton};
        com.adobe.fas.DataStorage.FASElement.FASElementType[] types = {
                com.adobe.fas.DataStorage.FASElement.FASElementType.FASElementTypeCheckmark,
                com.adobe.fas.DataStorage.FASElement.FASElementType.FASElementTypeCross,
                com.adobe.fas.DataStorage.FASElement.FASElementType.FASElementTypeDisc};
        for (int i = 0; i < 3; i++) {
            // Each new mark is element 2 + i, placed on the y 400 row at x 100, 200 and then 300.
            tapForElement(page, 100 + 100 * i, 400, 2 + i);
            click(page, com.adobe.fas.R.id.ellipsisButton);
            click(page, buttons[i]);
            assertEquals(types[i], waitForElement(page, 2 + i).getType());
        }
        // Index 3 is the dot, the last of the three marks.
        com.adobe.fas.DataStorage.FASElement dot = page.getPage().getElement(3);
        View dotView = null; // moved by a drag: the drop places its centre
        for (int i = 0; i < page.getPageView().getChildCount(); i++) {
            // Element views are tagged with their element, so comparing tags by reference finds
            // the dot's view.
            if (page.getPageView().getChildAt(i).getTag() == dot) dotView = page.getPageView().getChildAt(i);
        }
        touch(dotView, 0); // a press focuses the dot: a drag starts only with its border shown
        touch(dotView, 20);
        // The drop point is given in PDF points, and the dot's rect is compared in the same units,
        // within 2.
        drop(page, 500, 300);
        assertEquals("the dot's centre moved to the drop point", 500, dot.getRect().centerX(), 2);
        assertEquals(300, dot.getRect().centerY(), 2);

        // The fifth element comes from a tap on empty space at 300,600.
        com.adobe.fas.DataStorage.FASElement last = tapForElement(page, 300, 600, 5);
        float size = last.getSize();
        click(page, com.adobe.fas.R.id.incButton);
        // incButton makes the focused element larger.
        assertTrue(last.getSize() > size);
        click(page, com.adobe.fas.R.id.delButton);
        // delButton removes the focused element, leaving the four earlier ones.
        assertEquals(4, page.getPage().getNumElements());
    }

    /**
     * Destroying a filled viewer leaves the document's JSON file, metadata title and thumbnail.
     * Reopening by uuid through a new store then shows the text field and the checkmark.
     */
    @Test
    public void leavingTheViewerSavesTheFormAndReopeningShowsTheSameElements() throws Exception {
        ActivityController<FASDocumentViewer> controller = open(writeForm(1), "Saved form");
        fill(controller.get());
        String uuid = controller.get().getDocument().getUuid();
        controller.pause().stop().destroy();
        Context app = RuntimeEnvironment.getApplication();
        // The document is stored as <uuid>.json in the app's files directory.
        assertTrue(new File(app.getFilesDir(), uuid + ".json").exists());
        assertEquals("Saved form", com.adobe.fas.DataStorage.FASDocStore.getInstance(app).getMetadata(uuid).getTitle());
        // The thumbnail may appear after destroy returns, so the test waits for it.
        waitFor(() -> com.adobe.fas.DataStorage.FASDocStore.getInstance(app).thumbnailExists(uuid));

        // A new store instance serves the reopen, not the one that saved the document.
        freshStore();
        Intent reopen = new Intent(app, FASDocumentViewer.class).putExtra(FASDocumentViewer.DOCUMENT_UUID, uuid);
        FASPageViewer page = page(Robolectric.buildActivity(FASDocumentViewer.class, reopen).setup().get());
        assertEquals(2, page.getPage().getNumElements());
        // Element 0 is the text field filled first, and its content data holds the typed text.
        assertEquals("Jane Doe", page.getPage().getElement(0).getContent().getData().toString());
        assertEquals(com.adobe.fas.DataStorage.FASElement.FASElementType.FASElementTypeCheckmark, page.getPage().getElement(1).getType());
    }

    /**
     * Back is pressed while the new field still has focus with its text in it, and the reopened
     * document keeps that text.
     */
    @Test
    public void textStillBeingTypedWhenBackIsPressedIsSaved() throws Exception {
        ActivityController<FASDocumentViewer> controller = open(writeForm(1), "Address");
        typeInNewField(page(controller.get()), 250, 195, 1, "Gartenweg 3");
        // onBackPressed is called directly, without first tapping elsewhere on the page.
        controller.get().onBackPressed();
        String uuid = controller.get().getDocument().getUuid();
        controller.pause().stop().destroy();

        freshStore();
        Intent reopen = new Intent(RuntimeEnvironment.getApplication(), FASDocumentViewer.class).putExtra(FASDocumentViewer.DOCUMENT_UUID, uuid);
        FASPageViewer page = page(Robolectric.buildActivity(FASDocumentViewer.class, reopen).setup().get());
        assertEquals(1, page.getPage().getNumElements());
        assertEquals("Gartenweg 3", page.getPage().getElement(0).getContent().getData().toString());
    }

    /**
     * Share writes <title>.pdf to the external cache and starts a chooser. The written file keeps
     * both pages at letter width, and only the filled first page differs from the blank form.
     */
    @Test
    public void shareMakesAPdfOfThePagesAndHandsItToAChooser() throws Exception {
        File blank = writeForm(2);
        FASDocumentViewer viewer = open(blank, "Shared form").get();
        fill(viewer);
        org.robolectric.shadows.ShadowActivity shadow = org.robolectric.Shadows.shadowOf(viewer);
        shadow.clickMenuItem(com.adobe.fas.R.id.share);
        final Intent[] started = new Intent[1];
        // The chooser may start after the export finishes off the main thread; the assignment
        // inside the lambda keeps the intent found.
        waitFor(() -> (started[0] = shadow.getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, started[0].getAction());

        File shared = new File(viewer.getExternalCacheDir(), "Shared form.pdf");
        try (PDDocument out = PDDocument.load(shared); PDDocument form = PDDocument.load(blank)) {
            assertEquals(2, out.getNumberOfPages());
            // 612 points wide, within 1.
            assertEquals(612, out.getPage(0).getMediaBox().getWidth(), 1);
            org.apache.pdfbox.rendering.PDFRenderer filled = new org.apache.pdfbox.rendering.PDFRenderer(out);
            org.apache.pdfbox.rendering.PDFRenderer empty = new org.apache.pdfbox.rendering.PDFRenderer(form);
            // Page 0 carries the field and checkmark that fill made.
            assertTrue("the filled page carries its elements", inkDiffers(filled.renderImage(0), empty.renderImage(0)));
            // A half-scale render of the second page still shows ink, namely the form's own line.
            assertTrue(hasInk(toBitmap(filled.renderImage(1, 0.5f))));
            // Page 1 had no elements, so it matches the blank form within the allowance inkDiffers
            // gives.
            assertTrue("the page without elements is the form", !inkDiffers(filled.renderImage(1), empty.renderImage(1)));
        }
    }

    /** Whether two page images differ in more dark pixels than resampling a line across the page moves. */
    static boolean inkDiffers(java.awt.image.BufferedImage a, java.awt.image.BufferedImage b) {
        int differ = 0;
        for (int y = 0; y < a.getHeight(); y++) {
            for (int x = 0; x < a.getWidth(); x++) {
                // The low byte, the blue channel, serves as a darkness test at 128; a pixel counts
                // when it is dark in one image but not the other.
                if (((a.getRGB(x, y) & 0xFF) < 128) != ((b.getRGB(x, y) & 0xFF) < 128)) differ++;
            }
        }
        // The allowance is one image width of pixels: at the default scale, a 612 px wide page
        // with 612 or fewer differing pixels counts as the same.
        return differ > a.getWidth();
    }

    static Bitmap toBitmap(java.awt.image.BufferedImage image) {
        // Copies all ARGB pixels in one call, with a row stride equal to the width.
        Bitmap bitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        bitmap.setPixels(image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth()), 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        return bitmap;
    }

    /** The texts the suggestions bar of the page offers (the bar itself shows only with a keyboard). */
    static java.util.List<String> offered(View view) {
        java.util.List<String> texts = new java.util.ArrayList<>();
        // Collects the text of every view with the suggestions text id, recursing depth-first
        // through view groups.
        if (view.getId() == com.adobe.fas.R.id.suggestions_textView) texts.add(((TextView) view).getText().toString());
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) texts.addAll(offered(((android.view.ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    static FASAutoCompleteTextView typeInNewField(FASPageViewer page, float pdfX, float pdfY, int count, String text) throws Exception {
        // count is the element total expected after the tap, so the new field is the last element.
        tapForElement(page, pdfX, pdfY, count);
        FASAutoCompleteTextView field = (FASAutoCompleteTextView) page.getLastFocusedElementViewer().getElementView();
        field.setText(text);
        ShadowLooper.idleMainLooper();
        return field;
    }

    /**
     * fill's typed name is offered when its first letters are typed in a later field. Deleting
     * that suggestion leaves nothing offered, and turning off the chk_suggest_word preference
     * keeps the list empty.
     */
    @Test
    public void typedValuesAreOfferedOnTheNextFieldCanBeDeletedAndTheSettingTurnsThemOff() throws Exception {
        ActivityController<FASDocumentViewer> controller = open(writeForm(1), "Suggest");
        FASPageViewer page = fill(controller.get());
        controller.pause().resume();

        // Count 3, because fill already made two elements.
        typeInNewField(page, 100, 500, 3, "Ja");
        waitFor(() -> offered(page).contains("Jane Doe"));

        // The delete button of the suggestion shown.
        View row = page.findViewById(com.adobe.fas.R.id.suggestions_deleteButton);
        row.performClick();
        ShadowLooper.idleMainLooper();
        android.app.AlertDialog confirm = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The positive button confirms the deletion.
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(offered(page).isEmpty());
        typeInNewField(page, 100, 550, 4, "Ja");
        // An empty list cannot be waited for, so the test idles a fixed 20 rounds of 20 ms before
        // checking that nothing is offered.
        for (int i = 0; i < 20; i++) { Thread.sleep(20); ShadowLooper.idleMainLooper(); }
        assertTrue(offered(page).isEmpty());

        // The preference is written directly, and the viewer is then paused and resumed before the
        // next field.
        com.adobe.fas.Util.FileUtils.putBooleanPref("chk_suggest_word", false, controller.get());
        controller.pause().resume();
        // The target is one more than the elements present, so it holds however many the earlier
        // steps left.
        typeInNewField(page, 100, 600, page.getPage().getNumElements() + 1, "Ja");
        for (int i = 0; i < 20; i++) { Thread.sleep(20); ShadowLooper.idleMainLooper(); }
        assertTrue(offered(page).isEmpty());
    }

    /**
     * A .pdf file holding plain text fails to open: an error dialog is showing and the viewer has
     * no document.
     */
    @Test
    public void aFileThatIsNotAPdfEndsInTheErrorDialog() throws Exception {
        File notPdf = File.createTempFile("notes", ".pdf", RuntimeEnvironment.getApplication().getCacheDir());
        java.nio.file.Files.write(notPdf.toPath(), "just some text".getBytes());
        FASDocumentViewer viewer = open(notPdf, "Notes").get();
        // The dialog is checked right after setup, without waiting.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(null, viewer.getDocument());
    }

    /**
     * A field made by a tap but never typed into is gone from the page once the viewer pauses, so
     * the count falls back to 0.
     */
    @Test
    public void anEmptyTextFieldLeftOnThePageIsNotSaved() throws Exception {
        ActivityController<FASDocumentViewer> controller = open(writeForm(1), "Empty field");
        FASPageViewer page = page(controller.get());
        tapForElement(page, 250, 195, 1);
        controller.pause();
        assertEquals(0, page.getPage().getNumElements());
    }

    /**
     * A uuid the store does not know ends in the same error dialog as an unreadable file. The
     * dialog may come after setup returns, so the test waits for it to show.
     */
    @Test
    public void aDocumentNoLongerInTheStoreEndsInTheErrorDialog() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FASDocumentViewer.class)
                .putExtra(FASDocumentViewer.DOCUMENT_UUID, "no-such-document");
        FASDocumentViewer viewer = Robolectric.buildActivity(FASDocumentViewer.class, intent).setup().get();
        waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, viewer.getDocument());
    }
}
