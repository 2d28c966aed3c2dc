package com.adobe.dcmscan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.adobe.fas.Document.FASDocumentViewer;
import com.adobe.fas.Home.FASHome;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;

import standin.camera.ShadowPictureCamera;

/** A paper form scanned from the home screen's "+" opens in the viewer as a new document. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ScanFromHomeTest {

    @Test
    public void aScannedPageIsSavedAndOpensInTheViewer() throws Exception {
        com.adobe.fas.NewProcess.reset();
        ScanWorkflowJobsTest.forgetFileProviderRoots();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ShadowPictureCamera.setPicture(ScanWorkflowJobsTest.jpeg(600, 800));

        ActivityController<FASHome> home = Robolectric.buildActivity(FASHome.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(home.get()).getNextStartedActivityForResult(); // the sign-in promo
        home.get().findViewById(com.adobe.fas.R.id.selectForm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);

        ActivityController<EditorActivity> editor = ScanWorkflowJobsTest.next(home, EditorActivity.class);
        ActivityController<CaptureActivity> capture = ScanWorkflowJobsTest.next(editor, CaptureActivity.class);
        BaseCameraPreview preview = capture.get().findViewById(R.id.cameraPreview);
        SurfaceHolder holder = preview.getHolder();
        for (SurfaceHolder.Callback callback : ((ShadowSurfaceView.FakeSurfaceHolder) holder).getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, 1080, 1440);
        }
        ScanWorkflowJobsTest.dismissWelcome();
        ScanWorkflowJobsTest.waitFor(preview::isPreviewStarted);
        capture.get().findViewById(R.id.capture_button).performClick();
        ScanWorkflowJobsTest.waitFor(() -> capture.get().getDocument().getNumPages() == 1);
        capture.get().findViewById(R.id.crop_in_capture_review_and_save).performClick();
        ScanWorkflowJobsTest.waitFor(() -> capture.get().isFinishing());
        ScanWorkflowJobsTest.deliverResult(editor, capture);

        editor.get().findViewById(R.id.editor_save).performClick();
        ActivityController<CreatePdfActivity> save = ScanWorkflowJobsTest.next(editor, CreatePdfActivity.class);
        ScanWorkflowJobsTest.waitFor(() -> save.get().isFinishing());
        ScanWorkflowJobsTest.deliverResult(editor, save);
        ScanWorkflowJobsTest.waitFor(() -> editor.get().isFinishing());
        ScanWorkflowJobsTest.deliverResult(home, editor);

        Intent viewer = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(FASDocumentViewer.class.getName(), viewer.getComponent().getClassName());
        File pdf = new File((String) viewer.getSerializableExtra(FASDocumentViewer.DOCUMENT_PATH));
        try (PDDocument document = PDDocument.load(pdf)) {
            assertEquals(1, document.getNumberOfPages());
        }
    }
}
