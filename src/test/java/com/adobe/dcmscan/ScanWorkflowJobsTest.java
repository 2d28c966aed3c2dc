/*
 * Runs the scan workflow end to end under Robolectric, starting each test from the home screen and
 * moving through the capture, photo library, import, crop, reorder and save screens as a user
 * would. Started activities are not launched by themselves here, so next() reads the intent the
 * current screen started and builds that activity. deliverResult pauses the finished screen, hands
 * its result code and intent to the caller, resumes the caller and then destroys the finished
 * screen. setUp readies the process, grants storage and camera permissions, registers a back
 * camera whose pictures are a generated JPEG, and installs PhotoLibrary as the MediaStore
 * provider. waitFor advances the main looper's clock while it polls, because many steps finish on
 * background threads or after a delay.
 */
package com.adobe.dcmscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.adobe.dcmscan.document.Document;
import com.adobe.dcmscan.document.Page;
import com.adobe.dcmscan.util.AppDatabase;
import com.adobe.dcmscan.util.FileDescriptor;
import com.adobe.dcmscan.util.FileDescriptorDatabase;
import com.adobe.dcmscan.util.Helper;
import com.adobe.dcmscan.util.ScanCustomAlertDialog;
import com.adobe.fas.Home.FASHome;
import com.adobe.fas.NewProcess;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;

import standin.camera.ShadowPictureCamera;

