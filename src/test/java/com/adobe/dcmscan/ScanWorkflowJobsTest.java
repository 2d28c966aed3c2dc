package com.adobe.dcmscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.TextView;
import android.view.MotionEvent;

import org.robolectric.RuntimeEnvironment;

import com.adobe.dcmscan.document.Document;
import com.adobe.fas.Util.ScanUtils;
import com.adobe.dcmscan.document.Page;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import standin.camera.ShadowPictureCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The scan workflow's jobs, started as the app starts a scan (ScanUtils.startScan) and run through EditorActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // until FillAndSignApplication is in the build
public class ScanWorkflowJobsTest {
    private Application app;
    private File outputFile;

    @Before
    public void setUp() throws Exception {
        forgetFileProviderRoots();
        app = RuntimeEnvironment.getApplication();
        ScanContext.initialize(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        outputFile = new File(app.getFilesDir(), "Scan.pdf");
    }

    @Test
    public void captureTwoPagesWithTheCamera() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ShadowPictureCamera.setPicture(jpeg(600, 800));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ScanWorkflow workflow = startWorkflow(host, ScanConfiguration.ScanComponentLandingScreen.CAPTURE);
        ActivityController<EditorActivity> editor = openEditor(host);

        ActivityController<CaptureActivity> capture = next(editor, CaptureActivity.class);
        BaseCameraPreview preview = capture.get().findViewById(R.id.cameraPreview);
        SurfaceHolder holder = preview.getHolder();
        for (SurfaceHolder.Callback callback : ((ShadowSurfaceView.FakeSurfaceHolder) holder).getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, 1080, 1440);
        }
        dismissWelcome();
        waitFor(preview::isPreviewStarted);
        View captureButton = capture.get().findViewById(R.id.capture_button);
        captureButton.performClick();
        waitFor(() -> workflow.getDocument().getNumPages() == 1);
        // the page is shown for its crop; it looks good, back to the camera
        assertEquals(View.VISIBLE, capture.get().findViewById(R.id.crop_in_capture_container).getVisibility());
        capture.get().findViewById(R.id.crop_in_capture_looks_good).performClick();
        waitFor(preview::isPreviewStarted);
        captureButton.performClick();
        waitFor(() -> workflow.getDocument().getNumPages() == 2);
        capture.pause().stop().destroy();
    }

    @Test
    public void cancellingTheCaptureWithNoPageEndsTheWorkflow() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ScanWorkflow workflow = startWorkflow(host, ScanConfiguration.ScanComponentLandingScreen.CAPTURE);
        ActivityController<EditorActivity> editor = openEditor(host);
        ActivityController<CaptureActivity> capture = next(editor, CaptureActivity.class);
        dismissWelcome();

        capture.get().findViewById(R.id.capture_close_button_container).performClick();
        assertTrue(capture.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(capture.get()).getResultCode());
        deliverResult(editor, capture);

        assertTrue(editor.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor.get()).getResultCode());
        assertEquals(null, workflow.getDocument());
    }

    @Test
    public void denyingTheCameraPermissionLeavesTheCameraOffWithItsMessage() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        startWorkflow(host, ScanConfiguration.ScanComponentLandingScreen.CAPTURE);
        ActivityController<EditorActivity> editor = openEditor(host);
        ActivityController<CaptureActivity> capture = next(editor, CaptureActivity.class);
        dismissWelcome();
        waitFor(() -> shadowOf(capture.get()).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest request = shadowOf(capture.get()).getLastRequestedPermission();
        assertEquals(CaptureActivity.REQUEST_CAMERA, request.requestCode);

        capture.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        TextView message = capture.get().findViewById(R.id.previewMessageText);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(app.getString(R.string.camera_permission_message), message.getText().toString());
        assertEquals(View.GONE, capture.get().findViewById(R.id.cameraPreview).getVisibility());
        capture.pause().stop().destroy();
    }

    @Test
    public void importTwoPhotosThenSaveWritesAPdfOfThem() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ScanWorkflow workflow = startWorkflow(host, ScanConfiguration.ScanComponentLandingScreen.PHOTO_LIBRARY);
        ActivityController<EditorActivity> editor = openEditor(host);

        importPictures(editor, picture("content://com.example.gallery/photo1.jpg", 600, 800), picture("content://com.example.gallery/photo2.jpg", 800, 600));
        assertEquals(2, workflow.getDocument().getNumPages());

        editor.get().findViewById(R.id.editor_save).performClick();
        ActivityController<CreatePdfActivity> save = next(editor, CreatePdfActivity.class);
        waitFor(() -> save.get().isFinishing());
        deliverResult(editor, save);

        assertTrue(editor.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor.get()).getResultCode());
        Uri output = workflow.getOutputUri(app);
        try (PDDocument pdf = PDDocument.load(app.getContentResolver().openInputStream(output))) {
            assertEquals(2, pdf.getNumberOfPages());
            float width = pdf.getPage(0).getMediaBox().getWidth();
            float height = pdf.getPage(0).getMediaBox().getHeight();
            assertTrue("portrait page " + width + "x" + height, height > width);
        }
    }

    @Test
    public void cropRotateCleanReorderAndDeletePagesOnTheReviewScreen() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ScanWorkflow workflow = startWorkflow(host, ScanConfiguration.ScanComponentLandingScreen.PHOTO_LIBRARY);
        Document document = workflow.getDocument();
        ActivityController<EditorActivity> editor = openEditor(host);
        importPictures(editor, picture("content://com.example.gallery/a.jpg", 600, 800), picture("content://com.example.gallery/b.jpg", 600, 800));
        Page first = document.getPage(0);
        Page second = document.getPage(1);
        waitFor(() -> first.getCleanLevel() == Page.CleanLevel.AUTO && second.getCleanLevel() == Page.CleanLevel.AUTO);

        // crop: drag the top-left corner inwards, rotate, done
        editor.get().findViewById(R.id.editor_crop).performClick();
        ActivityController<CropActivity> crop = next(editor, CropActivity.class);
        ImageCropView cropView = crop.get().findViewById(R.id.image_crop_view);
        waitFor(() -> cropView.mCornerCropHandles[2].x > 0);
        int x = cropView.mCornerCropHandles[0].x, y = cropView.mCornerCropHandles[0].y;
        cropView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        cropView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x + 60, y + 80, 0));
        cropView.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x + 60, y + 80, 0));
        crop.get().findViewById(R.id.rotate_button).performClick();
        shadowOf(crop.get()).clickMenuItem(R.id.done_button);
        deliverResult(editor, crop);
        assertTrue(first.getCrop().points[0].x > 0.05f && first.getCrop().points[0].y > 0.05f);
        assertEquals(90, first.getRotation() % 180 == 0 ? 0 : 90);

        // clean level: auto to grayscale
        waitFor(() -> !first.isProcessingBitmap());
        editor.get().findViewById(R.id.editor_clean_level).performClick();
        waitFor(() -> first.getCleanLevel() == Page.CleanLevel.GRAYSCALE);

        // reorder: move the first page behind the second, done
        editor.get().findViewById(R.id.editor_reorder).performClick();
        ActivityController<ReorderActivity> reorder = next(editor, ReorderActivity.class);
        ReorderFragment fragment = (ReorderFragment) reorder.get().getSupportFragmentManager().findFragmentByTag("list view");
        fragment.getItemAdapter().moveItem(0, 1);
        shadowOf(reorder.get()).clickMenuItem(R.id.done_button);
        deliverResult(editor, reorder);
        assertEquals(second, document.getPage(0));
        assertEquals(first, document.getPage(1));

        // delete the page shown
        editor.get().findViewById(R.id.editor_delete_page).performClick();
        assertEquals(1, document.getNumPages());
        assertEquals(first, document.getPage(0));
    }

    @Test
    public void importingAFileThatIsNotAnImageEndsTheWorkflowWithoutPages() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ScanWorkflow workflow = startWorkflow(host, ScanConfiguration.ScanComponentLandingScreen.PHOTO_LIBRARY);
        Document document = workflow.getDocument();
        ActivityController<EditorActivity> editor = openEditor(host);

        Uri notAnImage = Uri.parse("content://com.example.gallery/notes.txt");
        shadowOf(app.getContentResolver()).registerInputStream(notAnImage, new ByteArrayInputStream("just text".getBytes()));
        importPictures(editor, notAnImage);

        assertEquals(0, document.getNumPages());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("These files could not be imported"));
        assertTrue(editor.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor.get()).getResultCode());
    }

    /** Starts a scan as the app's "+" does. */
    private ScanWorkflow startWorkflow(Activity host, ScanConfiguration.ScanComponentLandingScreen landing) {
        return ScanUtils.Companion.startScan(host, outputFile, null, landing);
    }

    private ActivityController<EditorActivity> openEditor(Activity host) {
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(ScanWorkflow.CAMERA_TO_PDF_REQUEST_CODE, started.requestCode);
        return Robolectric.buildActivity(EditorActivity.class, started.intent).setup();
    }

    /** Picks the given pictures on the photo library screen the editor opened, and runs their import. */
    private void importPictures(ActivityController<EditorActivity> editor, Uri... uris) throws Exception {
        Intent detect = shadowOf(editor.get()).peekNextStartedActivityForResult().intent;
        assertEquals(DocumentDetectionActivity.class.getName(), detect.getComponent().getClassName());
        ClipData clip = new ClipData(new ClipDescription("Uri", new String[]{ClipDescription.MIMETYPE_TEXT_URILIST}), new ClipData.Item(uris[0]));
        for (int i = 1; i < uris.length; i++) {
            clip.addItem(new ClipData.Item(uris[i]));
        }
        Intent picked = new Intent().putExtra("importFrom", 1);
        picked.setClipData(clip);
        shadowOf(editor.get()).receiveResult(detect, Activity.RESULT_OK, picked);

        ActivityController<ImportPhotoActivity> importer = next(editor, ImportPhotoActivity.class);
        waitFor(() -> importer.get().isFinishing());
        deliverResult(editor, importer);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Uri picture(String uri, int width, int height) {
        Uri parsed = Uri.parse(uri);
        shadowOf(app.getContentResolver()).registerInputStream(parsed, new ByteArrayInputStream(jpeg(width, height)));
        return parsed;
    }

    /** A white page with a black block, as a JPEG. */
    static byte[] jpeg(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.clipRect(width / 8, height / 8, width * 7 / 8, height / 2);
        canvas.drawColor(Color.BLACK);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        return jpeg.toByteArray();
    }

    /** Opens the screen the given one started, which goes to the background meanwhile. */
    static <T extends Activity> ActivityController<T> next(ActivityController<? extends Activity> from, Class<T> type) {
        Intent intent = shadowOf(from.get()).peekNextStartedActivityForResult().intent;
        from.pause();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Closes the finished screen as Android does and hands its result to the screen that started it. */
    static void deliverResult(ActivityController<? extends Activity> callerController, ActivityController<? extends Activity> controller) {
        Activity finished = controller.get();
        Activity caller = callerController.get();
        controller.pause();
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        shadowOf(caller).receiveResult(started.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        callerController.resume();
        controller.stop().destroy();
    }

    /**
     * FileProvider keeps the folders it resolved for the whole process; every Robolectric test has
     * folders of its own, as a new process would.
     */
    static void forgetFileProviderRoots() throws Exception {
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        synchronized (cache.get(null)) {
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        }
    }

    /** The first capture screen welcomes the user. */
    static void dismissWelcome() throws InterruptedException {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof WelcomeDialog);
        Dialog welcome = ShadowDialog.getLatestDialog();
        welcome.findViewById(R.id.continue_button).performClick();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            // the clock moves too: some screens stay up for a minimum time
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }
}
