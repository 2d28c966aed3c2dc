/*
 * Writes the current document's pages to a PDF at the workflow's output Uri while a progress modal
 * is shown, then finishes with the outcome as its result. onCreate checks for an output Uri,
 * builds the modal, and on a fresh launch reads the scan configuration. If original images are to
 * be kept it first needs storage write permission, and a denial drops only that copy step.
 * runCreatePDFTask then queues LocalCreatePDFAsyncTask on the pages' serial task queue. The task
 * keeps the document locked while it resolves page sizes and writes start, pages and finish, and
 * it deletes the output on failure. onPostExecute or onCancelled unlocks the document and finishes
 * the activity.
 */
package com.adobe.dcmscan;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.adobe.dcmscan.analytics.DCMScanAnalytics;
import com.adobe.dcmscan.document.Document;
import com.adobe.dcmscan.document.Page;
import com.adobe.dcmscan.document.PageSize;
import com.adobe.dcmscan.util.AsyncTaskEx;
import com.adobe.dcmscan.util.AsyncTaskWrapper;
import com.adobe.dcmscan.util.Helper;
import com.adobe.dcmscan.util.PermissionsHelper;
import com.adobe.dcmscan.util.ScanLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.apache.commons.io.FileUtils;

/**
 * This Activity is used to create the PDF file of a Document. It is finished with a RESULT_OK
 * result if the PDF file was created successfully, or RESULT_CANCELED if something went
 * wrong.
 */
public class CreatePdfActivity extends BaseSingleDocumentActivity {

    private static final String LOG_TAG = "CreatePdfActivity";

    /**
     * The request code that onRequestPermissionsResult matches to resume PDF creation after the
     * storage prompt.
     */
    private static final int REQUEST_WRITE_PERMISSION = 1;
    private static final com.adobe.dcmscan.util.SerialExecutor sSerialExecutor
            = new com.adobe.dcmscan.util.SerialExecutor();

    private Uri outputUri;
    private boolean outputDebugImages;
    private boolean outputOriginalImages;
    private String productName, productVersion;

    /**
     * On success, the background task sleeps until this many milliseconds have passed since it was
     * constructed.
     */
    private static final int MINIMUM_TIME_TO_SHOW_MS = 3000;
    /**
     * This fraction of the screen width is left as padding on each side of the modal, so the modal
     * takes 1 - 2 * 0.23 = 0.54 of the width; for example, 1080 px gives 583 px.
     */
    private static final float modalPaddingRatio = 0.23F;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The base activity may already have finished itself during its own onCreate.
        if (isFinishing()) return;

        ScanWorkflow scanWorkflow = getScanWorkflow();
        outputUri = (scanWorkflow == null) ? null : scanWorkflow.getOutputUri(this);
        // A missing workflow or Uri finishes without calling setResult, which leaves the default
        // RESULT_CANCELED.
        if (outputUri == null) {
            ScanLog.d(LOG_TAG, "CreatePdfActivity requires ScanWorkflow and output Uri");
            finish();
            return;
        }

        setContentView(R.layout.create_pdf_layout);

        LinearLayout modal = (LinearLayout) findViewById(R.id.save_progress_modal);
        int screenWidth = Helper.getDisplaySize().x;
        ViewGroup.LayoutParams params = modal.getLayoutParams();
        params.width = (int) (screenWidth * (1 - 2 * modalPaddingRatio));
        modal.setLayoutParams(params);

