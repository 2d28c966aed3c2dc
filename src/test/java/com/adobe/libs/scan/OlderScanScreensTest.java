/*
 * Walks one picture through the older scan flow: the multi-image preview shows it, enhances it,
 * sends it to the crop screen and back, and saves it as a PDF. A yellow JPEG is written to the
 * cache and passed to ASMultipleImagePreviewActivity, and its ASImage is read through the static
 * getImageHandler. The crop screen is built by hand from the intent the preview asked for. Its
 * result is handed back with receiveResult because Robolectric does not run that round trip. Image
 * work runs in the background, so each step waits with waitFor, which advances the main looper
 * until its condition holds.
 */
package com.adobe.libs.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;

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
import java.io.FileOutputStream;
import java.time.Duration;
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
        // 600 by 800, taller than wide, so the PDF page checked at the end should come out
        // portrait.
        Bitmap bitmap = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.YELLOW);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        // The picture goes in as a File extra under CALLER_FILE, with TYPE_OPENN as the caller
        // name.
        Intent intent = new Intent(app, ASMultipleImagePreviewActivity.class)
                .putExtra(ASMultipleImagePreviewActivity.CALLER_NAME_KEY, ASMultipleImagePreviewActivity.TYPE_OPENN)
                .putExtra(ASMultipleImagePreviewActivity.CALLER_FILE, picture);
        // setup() takes the screen through create, start and resume to visible, so its views exist
        // before the wait.
        ActivityController<ASMultipleImagePreviewActivity> controller = Robolectric.buildActivity(ASMultipleImagePreviewActivity.class, intent).setup();
        ASMultipleImagePreviewActivity activity = controller.get();
        // The pager's adapter is set later, so the wait holds until it counts exactly one page.
        waitFor(() -> activity.findViewById(R.id.singleImagePreview) != null
                && ((ViewPager) activity.findViewById(R.id.singleImagePreview)).getAdapter() != null
                && ((ViewPager) activity.findViewById(R.id.singleImagePreview)).getAdapter().getCount() == 1);
        // the first screen of this test run holds the first image list
        ASImage image = ASMultipleImagePreviewActivity.getImageHandler(1).getImageAt(0);
        // A processed bitmap with no processing pending marks the first pass as finished.
        waitFor(() -> image.getProcessedBitmap(1) != null && !image.IsWaitingProcessing());

        // enhancing switches the page's clean-up and processes it again (Robolectric's default graphics, the only ones
        // on every machine, do not decode the picture's pixels, so its colours are not compared)
        boolean enhanced = image.isAutoEnhanced();
        activity.findViewById(R.id.enhanceButton).performClick();
        waitFor(() -> !image.IsWaitingProcessing() && image.isAutoEnhanced() != enhanced);
        assertNotNull(image.getProcessedBitmap(1));

        // its crop screen shows the picture; done without a change
        activity.findViewById(R.id.buttonCropThumbnail).performClick();
        // The click asks for the crop screen for a result; the intent is taken from the shadow
        // because Robolectric does not start it.
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ASSingleImageEnhanceActivity.class.getName(), crop.getComponent().getClassName());
        ActivityController<ASSingleImageEnhanceActivity> cropController = Robolectric.buildActivity(ASSingleImageEnhanceActivity.class, crop).setup();
        ASCropImageView cropView = cropController.get().findViewById(R.id.imageViewEditImage);
        // The crop view has no drawable until the picture is loaded.
        waitFor(() -> cropView.getDrawable() != null);
        cropController.get().findViewById(R.id.nextActivity).performClick();
        waitFor(() -> cropController.get().isFinishing());
        // Passes the crop screen's result code and intent back to the preview; the wait after
        // teardown lets the processing it may set off finish.
        shadowOf(activity).receiveResult(crop, shadowOf(cropController.get()).getResultCode(), shadowOf(cropController.get()).getResultIntent());
        // Built by hand, so torn down by hand.
        cropController.pause().stop().destroy();
        waitFor(() -> !image.IsWaitingProcessing());

        activity.findViewById(R.id.buttonSave).performClick();
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String pdfPath = shadowOf(activity).getResultIntent().getStringExtra(ASMultipleImagePreviewActivity.PDF_FILE_PATH);
        assertNotNull(pdfPath);
        try (PDDocument pdf = PDDocument.load(new File(pdfPath))) {
            assertEquals(1, pdf.getNumberOfPages());
            // Height greater than width shows the 600 by 800 picture was laid out portrait.
            assertTrue(pdf.getPage(0).getMediaBox().getHeight() > pdf.getPage(0).getMediaBox().getWidth());
        }
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 400 rounds, each advancing the looper clock 50 ms so delayed posts run, plus 20 ms
        // of real sleep: about 8 seconds of real waiting at most.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // A last idle runs anything the final round posted before the condition is judged once
        // more.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }
}