/** The scan workflow's jobs, from the home screen's "+" → "Scan a paper form" as a user starts a scan. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ScanWorkflowJobsTest {
    /**
     * The application set up by newProcessWithCamera, used for strings and permissions.
     */
    private Application app;
    /**
     * The pictures the gallery screens list; tests add to it before they open the gallery.
     */
    private PhotoLibrary library;

    @Before
    public void setUp() throws Exception {
        app = newProcessWithCamera();
        // Registering under MediaStore.AUTHORITY makes the app's MediaStore queries reach
        // PhotoLibrary.
        library = Robolectric.setupContentProvider(PhotoLibrary.class, MediaStore.AUTHORITY);
    }

    @Test
    public void twoUnchangedCropsInARowAskWhenToAdjustBordersAndAlwaysKeepsTheCropScreen() throws Exception {
        Scan scan = new Scan();
        ActivityController<CaptureActivity> capture = openCamera(scan.editor);
        AdjustBordersDialog dialog = captureTwoPagesAcceptingTheirCrops(capture);
        RadioGroup choices = dialog.findViewById(R.id.adjust_borders_list);
        // After two accepted crops in a row the dialog has Always checked in advance.
        assertEquals(R.id.adjust_borders_always, choices.getCheckedRadioButtonId());

        dialog.findViewById(R.id.ok).performClick();
        assertFalse(dialog.isShowing());
        // OK with Always keeps the choice, so shouldShowAdjustBordersAlways(true) now returns
        // true.
        assertTrue(Helper.shouldShowAdjustBordersAlways(true));
        // Waits for the preview to run again before the third capture.
        waitFor(((BaseCameraPreview) capture.get().findViewById(R.id.cameraPreview))::isPreviewStarted);
        capturePage(capture, 3);
        // With Always chosen, the crop screen still appears after the third page.
        waitFor(() -> capture.get().findViewById(R.id.crop_in_capture_container).getVisibility() == View.VISIBLE);
        capture.pause().stop().destroy();
    }

    @Test
    public void adjustingBordersLaterTakesTheNextPagesWithoutTheCropScreen() throws Exception {
        Scan scan = new Scan();
        ActivityController<CaptureActivity> capture = openCamera(scan.editor);
        AdjustBordersDialog dialog = captureTwoPagesAcceptingTheirCrops(capture);

        // Choosing Later turns the setting off, so after the third page the crop container stays
        // GONE.
        dialog.findViewById(R.id.adjust_borders_later).performClick();
        dialog.findViewById(R.id.ok).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(Helper.shouldShowAdjustBordersAlways(true));
        waitFor(((BaseCameraPreview) capture.get().findViewById(R.id.cameraPreview))::isPreviewStarted);
        capturePage(capture, 3);
        assertEquals(View.GONE, capture.get().findViewById(R.id.crop_in_capture_container).getVisibility());
        capture.pause().stop().destroy();
    }

    @Test
    public void closingAScanWithPagesAsksFirstThenCancelKeepsItAndDiscardEndsIt() throws Exception {
        // A picture for the import later in this test.
        library.add("form.jpg", "image/jpeg", jpeg(600, 800));
        Scan scan = new Scan();
        Document document = scan.editor.get().getDocument();
        ActivityController<CaptureActivity> capture = openCamera(scan.editor);

        // the last page was captured: the close survey asks why
        capturePage(capture, 1);
        capture.get().findViewById(R.id.crop_in_capture_looks_good).performClick();
        capture.get().findViewById(R.id.capture_close_button_container).performClick();
        Dialog survey = ShadowDialog.getLatestDialog();
        assertTrue(survey instanceof CloseCaptureSurveyDialog);
        RecyclerView options = survey.findViewById(R.id.close_capture_survey_options);
        // The options are bound after the dialog shows; the third one offers to review and save
        // the scans.
        waitFor(() -> options.getChildCount() == 3);
        assertEquals(app.getString(R.string.review_and_save_scans),
                ((TextView) options.getChildAt(2).findViewById(R.id.close_capture_survey_dialog_text)).getText().toString());
        // Cancel dismisses the survey and leaves the capture screen running.
        survey.findViewById(R.id.cancel_button).performClick();
        assertFalse(survey.isShowing());
        assertFalse(capture.get().isFinishing());

        // the last page was imported: the close dialog asks whether to discard the scan
        importFromLibrary(scan, capture, "form.jpg");
        // One captured page plus one imported page.
        assertEquals(2, document.getNumPages());
        // Add page starts a new capture screen from the editor.
        scan.editor.get().findViewById(R.id.editor_add_page).performClick();
        ActivityController<CaptureActivity> more = openCamera(scan.editor);
        more.get().findViewById(R.id.capture_close_button_container).performClick();
        // The cast fails the test if the latest dialog is not a ScanCustomAlertDialog.
        ScanCustomAlertDialog discard = (ScanCustomAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.close_capture_confirmation_title),
                ((TextView) discard.findViewById(R.id.dialog_title)).getText().toString());
        assertEquals(app.getString(R.string.close_capture_confirmation_message),
                ((TextView) discard.findViewById(R.id.dialog_message)).getText().toString());
        // Cancel keeps both pages and the screen.
        discard.findViewById(R.id.cancel_button).performClick();
        assertFalse(discard.isShowing());
        assertFalse(more.get().isFinishing());
        assertEquals(2, document.getNumPages());

        more.get().findViewById(R.id.capture_close_button_container).performClick();
        // Discard empties the document and finishes the capture screen with RESULT_CANCELED, and
        // that result makes the editor finish cancelled as well.
        ShadowDialog.getLatestDialog().findViewById(R.id.discard_button).performClick();
        assertEquals(0, document.getNumPages());
        assertTrue(more.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(more.get()).getResultCode());
        deliverResult(scan.editor, more);
        assertTrue(scan.editor.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scan.editor.get()).getResultCode());
    }

    @Test
    public void cancellingTheCaptureWithNoPageEndsTheWorkflow() throws Exception {
        Scan scan = new Scan();
        // The workflow is kept before closing so that its document can still be checked after the
        // editor finishes.
        ScanWorkflow workflow = scan.editor.get().getScanWorkflow();
        // Opened with next rather than openCamera because no preview needs to run; the first
        // capture screen shows the welcome dialog, which is dismissed here.
        ActivityController<CaptureActivity> capture = next(scan.editor, CaptureActivity.class);
        dismissWelcome();

        capture.get().findViewById(R.id.capture_close_button_container).performClick();
        assertTrue(capture.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(capture.get()).getResultCode());
        deliverResult(scan.editor, capture);

        assertTrue(scan.editor.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scan.editor.get()).getResultCode());
        // With no page taken, the workflow ends without any document.
        assertNull(workflow.getDocument());
    }

    @Test
    public void denyingTheCameraPermissionLeavesTheCameraOffWithItsMessage() throws Exception {
        // The camera is denied at the app level; the capture screen still records a request, and
        // the test answers it by calling onRequestPermissionsResult with PERMISSION_DENIED.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        Scan scan = new Scan();
        ActivityController<CaptureActivity> capture = next(scan.editor, CaptureActivity.class);
        dismissWelcome();
        waitFor(() -> shadowOf(capture.get()).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest request = shadowOf(capture.get()).getLastRequestedPermission();
        assertEquals(CaptureActivity.REQUEST_CAMERA, request.requestCode);

        capture.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        TextView message = capture.get().findViewById(R.id.previewMessageText);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(app.getString(R.string.camera_permission_message), message.getText().toString());
        // The preview view is hidden while the message shows.
        assertEquals(View.GONE, capture.get().findViewById(R.id.cameraPreview).getVisibility());
        capture.pause().stop().destroy();
    }

    @Test
    public void importTwoPhotosThroughThePhotoLibraryThenSaveWritesAPdfOfThem() throws Exception {
        // One portrait picture and one landscape picture.
        library.add("photo1.jpg", "image/jpeg", jpeg(600, 800));
        library.add("photo2.jpg", "image/jpeg", jpeg(800, 600));
        Scan scan = new Scan();
        ScanWorkflow workflow = scan.editor.get().getScanWorkflow();

        importFromLibrary(scan, openCamera(scan.editor), "photo1.jpg", "photo2.jpg");
        assertEquals(2, workflow.getDocument().getNumPages());

        scan.editor.get().findViewById(R.id.editor_save).performClick();
        ActivityController<CreatePdfActivity> save = next(scan.editor, CreatePdfActivity.class);
        // CreatePdfActivity finishes on its own once its work is done, with no user step.
        waitFor(() -> save.get().isFinishing());
        deliverResult(scan.editor, save);

        assertTrue(scan.editor.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scan.editor.get()).getResultCode());
        Uri output = workflow.getOutputUri(app);
        // The output opens through the content resolver, and PDFBox counts its pages and checks
        // that the first page is taller than it is wide, like the 600x800 photo.
        try (PDDocument pdf = PDDocument.load(app.getContentResolver().openInputStream(output))) {
            assertEquals(2, pdf.getNumberOfPages());
            float width = pdf.getPage(0).getMediaBox().getWidth();
            float height = pdf.getPage(0).getMediaBox().getHeight();
            assertTrue("portrait page " + width + "x" + height, height > width);
        }
    }

    @Test
    public void cropCoachmarkThenCropRotateCleanReorderAndDeletePagesOnTheReviewScreen() throws Exception {
        library.add("a.jpg", "image/jpeg", jpeg(600, 800));
        library.add("b.jpg", "image/jpeg", jpeg(600, 800));
        Scan scan = new Scan();
        ActivityController<EditorActivity> editor = scan.editor;
        Document document = editor.get().getDocument();
        importFromLibrary(scan, openCamera(editor), "a.jpg", "b.jpg");
        // The page objects are taken after the import; both reach clean level AUTO once their
        // processing ends.
        Page first = document.getPage(0);
        Page second = document.getPage(1);
        waitFor(() -> first.getCleanLevel() == Page.CleanLevel.AUTO && second.getCleanLevel() == Page.CleanLevel.AUTO);

        // the first review shows the crop coach mark over the page; OK hides it
        assertEquals(View.VISIBLE, editor.get().findViewById(R.id.crop_review_coachmark).getVisibility());
        assertEquals(app.getString(R.string.crop_review_coachmark_hint),
                ((TextView) editor.get().findViewById(R.id.review_coachmark_text)).getText().toString());
        editor.get().findViewById(R.id.review_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // OK removes the coach mark from the view tree, so findViewById returns null rather than a
        // hidden view.
        assertNull(editor.get().findViewById(R.id.crop_review_coachmark));

        // crop: drag the top-left corner inwards, rotate, done
        editor.get().findViewById(R.id.editor_crop).performClick();
        ActivityController<CropActivity> crop = next(editor, CropActivity.class);
        ImageCropView cropView = crop.get().findViewById(R.id.image_crop_view);
        // The corner handles are placed once the image is laid out, and a third handle with x
        // above 0 shows that they are set.
        waitFor(() -> cropView.mCornerCropHandles[2].x > 0);
        int x = cropView.mCornerCropHandles[0].x, y = cropView.mCornerCropHandles[0].y;
        // A drag of 60 px right and 80 px down from handle 0, with event times of 0, 10 and 20 ms.
        cropView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        cropView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x + 60, y + 80, 0));
        cropView.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x + 60, y + 80, 0));
        crop.get().findViewById(R.id.rotate_button).performClick();
        shadowOf(crop.get()).clickMenuItem(R.id.done_button);
        deliverResult(editor, crop);
        // Both coordinates of the first crop point end up above 0.05, so the corner moved in from
        // the edge.
        assertTrue(first.getCrop().points[0].x > 0.05f && first.getCrop().points[0].y > 0.05f);
        // Checks for an odd multiple of 90 degrees: 90 or 270 gives 90, while 0 or 180 gives 0.
        assertEquals(90, first.getRotation() % 180 == 0 ? 0 : 90);

        // clean level: auto to grayscale
        waitFor(() -> !first.isProcessingBitmap());
        editor.get().findViewById(R.id.editor_clean_level).performClick();
        waitFor(() -> first.getCleanLevel() == Page.CleanLevel.GRAYSCALE);

        // reorder: move the first page behind the second, done
        editor.get().findViewById(R.id.editor_reorder).performClick();
        ActivityController<ReorderActivity> reorder = next(editor, ReorderActivity.class);
        // The list fragment is found by its tag "list view".
        ReorderFragment fragment = (ReorderFragment) reorder.get().getSupportFragmentManager().findFragmentByTag("list view");
        // Moving item 0 to position 1 swaps the two pages; Done applies the new order to the
        // document.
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
    public void aPickedFileThatIsNotAnImageIsRefusedAndTheScanEndsWithoutPages() throws Exception {
        // The bytes are plain text filed as image/jpeg, so decoding them as an image fails.
        library.add("notes.jpg", "image/jpeg", "just text".getBytes());
        Scan scan = new Scan();
        Document document = scan.editor.get().getDocument();

        importFromLibrary(scan, openCamera(scan.editor), "notes.jpg");

        assertEquals(0, document.getNumPages());
        // A toast names the refused file, and with no page left the editor finishes cancelled.
        assertEquals(app.getString(R.string.import_failed_files, "notes.jpg"), ShadowToast.getTextOfLatestToast());
        assertTrue(scan.editor.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scan.editor.get()).getResultCode());
    }

    @Test
    public void anImportScreenRecreatedAfterItsImportEndedInTheBackgroundCloses() throws Exception {
        library.add("photo1.jpg", "image/jpeg", jpeg(600, 800));
        Scan scan = new Scan();
        chooseTheOnePhotoToImport(scan);

        // the user leaves while the photo is imported, and Android frees the import screen meanwhile
        ActivityController<ImportPhotoActivity> importer = next(scan.editor, ImportPhotoActivity.class);
        Bundle state = new Bundle();
        // Pause, save state, stop and destroy free the screen the way Android does in the
        // background; state keeps what onSaveInstanceState wrote.
        importer.pause().saveInstanceState(state).stop().destroy();
        Document document = scan.editor.get().getDocument();
        // The import still completes and adds the page while no import screen exists.
        waitFor(() -> document.getNumPages() == 1);

        // back again, the recreated screen has no import to wait for: it closes rather than stay blank
        ActivityController<ImportPhotoActivity> recreated = Robolectric.buildActivity(ImportPhotoActivity.class, importer.getIntent()).setup(state);
        assertTrue(recreated.get().isFinishing());
    }

    @Test
    public void anImportScreenTurnedWhileItsImportRunsClosesWithThePhotosImported() throws Exception {
        library.add("photo1.jpg", "image/jpeg", jpeg(600, 800));
        Scan scan = new Scan();
        chooseTheOnePhotoToImport(scan);

        // the device is turned before the import starts its work
        PausedExecutorService imports = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(imports);
        ActivityController<ImportPhotoActivity> importer = next(scan.editor, ImportPhotoActivity.class);
        importer.recreate();
        // Runs the held import work only after the activity was destroyed and rebuilt.
        imports.runAll();
        waitFor(() -> importer.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(importer.get()).getResultCode());
    }

    @Test
    public void photosStoredBetweenTwoDatesAreFoundFromTheEarlierDateToTheLater() throws Exception {
        FileDescriptor photo = new FileDescriptor();
        // A modified date of 2000 lies between the bounds 1000 and 3000 used by the query.
        photo.setUri(Uri.parse("content://media/external/images/media/1"));
        photo.setModifiedDate(2_000L);
        // the database is used off the main thread, as the document detector uses it
        List<FileDescriptor> found = CompletableFuture.supplyAsync(() -> {
            new FileDescriptorDatabase(app).insert(photo);
            // Reads back through AppDatabase on the same thread after inserting through
            // FileDescriptorDatabase.
            return AppDatabase.getDatabase(app).fileDescriptorDao().loadAllBetweenDates(1_000L, 3_000L);
        }).get();
        assertEquals(1, found.size());
        assertEquals(photo.mUriPath, found.get(0).mUriPath);
    }

    /** Takes pictures accepting each page's crop as found, until the scanner asks when to adjust borders. */
    private static AdjustBordersDialog captureTwoPagesAcceptingTheirCrops(ActivityController<CaptureActivity> capture) throws Exception {
        BaseCameraPreview preview = capture.get().findViewById(R.id.cameraPreview);
        capturePage(capture, 1);
        waitFor(() -> capture.get().findViewById(R.id.crop_in_capture_container).getVisibility() == View.VISIBLE);
        capture.get().findViewById(R.id.crop_in_capture_looks_good).performClick();
        // After one accepted crop the dialog has not shown yet; it comes only after the second.
        assertFalse(AdjustBordersAlways.isShowing());
        waitFor(preview::isPreviewStarted);
        capturePage(capture, 2);
        waitFor(() -> capture.get().findViewById(R.id.crop_in_capture_container).getVisibility() == View.VISIBLE);
        capture.get().findViewById(R.id.crop_in_capture_looks_good).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The last dialog shown must be the adjust-borders one, and it must still be open.
        assertTrue(dialog instanceof AdjustBordersDialog && dialog.isShowing());
        return (AdjustBordersDialog) dialog;
    }

    /** Takes a picture and waits until the scan holds the given number of pages. */
    static void capturePage(ActivityController<CaptureActivity> capture, int pages) throws InterruptedException {
        // Waits on the page count rather than the click, because the picture is taken and turned
        // into a page in the background.
        capture.get().findViewById(R.id.capture_button).performClick();
        waitFor(() -> capture.get().getDocument().getNumPages() == pages);
    }

    /**
     * Opens the photo library screen with the capture screen's gallery button, chooses the named pictures in turn
     * (each shows its number), imports them and lets the scan's hub add them as pages.
     */
    private void importFromLibrary(Scan scan, ActivityController<CaptureActivity> capture, String... names) throws Exception {
        capture.get().findViewById(R.id.gallery_button_container).performClick();
        ActivityController<DocumentDetectionActivity> screen = next(capture, DocumentDetectionActivity.class);
        RecyclerView grid = screen.get().findViewById(R.id.doc_detection_recycler);
        // Waits until each library row has a cell in the grid.
        waitFor(() -> grid.getChildCount() == library.rows.size());
        for (int i = 0; i < names.length; i++) {
            // Each chosen cell shows its place in the selection, 1 for the first name and 2 for
            // the second.
            View cell = cell(grid, names[i]);
            cell.findViewById(R.id.doc_detection_thumbnail).performClick();
            TextView counter = cell.findViewById(R.id.doc_detection_counter);
            assertEquals(View.VISIBLE, counter.getVisibility());
            assertEquals(String.valueOf(i + 1), counter.getText().toString());
        }
        screen.get().findViewById(R.id.doc_detection_import).performClick();
        // The photo library screen's result goes to the capture screen, which then finishes to
        // hand the pictures to the editor.
        deliverResult(capture, screen);

        // the capture screen hands the pictures to the scan's hub, which imports them
        assertTrue(capture.get().isFinishing());
        deliverResult(scan.editor, capture);
        // The editor then starts the import screen, whose result adds the pages before the looper
        // is idled.
        ActivityController<ImportPhotoActivity> importer = next(scan.editor, ImportPhotoActivity.class);
        waitFor(() -> importer.get().isFinishing());
        deliverResult(scan.editor, importer);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** From the capture screen's gallery button, chooses the library's one picture and hands it to the scan's hub to import. */
    private static void chooseTheOnePhotoToImport(Scan scan) throws Exception {
        ActivityController<CaptureActivity> capture = openCamera(scan.editor);
        capture.get().findViewById(R.id.gallery_button_container).performClick();
        ActivityController<DocumentDetectionActivity> screen = next(capture, DocumentDetectionActivity.class);
        RecyclerView grid = screen.get().findViewById(R.id.doc_detection_recycler);
        // The library holds exactly one picture, so one cell means the grid is filled.
        waitFor(() -> grid.getChildCount() == 1);
        cell(grid, "photo1.jpg").findViewById(R.id.doc_detection_thumbnail).performClick();
        screen.get().findViewById(R.id.doc_detection_import).performClick();
        deliverResult(capture, screen);
        deliverResult(scan.editor, capture);
    }

    /** The photo library screen's cell showing the named picture. */
    private static View cell(RecyclerView grid, String name) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            // Cells are matched by the picture's name in the thumbnail's content description, and
            // only laid-out children are searched.
            if (name.contentEquals(cell.findViewById(R.id.doc_detection_thumbnail).getContentDescription())) {
                return cell;
            }
        }
        throw new AssertionError(name + " is not shown");
    }

    /** The app started afresh, storage and camera allowed, with a back camera that photographs a page. */
    static Application newProcessWithCamera() throws Exception {
        NewProcess.reset();
        NewProcess.forgetFileProviderRoots();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera id 0 is a back-facing camera.
        ShadowCamera.addCameraInfo(0, back);
        // ShadowPictureCamera returns this 600x800 JPEG for each picture taken.
        ShadowPictureCamera.setPicture(jpeg(600, 800));
        return app;
    }

    /** A scan started as a user starts it: the home screen, its "+", "Scan a paper form", and the scan's hub. */
    static final class Scan {
        /**
         * Field initialisers run before the constructor body, so the home screen is already set up
         * when Scan() starts.
         */
        final ActivityController<FASHome> home = Robolectric.buildActivity(FASHome.class).setup();
        final ActivityController<EditorActivity> editor;

        Scan() {
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(home.get()).getNextStartedActivityForResult(); // the sign-in promo
            // The form chooser is an AlertDialog list, and item 1 is the one that starts the
            // editor used as the scan's hub.
            home.get().findViewById(com.adobe.fas.R.id.selectForm).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
            editor = next(home, EditorActivity.class);
        }
    }

    /** Opens the capture screen the given screen started, with its preview running. */
    static ActivityController<CaptureActivity> openCamera(ActivityController<? extends Activity> from) throws InterruptedException {
        ActivityController<CaptureActivity> capture = next(from, CaptureActivity.class);
        BaseCameraPreview preview = capture.get().findViewById(R.id.cameraPreview);
        SurfaceHolder holder = preview.getHolder();
        // Runs the holder's callbacks with a 1080x1440 RGBA_8888 surface so the preview has a
        // surface to start on.
        for (SurfaceHolder.Callback callback : ((ShadowSurfaceView.FakeSurfaceHolder) holder).getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, 1080, 1440);
        }
        // Helper tells whether the welcome dialog will show, which is only on the first capture
        // screen.
        if (Helper.shouldShowWelcomeDialog()) {
            dismissWelcome();
        }
        waitFor(preview::isPreviewStarted);
        return capture;
    }

    /**
     * The device's photo library as MediaStore serves it: the pictures' rows (id, date, name), the type each
     * was filed under and its bytes.
     */
    public static class PhotoLibrary extends ContentProvider {
        /**
         * Each row is {id, modified date in seconds, display name}, and the id is the 1-based
         * position in the list.
         */
        final List<Object[]> rows = new ArrayList<>();
        private final List<String> types = new ArrayList<>();

        void add(String name, String type, byte[] bytes) throws IOException {
            // For example, the second picture gets id 2, date 1_700_000_002 and the file library-2
            // in the cache directory.
            int id = rows.size() + 1;
            Files.write(file(String.valueOf(id)).toPath(), bytes);
            rows.add(new Object[]{id, 1_700_000_000L + id, name});
            types.add(type);
        }

        private File file(String id) {
            return new File(getContext().getCacheDir(), "library-" + id);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        /** The collection lists every picture, a picture's own uri its row. */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID,
                    MediaStore.Images.ImageColumns.DATE_MODIFIED, MediaStore.Images.ImageColumns.DISPLAY_NAME});
            for (Object[] row : rows) {
                // The collection URI returns every row, and any other URI returns the row whose id
                // equals its last path segment.
                if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) || row[0].toString().equals(uri.getLastPathSegment())) {
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            for (Object[] row : rows) {
                if (row[0].toString().equals(uri.getLastPathSegment())) {
                    // Ids are 1-based, so the type for id 2 is types[1].
                    return types.get((Integer) row[0] - 1);
                }
            }
            return null;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Always opened read-only, whatever mode is asked for; a missing file throws
            // FileNotFoundException.
            return ParcelFileDescriptor.open(file(uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            throw new UnsupportedOperationException();
        }
    }

    /** A white page with a black block, as a JPEG. */
    static byte[] jpeg(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        // The black block spans x from width/8 to 7*width/8 and y from height/8 to height/2; for
        // 600x800 that is 75 to 525 by 100 to 400.
        canvas.clipRect(width / 8, height / 8, width * 7 / 8, height / 2);
        canvas.drawColor(Color.BLACK);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        return jpeg.toByteArray();
    }

    /** Opens the screen the given one started, which goes to the background meanwhile. */
    static <T extends Activity> ActivityController<T> next(ActivityController<? extends Activity> from, Class<T> type) {
        // peek leaves the intent in the queue, so deliverResult can later take it with
        // getNextStartedActivityForResult and pair the result with it.
        Intent intent = shadowOf(from.get()).peekNextStartedActivityForResult().intent;
        // The starting screen pauses as the new screen covers it.
        from.pause();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Closes the finished screen as Android does and hands its result to the screen that started it. */
    static void deliverResult(ActivityController<? extends Activity> callerController, ActivityController<? extends Activity> controller) {
        Activity finished = controller.get();
        Activity caller = callerController.get();
        // Follows Android's order: the finished screen pauses, the caller receives the result and
        // resumes, and only then is the finished screen stopped and destroyed.
        controller.pause();
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        // receiveResult needs the intent the caller started for result, so that the result reaches
        // the matching request.
        shadowOf(caller).receiveResult(started.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        callerController.resume();
        controller.stop().destroy();
    }

    /** The first capture screen welcomes the user. */
    static void dismissWelcome() throws InterruptedException {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof WelcomeDialog);
        Dialog welcome = ShadowDialog.getLatestDialog();
        welcome.findViewById(R.id.continue_button).performClick();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 600 rounds, each moving the looper clock 50 ms and sleeping 20 ms, which is about
        // 30 s of looper time and 12 s of real time.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            // the clock moves too: some screens stay up for a minimum time
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // A final idle runs whatever the last step posted before the condition is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }
}