        ProgressBar progressBar = (ProgressBar) findViewById(R.id.save_progressBar);
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.review_file_name),
                PorterDuff.Mode.SRC_IN);
        progressBar.setVisibility(View.VISIBLE);

        // Only start creating the PDF on a fresh launch, not when the Activity is restored.
        if (savedInstanceState == null) {
            ScanConfiguration scanConfig = scanWorkflow.getScanConfiguration();

            outputDebugImages = scanConfig.shouldOutputDebugImages();
            outputOriginalImages = scanConfig.shouldOutputOriginalImages();
            productName = scanConfig.productName();
            productVersion = scanConfig.productVersion();

            if (outputUri != null) {
                // Only copying original images to public storage needs the write permission.
                if (outputOriginalImages) {
                    // Check for and request write permission on storage to be able to save the
                    // original images in a public folder on the external storage.
                    if (PermissionsHelper.ensurePermissions(this, new String[]{Manifest.permission
                            .WRITE_EXTERNAL_STORAGE}, R.string.storage_permission_rationale, REQUEST_WRITE_PERMISSION)) {
                        // Permission already granted. Create PDF now
                        runCreatePDFTask();
                    }
                } else {
                    runCreatePDFTask();
                }
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_WRITE_PERMISSION: {
                // An empty grantResults counts as a denial; both branches still create the PDF.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    runCreatePDFTask();
                } else {
                    // write permission denied: skip saving the original images
                    outputOriginalImages = false;

                    runCreatePDFTask();
                }
                break;
            }
        }
    }

    private void runCreatePDFTask() {
        // Pending page render tasks are cancelled before the PDF task is queued.
        Page.Companion.cancelAllRenderingTasks();

        LocalCreatePDFAsyncTask ca = new LocalCreatePDFAsyncTask(this, outputUri, productName,
                productVersion, outputDebugImages, outputOriginalImages);
        AsyncTaskWrapper<Void, Integer, Boolean> caWrapper = new AsyncTaskWrapper<>(ca);
        // The task is queued under the document id, or under a fixed key when there is no id.
        String queueKey = (getDocumentId() != null) ? getDocumentId().toString() :
                "runCreatePDF";
        Page.Companion.getSerialTaskQueue().add(queueKey, caWrapper, true);
    }

    class LocalCreatePDFAsyncTask extends AsyncTaskEx<Void, Integer, Boolean> {
        /**
         * Held weakly and used only to show the error toast.
         */
        private WeakReference<Activity> mActivity = new WeakReference<>(null);
        private Uri mOutputUri;
        private boolean mOutputDebugImages;
        private boolean mOutputOriginalImages;
        private String mProductName, mProductVersion;
        private long mStartTime;
        private int mNumPages;
        private boolean mErrorOccurred;

        public LocalCreatePDFAsyncTask(Activity activity, Uri outputUri, String productName,
                                       String productVersion, boolean outputDebugImages, boolean outputOriginalImages) {
            super();

            // The start time is taken when the task is created, which is the reference point for
            // MINIMUM_TIME_TO_SHOW_MS.
            mStartTime = SystemClock.elapsedRealtime();

            mOutputUri = outputUri;
            mProductName = productName;
            mProductVersion = productVersion;
            mOutputDebugImages = outputDebugImages;
            mOutputOriginalImages = outputOriginalImages;
            // The page count is captured here for the analytics event below.
            mNumPages = getNumPages();
            mErrorOccurred = false;

            mActivity = new WeakReference<>(activity);

            HashMap<String, Object> pageInfo = new HashMap<>();
            pageInfo.put("adb.event.context.pages", mNumPages);
            ScanConfiguration scanConfig = getScanConfiguration();
            DCMScanAnalytics.setLifecyclePageInfo(getDocument(), pageInfo);
            // The auto-launch flag is added after setLifecyclePageInfo has filled in the map.
            pageInfo.put("adb.event.context.auto_launched",
                    scanConfig.isCaptureScreenAutoLaunched() ? "Yes" : "No");
            DCMScanAnalytics.getInstance().trackLifecycleSave(pageInfo);
        }

        @Override
        public Boolean doInBackground(Void... voids) {
            boolean successful = false;
            Document document = getDocument();
            // With no document, no lock is taken and false leads onPostExecute to RESULT_CANCELED.
            if (null == document) return false;

            try {
                // The lock is held for the whole write and released in onPostExecute or
                // onCancelled.
                document.lock();
                PDFCreation pdfCreation = new PDFCreation(getApplicationContext(), mOutputUri, mProductName,
                        mProductVersion);
                ArrayList<Page> pages = document.getPages();
                ArrayList<PageSize> pageSizes = new ArrayList<>();
                String country = Locale.getDefault().getCountry();
                // Document classification runs only for unclassified pages, and only when the page
                // count does not trigger the page warning.
                boolean fastDetection = !(getScanConfiguration().shouldShowPageWarning(pages.size()));
                for (Page page : pages) {
                    PageSize.Type type = page.getPageSize();
                    // An AUTO size is resolved with the device country and stored back on the
                    // page; pageSizes stays index-aligned with pages for writePage.
                    if (type == PageSize.Type.AUTO) {
                        if (page.getDocClassification() == null && fastDetection) {
                            page.runDocClassification();
                        }
                        type = PageSize.resolveType(type, country, false);
                        page.setPageSize(type);
                    }
                    pageSizes.add(PageSize.createNamed(type));
                }

                // If writeStart fails, the else branch at the bottom marks an error and cancels
                // the task.
                successful = pdfCreation.writeStart(pages);
                if (successful) {
                    int pageIdx = 0;

                    for (Page page : pages) {
                        // On cancellation the loop stops and successful keeps the value from the
                        // last page written.
                        if (isCancelled()) {
                            break;
                        }

                        // When a page has no processed bitmap yet, an INVALID clean level is
                        // replaced first (3 for whiteboard pages, 1 otherwise) and the bitmap is
                        // produced before it is written.
                        if (!page.hasProcessedOriginalBitmap()) {
                            if (Page.CleanLevel.INVALID == page.getCleanLevel()) {
                                page.setCleanLevel((page.getCaptureMode()
                                        == Page.CaptureMode.WHITEBOARD) ? 3 : 1);
                            }
                            page.getProcessedOriginalBitmap(null);
                        }

                        successful = pdfCreation.writePage(getApplicationContext(), page,
                                pageSizes.get(pageIdx));
                        if (successful) {
                            // Progress is reported as a 1-based count of pages written.
                            publishProgress(pageIdx + 1);
                        } else {
                            // mErrorOccurred lets onCancelled tell a write failure, which shows a
                            // toast, apart from other cancellations.
                            mErrorOccurred = true;
                            this.cancel(true);
                            break;
                        }

                        pageIdx++;
                    }

                    // The PDF is finished only when every page was written.
                    if (successful) {
                        if (!pdfCreation.writeFinish()) {
                            successful = false;
                            mErrorOccurred = true;
                            this.cancel(true);
                        }
                    }

                    // Debug renditions go to the app's own pictures folder; a failure on one page
                    // is printed and does not change the result.
                    if (successful && mOutputDebugImages) {
                        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                        if ((storageDir != null) && storageDir.isDirectory()) {
                            for (Page page : pages) {
                                try {
                                    FileUtils.copyFileToDirectory(page.getFinalImageRendition(null).getFile(),
                                            storageDir);
                                } catch (Exception e) {
                                    // Swallow that exception
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    if (successful && mOutputOriginalImages) {
                        // Original images are copied into a subfolder of the public pictures
                        // directory.
                        File storageDir = new File(Environment
                                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "/Adobe Scan");
                        if (!storageDir.exists()) storageDir.mkdirs();
                        for (Page page : pages) {
                            try {
                                File origFile = page.getOriginalImageFile();
                                FileUtils.copyFileToDirectory(origFile, storageDir);

                                // The copied file's path is handed to the media scanner; its
                                // callback only logs whether the scan gave a Uri.
                                File outFile = new File(storageDir, origFile.getName());
                                String[] files = new String[]{outFile.getAbsolutePath()};
                                // let the media scanner pick up the copied image
                                MediaScannerConnection.scanFile(getApplicationContext(),
                                        files, null,
                                        new MediaScannerConnection.OnScanCompletedListener() {
                                            public void onScanCompleted(String path, Uri uri) {
                                                if (null == uri) {
                                                    ScanLog.d(LOG_TAG, "file " + path + " scan failed");
                                                } else {
                                                    ScanLog.d(LOG_TAG, "file " + path + " was scanned successfully: " + uri);
                                                }
                                            }
                                        });
                            } catch (Exception e) {
                                // Swallow that exception
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    mErrorOccurred = true;
                    this.cancel(true);
                }
            } catch (Exception except) {
                // Any exception during creation is logged and treated as a write error.
                ScanLog.e("CreatePdfActivity", Log.getStackTraceString(except));
                mErrorOccurred = true;
                this.cancel(true);
            }

            // On failure, the partial output is deleted through the content resolver and the error
            // is tracked.
            if (!successful) {
                // Failed case: If the save failed delete the partial PDF file
                getContentResolver().delete(mOutputUri, null, null);
                DCMScanAnalytics.getInstance().trackLifecycleError();
            } else {
                document.markAsSaved();

                // Keep the progress screen visible for a minimum time
                while (SystemClock.elapsedRealtime() < mStartTime + MINIMUM_TIME_TO_SHOW_MS) {
                    try {
                        Thread.sleep(50);
                    } catch (Exception e) {
                        // Do Nothing
                    }
                }
            }

            return successful;
        }

        @Override
        public void onPreExecute() {
        }

        @Override
        protected void onCancelled(Boolean result) {
            // A cancelled task always finishes with RESULT_CANCELED, and shows the error toast
            // only after a recorded failure.
            Document document = getDocument();
            if (document != null) document.unlock();

            if (mErrorOccurred && (mActivity != null)) {
                Helper.safelyShowToast(mActivity.get(), R.string.create_pdf_unknown_error);
            }

            setResult(Activity.RESULT_CANCELED);
            finish();
        }

        @Override
        public void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            Document document = getDocument();
            if (document != null) document.unlock();

            // A true result from doInBackground maps to RESULT_OK; anything else maps to
            // RESULT_CANCELED.
            setResult((result) ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
            finish();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            final String LOG_TAG = "CreatePDFActivity";
            ScanLog.d(LOG_TAG, "Page " + progress[0]);
        }
    }

    public final void notifyMediaStoreScanner(File file) {
        try {
            // Inserts the file into MediaStore and then broadcasts a scan request for its file
            // Uri; a FileNotFoundException is printed and the broadcast is skipped.
            MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(), file.getName(), null);

            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(file);
            mediaScanIntent.setData(contentUri);
            sendBroadcast(mediaScanIntent);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Back presses are ignored so that the user cannot leave the screen while the PDF is being
     * saved.
     */
    @Override
    public void onBackPressed() {
        // Disable back button
    }
}
