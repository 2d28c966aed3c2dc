/*
 * Drives the review screen by keeping a current page index over the inherited document and
 * redrawing it in updateReview, which sets the counter, the clean level label and the page bitmap.
 * onActivityResult routes each child screen's result back by request code. Capture and the photo
 * library both hand their pick to ImportPhotoActivity, and its result either keeps the user on
 * review or ends the workflow if the document is still empty. A local broadcast naming the shown
 * page's id triggers a redraw. The bitmap callback draws only if the same document and page are
 * still current.
 */
package com.adobe.dcmscan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.adobe.dcmscan.document.Document;
import com.adobe.dcmscan.document.Page;
import com.adobe.dcmscan.util.Helper;
import com.adobe.dcmscan.util.PhotoLibraryHelper;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Hub of a scan workflow, opened by ScanWorkflow with "DocumentId" and "scanConfiguration". It
 * lands on capture, the photo library or the review screen as the configuration says, and from
 * the review screen leads to capture, crop, reorder and saving through CreatePdfActivity. It
 * finishes with RESULT_OK once the PDF is written, and with RESULT_CANCELED when the workflow is
 * left without pages or without saving.
 */
public class EditorActivity extends BaseSingleDocumentActivity {
    /**
     * Request codes tell the child screens apart in onActivityResult; REQUEST_DOC_DETECT also tags
     * the photo library permission request in onRequestPermissionsResult.
     */
    private static final int REQUEST_CAPTURE = 1;
    private static final int REQUEST_DOC_DETECT = 2;
    private static final int REQUEST_IMPORT = 3;
    private static final int REQUEST_CROP = 4;
    private static final int REQUEST_REORDER = 5;
    private static final int REQUEST_CREATE_PDF = 6;

    /**
     * Labels indexed by clean level: level 0 maps to the first entry and level 3 to the last. The
     * array length also sets the cycle length in nextCleanLevel.
     */
    private static final int[] CLEAN_LEVEL_NAMES = {R.string.clean_level_original, R.string.clean_level_auto,
            R.string.clean_level_grayscale, R.string.clean_level_whiteboard};

    /**
     * Static, so it is shared by every instance in the process; each import takes the next value
     * as its ImportJobId, starting at 1.
     */
    private static int sImportJobId = 0;

    private ImageView mPageImage;
    private TextView mPageCounter;
    private Button mCleanLevelButton;

    /**
     * Redraws only when the broadcast's page id equals the page now shown; a broadcast without the
     * extra carries -1.
     */
    private final BroadcastReceiver mPageProcessedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Page page = getPage(getCurrentPageIndex());
            if (page != null && page.getIdentifier() == intent.getIntExtra(Page.Companion.getEDGE_DETECTED_PAGE_ID(), -1)) {
                updateReview();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base class may already have finished the activity during its own onCreate; then no
        // view is set up and no receiver is registered.
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.editor_layout);
        mPageImage = findViewById(R.id.editor_page_image);
        mPageCounter = findViewById(R.id.editor_page_counter);
        mCleanLevelButton = findViewById(R.id.editor_clean_level);

        findViewById(R.id.editor_previous_page).setOnClickListener(v -> showPage(getCurrentPageIndex() - 1));
        findViewById(R.id.editor_next_page).setOnClickListener(v -> showPage(getCurrentPageIndex() + 1));
        findViewById(R.id.editor_add_page).setOnClickListener(v -> startCapture(true));
        findViewById(R.id.editor_crop).setOnClickListener(v -> startPageActivity(CropActivity.class, REQUEST_CROP));
        findViewById(R.id.editor_reorder).setOnClickListener(v -> startPageActivity(ReorderActivity.class, REQUEST_REORDER));
        findViewById(R.id.editor_delete_page).setOnClickListener(v -> deleteCurrentPage());
        mCleanLevelButton.setOnClickListener(v -> nextCleanLevel());
        findViewById(R.id.editor_save).setOnClickListener(v -> startPageActivity(CreatePdfActivity.class, REQUEST_CREATE_PDF));

