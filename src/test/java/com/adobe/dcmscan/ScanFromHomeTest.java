/*
 * Drives one whole scan through the helpers of ScanWorkflowJobsTest, in the order the real screens
 * hand off to each other. The home screen starts the scan hub, the camera takes one page, the crop
 * review saves it, and CreatePdfActivity writes the file. Each finished screen's result is
 * delivered to its caller before the next step begins. The end check follows the home screen's
 * next started intent to the viewer and loads the PDF whose path it carries.
 */
package com.adobe.dcmscan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.adobe.fas.Document.FASDocumentViewer;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;

/** A paper form scanned from the home screen's "+" opens in the viewer as a new document. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ScanFromHomeTest {

    @Test
    public void aScannedPageIsSavedAndOpensInTheViewer() throws Exception {
        ScanWorkflowJobsTest.newProcessWithCamera();
        ScanWorkflowJobsTest.Scan scan = new ScanWorkflowJobsTest.Scan();
        ActivityController<EditorActivity> editor = scan.editor;
        ActivityController<CaptureActivity> capture = ScanWorkflowJobsTest.openCamera(editor);
        ScanWorkflowJobsTest.capturePage(capture, 1);
        capture.get().findViewById(R.id.crop_in_capture_review_and_save).performClick();
        // Capture finishes asynchronously after the click, and its result can be delivered only
        // once it is finishing.
        ScanWorkflowJobsTest.waitFor(() -> capture.get().isFinishing());
        ScanWorkflowJobsTest.deliverResult(editor, capture);

        editor.get().findViewById(R.id.editor_save).performClick();
        ActivityController<CreatePdfActivity> save = ScanWorkflowJobsTest.next(editor, CreatePdfActivity.class);
        ScanWorkflowJobsTest.waitFor(() -> save.get().isFinishing());
        ScanWorkflowJobsTest.deliverResult(editor, save);
        ScanWorkflowJobsTest.waitFor(() -> editor.get().isFinishing());
        // The hub's result reaches the home screen last, and that is what makes home start the
        // viewer read below.
        ScanWorkflowJobsTest.deliverResult(scan.home, editor);

        Intent viewer = shadowOf(scan.home.get()).getNextStartedActivity();
        assertEquals(FASDocumentViewer.class.getName(), viewer.getComponent().getClassName());
        File pdf = new File((String) viewer.getSerializableExtra(FASDocumentViewer.DOCUMENT_PATH));
        try (PDDocument document = PDDocument.load(pdf)) {
            assertEquals(1, document.getNumberOfPages());
        }
    }
}
