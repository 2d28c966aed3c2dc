/*
 * Drives ASMultipleImagePreviewActivity, and the ASSingleImageEnhanceActivity crop screen it
 * starts, through two entries: a picture file passed in the intent, and a photo picked from the
 * nested Gallery content provider. Robolectric records started activities without launching them.
 * The crop screen is therefore built from the recorded intent, and its result is handed back to
 * the preview with receiveResult. Both tests call com.adobe.fas.NewProcess.reset first. Both reach
 * the image lists through static members of ASMultipleImagePreviewActivity, so they share that
 * state; the second test removes its list to keep the first list where the first test reads it.
 */
package com.adobe.libs.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import androidx.viewpager.widget.ViewPager;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The older scan screens of libs.scan, opened with their intent as the manifest registers them. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class OlderScanScreensTest {

    @Test
    public void showsTheGivenPictureEnhancesItAndWritesItsPdf() throws Exception {
        com.adobe.fas.NewProcess.reset();
        Application app = RuntimeEnvironment.getApplication();
        File picture = new File(app.getCacheDir(), "form.jpg");
        // The picture is 600 by 800, taller than wide, so the saved PDF page is expected to be
        // portrait.
        Bitmap bitmap = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.YELLOW);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        Intent intent = new Intent(app, ASMultipleImagePreviewActivity.class)
                .putExtra(ASMultipleImagePreviewActivity.CALLER_NAME_KEY, ASMultipleImagePreviewActivity.TYPE_OPENN)
                .putExtra(ASMultipleImagePreviewActivity.CALLER_FILE, picture);
        // setup takes the screen through create, start and resume, so the picture from the intent
        // starts loading at once.
        ActivityController<ASMultipleImagePreviewActivity> controller = Robolectric.buildActivity(ASMultipleImagePreviewActivity.class, intent).setup();
        ASMultipleImagePreviewActivity activity = controller.get();
        // Waits until the pager exists and its adapter holds exactly one page, for the single
        // picture passed in.
        waitFor(() -> activity.findViewById(R.id.singleImagePreview) != null
                && ((ViewPager) activity.findViewById(R.id.singleImagePreview)).getAdapter() != null
                && ((ViewPager) activity.findViewById(R.id.singleImagePreview)).getAdapter().getCount() == 1);
        // the first screen of this test run holds the first image list
        ASImage image = ASMultipleImagePreviewActivity.getImageHandler(1).getImageAt(0);
        // Waits for a processed bitmap with no processing pending, so the enhance toggle starts
        // from a finished state.
        waitFor(() -> image.getProcessedBitmap(1) != null && !image.IsWaitingProcessing());

        // enhancing switches the page's clean-up and processes it again (Robolectric's default graphics, the only ones
        // on every machine, do not decode the picture's pixels, so its colours are not compared)
        boolean enhanced = image.isAutoEnhanced();
        activity.findViewById(R.id.enhanceButton).performClick();
        // The flag is compared with its value from before the click, so the wait works whichever
        // state the page started in.
        waitFor(() -> !image.IsWaitingProcessing() && image.isAutoEnhanced() != enhanced);
        assertNotNull(image.getProcessedBitmap(1));

        // its crop screen shows the picture; done without a change
        activity.findViewById(R.id.buttonCropThumbnail).performClick();
        // Robolectric records the crop screen's intent without starting it. The same intent is
        // later passed to receiveResult so the result matches this request.
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ASSingleImageEnhanceActivity.class.getName(), crop.getComponent().getClassName());
        ActivityController<ASSingleImageEnhanceActivity> cropController = Robolectric.buildActivity(ASSingleImageEnhanceActivity.class, crop).setup();
        ASCropImageView cropView = cropController.get().findViewById(R.id.imageViewEditImage);
        // A drawable on the crop view shows the picture was loaded into it.
        waitFor(() -> cropView.getDrawable() != null);
        cropController.get().findViewById(R.id.nextActivity).performClick();
        waitFor(() -> cropController.get().isFinishing());
        // Hands the crop screen's result code and intent back to the preview, as the system would
        // after the crop screen finishes.
        shadowOf(activity).receiveResult(crop, shadowOf(cropController.get()).getResultCode(), shadowOf(cropController.get()).getResultIntent());
        cropController.pause().stop().destroy();
        // The returned crop result may start processing again, so the wait lets it finish before
        // saving.
        waitFor(() -> !image.IsWaitingProcessing());

        activity.findViewById(R.id.buttonSave).performClick();
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The path of the written PDF is returned as an extra of the result intent.
        String pdfPath = shadowOf(activity).getResultIntent().getStringExtra(ASMultipleImagePreviewActivity.PDF_FILE_PATH);
        assertNotNull(pdfPath);
        try (PDDocument pdf = PDDocument.load(new File(pdfPath))) {
            assertEquals(1, pdf.getNumberOfPages());
            // A portrait page follows from the 600 by 800 picture.
            assertTrue(pdf.getPage(0).getMediaBox().getHeight() > pdf.getPage(0).getMediaBox().getWidth());
        }
    }

    @Test
    public void aPickedPhotoTurnedAQuarterByItsExifIsTurnedOnce() throws Exception {
        com.adobe.fas.NewProcess.reset();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File photo = new File(app.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 600 by 800 portrait JPEG. The EXIF tag below marks it as turned a quarter.
            Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // Registers Gallery under the MediaStore authority, so queries and file opens for the
        // picked content URI reach it.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);

        Intent intent = new Intent(app, ASMultipleImagePreviewActivity.class)
                .putExtra(ASMultipleImagePreviewActivity.CALLER_NAME_KEY, ASMultipleImagePreviewActivity.TYPE_GALLERY);
        ASMultipleImagePreviewActivity activity = Robolectric.buildActivity(ASMultipleImagePreviewActivity.class, intent).setup().get();
        // The recorded picker intent is answered with media id 1, the id of the only row Gallery
        // returns.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1)));
        // Each preview screen adds its own list to this static list, so the last entry belongs to
        // the screen built just above.
        List<ASImageHandler> lists = ASMultipleImagePreviewActivity.mImageHandlerList;
        ASImageHandler images = lists.get(lists.size() - 1);
        // the screen is built once the photo is saved in the cache; the list is removed only after that
        waitFor(() -> activity.findViewById(R.id.singleImagePreview) != null && images.getimageCount() == 1
                && images.getImageAt(0).getProcessedBitmap(1) != null && !images.getImageAt(0).IsWaitingProcessing());
        // Read before the list is removed below.
        Bitmap thumbnail = images.getImageAt(0).getProcessedThumbnailBitmap();
        lists.remove(images); // the other case reads the first list
        // Both the EXIF tag and the provider's orientation column say 90. Turned once, 600 by 800
        // becomes 800 by 600, which is wider than tall. Turned twice or not at all it would stay
        // taller than wide. The message shows the actual size on failure.
        assertTrue(thumbnail.getWidth() + "x" + thumbnail.getHeight(), thumbnail.getWidth() > thumbnail.getHeight());
    }

    /**
     * Runs up to 400 rounds. Each round advances the main looper's clock by 50 ms, which runs
     * delayed tasks, and then sleeps 20 ms for the background threads. A final idle comes before
     * the check.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The device's gallery as MediaStore serves it: one photo, its file, and the turn MediaStore read from its EXIF. */
    public static class Gallery extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Uses the caller's projection when one is given, otherwise three default columns.
            // MatrixCursor's row builder ignores values for columns that are not in the cursor.
            MatrixCursor cursor = new MatrixCursor(projection != null ? projection : new String[]{MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns.ORIENTATION});
            // A single row: id 1, the cached photo's path, and orientation 90, the same quarter
            // turn the EXIF tag holds.
            cursor.newRow().add(MediaStore.Images.Media._ID, 1)
                    .add(MediaStore.Images.Media.DATA, new File(getContext().getCacheDir(), "photo.jpg").getPath())
                    .add(MediaStore.Images.ImageColumns.ORIENTATION, 90);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Returns JPEG for every URI.
            return "image/jpeg";
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opens the same cached photo read-only, whatever URI and mode are asked for.
            return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), "photo.jpg"), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are unsupported; the tests only read from this provider.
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
}