        // Registered for the activity's whole life, not only while it is resumed, and removed
        // again in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mPageProcessedReceiver,
                new IntentFilter(Page.Companion.getEDGE_DETECTED_FOR_PREVIEW()));

        // Only a fresh start picks a landing screen, so recreation does not start a child screen
        // again. A document that already has pages always lands on review, whatever the
        // configuration says.
        if (savedInstanceState == null) {
            ScanConfiguration.ScanComponentLandingScreen landing = getScanConfiguration().scanComponentLandingScreen();
            if (getNumPages() > 0 || landing == ScanConfiguration.ScanComponentLandingScreen.REVIEW) {
                updateReview();
            } else if (landing == ScanConfiguration.ScanComponentLandingScreen.PHOTO_LIBRARY) {
                PhotoLibraryHelper.dispatchDocDetectIntent(this, REQUEST_DOC_DETECT);
            } else {
                startCapture(false);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs after a child screen returns, so pages added, cropped or reordered there show
        // at once.
        updateReview();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mPageProcessedReceiver);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // On a grant, the doc-detect intent is dispatched through the inner helper without asking
        // again. On a denial or an empty grantResults, the workflow ends if there are no pages.
        if (requestCode == REQUEST_DOC_DETECT) {
            if (grantResults.length > 0 && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                PhotoLibraryHelper.dispatchDocDetectIntentInner(this, REQUEST_DOC_DETECT);
            } else {
                leaveIfEmpty();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Example: REQUEST_CAPTURE with result code 2 and data goes on to import. REQUEST_CAPTURE
        // with RESULT_OK imports nothing here and leaves the choice to leaveIfEmpty.
        switch (requestCode) {
            case REQUEST_CAPTURE:
            case REQUEST_DOC_DETECT:
                // Capture passes the photo library's pick on with result code 2
                if ((resultCode == 2 || (requestCode == REQUEST_DOC_DETECT && resultCode == RESULT_OK)) && data != null) {
                    // Returning skips leaveIfEmpty, so the REQUEST_IMPORT result decides whether
                    // the workflow ends.
                    startImport(data);
                    return;
                }
                leaveIfEmpty();
                break;
            case REQUEST_IMPORT:
                if (resultCode == RESULT_OK && data != null) {
                    // On success the extra lists the files that failed, and they are joined with
                    // commas into one toast. On either outcome, leaveIfEmpty ends the workflow if
                    // the import left no page.
                    ArrayList<String> failed = data.getStringArrayListExtra(ImportPhotoActivity.EXTRA_INTENT_DATA);
                    if (failed != null && !failed.isEmpty()) {
                        Toast.makeText(this, getString(R.string.import_failed_files, String.join(", ", failed)), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.import_failed, Toast.LENGTH_LONG).show();
                }
                leaveIfEmpty();
                break;
            case REQUEST_CROP:
                if (resultCode == RESULT_OK && data != null) {
                    Document document = getDocument();
                    // The crop screen names its page by id rather than by the current index. A
                    // missing id gives -1, and the lookup is guarded against a null page. The
                    // page's stored crop and clean level are then applied again asynchronously.
                    Page page = document.getPage(document.getPageNumForId(data.getIntExtra("com.adobe.dcmscan.document.pageId", -1)));
                    if (page != null) {
                        page.cropAndCleanWithMagicCleanAsync(page.getCrop(), page.getCleanLevel(), getScanConfiguration(), true);
                    }
                }
                updateReview();
                break;
            case REQUEST_CREATE_PDF:
                // Only a saved PDF ends the workflow here; a cancelled save leaves the user on
                // review with the document unchanged.
                if (resultCode == RESULT_OK) {
                    getDocument().markAsSaved();
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            // REQUEST_REORDER and any other code only redraw the review.
            default:
                updateReview();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back always ends the workflow with RESULT_CANCELED, even when the document has pages.
        leave();
    }

    /** Shows the page at the given index of the document on the review screen. */
    private void showPage(int index) {
        if (index >= 0 && index < getNumPages()) {
            setCurrentPageIndex(index);
            updateReview();
        }
    }

    /**
     * Zooms the page image back in (true) or out (false), as the crop review coachmark asks once
     * it is dismissed.
     */
    public void zoomRelatedAnimation(boolean zoomIn) {
        if (mPageImage != null) {
            // 0.9 is the zoomed-out scale while the coachmark is up; 1 restores full size. Both
            // animate over 300 ms.
            float scale = zoomIn ? 1f : 0.9f;
            mPageImage.animate().scaleX(scale).scaleY(scale).setDuration(300).start();
        }
    }

    /**
     * The first review of a page whose crop the capture screen did not show shows the crop
     * coachmark (CropFragment) over the screen; its OK removes it again.
     */
    private void showCropCoachmark(Page page) {
        // Needs both the coachmark count check and a fragment manager that can still commit, since
        // updateReview also runs from results and onResume. The count is raised before the
        // fragment is added.
        if (Helper.shouldShowCoachmark(Helper.CoachmarkEnum.REVIEW_SCREEN, getScanConfiguration())
                && Helper.canChangeFragmentState(getSupportFragmentManager())) {
            Helper.incrementCoachmarkShowCount(Helper.CoachmarkEnum.REVIEW_SCREEN);
            CropFragment coachmark = new CropFragment();
            coachmark.setPage(page);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, coachmark).commit();
            zoomRelatedAnimation(false);
        }
    }

    private void startCapture(boolean takeAnotherPhoto) {
        Intent intent = new Intent(this, CaptureActivity.class);
        prepareIntent(intent);
        // Only the add-page button sets this extra; the first capture on launch goes without it.
        if (takeAnotherPhoto) {
            intent.putExtra(EXTRA_TAKE_ANOTHER_PHOTO, true);
        }
        startActivityForResult(intent, REQUEST_CAPTURE);
    }

    private void startImport(Intent pickerResult) {
        Intent intent = new Intent(this, ImportPhotoActivity.class);
        prepareIntent(intent);
        // The picker's whole result intent travels inside the import intent, and the job id from
        // the shared counter marks this import.
        intent.putExtra(ImportPhotoActivity.EXTRA_INTENT_DATA, pickerResult);
        intent.putExtra("ImportJobId", ++sImportJobId);
        startActivityForResult(intent, REQUEST_IMPORT);
    }

    private void startPageActivity(Class<?> activityClass, int requestCode) {
        // Crop, reorder and save all need a page; with none, their buttons do nothing.
        if (getNumPages() == 0) {
            return;
        }
        Intent intent = new Intent(this, activityClass);
        prepareIntent(intent);
        startActivityForResult(intent, requestCode);
    }

    private void deleteCurrentPage() {
        Page page = getPage(getCurrentPageIndex());
        if (page != null && getDocument().removePage(this, page)) {
            // Clamps the index into the shorter document. Deleting the last of 3 pages at index 2
            // leaves 2 pages and index 1. Deleting the only page gives max(0, min(0, -1)) = 0.
            setCurrentPageIndex(Math.max(0, Math.min(getCurrentPageIndex(), getNumPages() - 1)));
            updateReview();
        }
    }

    private void nextCleanLevel() {
        Page page = getPage(getCurrentPageIndex());
        if (page != null) {
            // A level below ORIGINAL is first raised to it. Then 1 is added modulo the number of
            // labels, so the last level wraps to 0.
            int cleanLevel = (Math.max(page.getCleanLevel(), Page.CleanLevel.ORIGINAL) + 1) % CLEAN_LEVEL_NAMES.length;
            // The new level is applied asynchronously. updateReview shows the new label now, and
            // the image changes once the processed-page broadcast triggers another redraw.
            page.cropAndCleanWithMagicCleanAsync(page.getCrop(), cleanLevel, getScanConfiguration(), true);
            updateReview();
        }
    }

    /** Ends the workflow without a PDF when the document has no page left. */
    private void leaveIfEmpty() {
        if (getNumPages() == 0) {
            leave();
        } else {
            updateReview();
        }
    }

    private void leave() {
        // Reached from back, from an empty document after capture, import or a denied permission.
        // It ends the ScanWorkflow before finishing.
        setResult(RESULT_CANCELED);
        ScanWorkflow.endWorkflow(getScanWorkflow());
        finish();
    }

    private void updateReview() {
        int numPages = getNumPages();
        // The views exist only after onCreate has set them, and a finishing activity is not
        // redrawn; results and broadcasts can arrive in either state.
        if (mPageCounter == null || isFinishing()) {
            return;
        }
        // Clamps the index to the last page: with 3 pages and index 5 it becomes 2. With no pages
        // it is 0 and the counter reads 0 of 0.
        int index = Math.min(getCurrentPageIndex(), Math.max(numPages - 1, 0));
        setCurrentPageIndex(index);
        mPageCounter.setText(getString(R.string.editor_page_counter, numPages == 0 ? 0 : index + 1, numPages));
        Page page = getPage(index);
        if (page == null) {
            mPageImage.setImageBitmap(null);
            return;
        }
        showCropCoachmark(page);
        int cleanLevel = page.getCleanLevel();
        // A level outside the label table shows the auto label.
        mCleanLevelButton.setText(cleanLevel >= 0 && cleanLevel < CLEAN_LEVEL_NAMES.length ? CLEAN_LEVEL_NAMES[cleanLevel] : R.string.clean_level_auto);
        // The document id and page are captured now because the bitmap arrives later. A bitmap for
        // a page no longer shown, or for another document, is dropped.
        final UUID documentId = getDocumentId();
        page.getAvailableScreenResBitmapAsync(pair -> {
            if (pair != null && pair.second != null && !isFinishing() && documentId.equals(getDocumentId())
                    && getPage(getCurrentPageIndex()) == page) {
                mPageImage.setImageBitmap(pair.second);
            }
        });
    }

}
