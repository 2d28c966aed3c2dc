/*
 * Imports one or more photos from an intent, either a list of clip data items or a single data
 * URI, into the current document while showing per-photo progress. onCreate checks the wrapped
 * intent. On a first launch it starts a static background task, and after recreation it reattaches
 * to that task. It also keeps the document locked for the activity's lifetime. The task builds a
 * list of page/file-name pairs on a worker thread and posts each page's initial crop-and-clean to
 * the main thread. On the UI thread it then adds the successful pages to the document through
 * addPagesToDocument and returns the failed names as the activity result. The static task field is
 * shared state: it is set when an import starts and cleared on completion, cancellation or back
 * press, and while it is set a fresh launch finishes at once.
 */
package com.adobe.dcmscan;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.TextView;

import androidx.core.util.Pair;

import com.adobe.dcmscan.analytics.DCMScanAnalytics;
import com.adobe.dcmscan.document.Document;
import com.adobe.dcmscan.document.Page;
import com.adobe.dcmscan.util.Helper;
import com.adobe.dcmscan.util.PhotoLibraryHelper;
import com.adobe.dcmscan.util.ScanLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This activity imports photos from the photo library into the {@link Document}.<br>
 * Supports single document only
 */

public class ImportPhotoActivity extends BaseSingleDocumentActivity {

    private static final String LOG_TAG = ImportPhotoActivity.class.getName();
    public static final String EXTRA_INTENT_DATA = "intentData";

    /**
     * Replaced only when importFrom is 1, and then passed to the document-detection analytics call
     * once the import completes.
     */
    private HashMap<String, Object> mContextData = new HashMap<>();
    /**
     * Values 1 and 2 select an analytics call, and any value other than 1 is reported back as 2 in
     * the result intent.
     */
    private int mImportFrom;
    /**
     * Holds the ticket returned by pausing the serial queue so that onPause can hand the same
     * ticket back to resume.
     */
    private int mSerialTaskQueueTicket;
    /**
     * Static so the running import outlives activity recreation, and a new instance reattaches to
     * it instead of starting a second import.
     */
    private static LocalPhotoLibraryImportAsyncTask sImportPhotoTask;
    private String mProgressTextFormat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isFinishing()) {
            // Abort if this activity is already finishing
            return;
        }

        Intent data = null;
        final Intent activityIntent = getIntent();
        if (activityIntent != null) {
            // The photos to import arrive as an intent wrapped in this extra, and without it the
            // activity cancels at once.
            data = activityIntent.getParcelableExtra(EXTRA_INTENT_DATA);
        }
        if (data == null) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }

        // On first creation, start the import. After recreation, only reattach to the task, and
        // finish early if it has already finished.
        if (savedInstanceState == null) {
            // A fresh launch while an import is still running finishes without starting a second
            // one.
            if (sImportPhotoTask != null) {
                ScanLog.e(LOG_TAG, "ImportPhotoTask is already running");
                setResult(Activity.RESULT_CANCELED);
                finish();
                return;
            } else {
                // Cancel all pending rendering tasks before importing
                Page.Companion.cancelAllRenderingTasks();

                // Defaults to -1 when the caller supplied no job id.
                int importJobId = activityIntent.getIntExtra("ImportJobId", -1);

                // Start extracting photo in a background thread
                sImportPhotoTask = new LocalPhotoLibraryImportAsyncTask(data, getScanConfiguration(),
                        importJobId);
                sImportPhotoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else if (sImportPhotoTask == null) {
            ScanLog.d(LOG_TAG, "ImportPhotoTask has already finished");
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }

        // Read on both the fresh-launch and the reattach paths, so these fields are set again
        // after recreation.
        mImportFrom = data.getIntExtra("importFrom", 0);
        if (mImportFrom == 1)
            mContextData = (HashMap<String, Object>) data.getSerializableExtra("docDetectContextData");

        setContentView(R.layout.import_progress_layout);
        TextView textView = (TextView) findViewById(R.id.import_progress_text);
        mProgressTextFormat = getResources().getString(R.string.photo_x_of_n);
        sImportPhotoTask.setTextView(textView);
        sImportPhotoTask.mActivity = this;
        // Restores the progress text after recreation, e.g. a task at item 3 of 5 shows the format
        // filled with 3 and 5, while single-item imports or imports with no progress yet keep the
        // layout's text.
        int itemCount = sImportPhotoTask.getItemCount();
        int progressCount = sImportPhotoTask.getProgressCount();
        if (itemCount > 1 && progressCount > 0) {
            textView.setText(String.format(mProgressTextFormat, progressCount, itemCount));
        }

        // Paired with the unlock in onDestroy, and addPagesToDocument briefly unlocks around each
        // addPage because of it.
        Document document = getDocument();
        if (document != null) {
            document.lock();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Document document = getDocument();
        if (document != null) {
            document.unlock();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Resume the Page rendering queue paused in onResume
        if (!getScanConfiguration().isBackgroundMagicCleanTasksAllowed()) {
            Page.Companion.getSerialTaskQueue().resume(mSerialTaskQueueTicket);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Pause the Page rendering queue while this activity is in the foreground
        if (!getScanConfiguration().isBackgroundMagicCleanTasksAllowed()) {
            mSerialTaskQueueTicket = Page.Companion.getSerialTaskQueue().pause();
        }
    }

    /**
     * Does not call super, so back never closes the activity directly: cancelling the task leads
     * to onCancelled, which finishes it, and with no task running back does nothing.
     */
    public void onBackPressed() {
        if (sImportPhotoTask != null) {
            sImportPhotoTask.cancel(true);
            sImportPhotoTask = null;
        }
    }

    /**
     * Public overload with no task, so it reports no progress and ignores cancellation.
     */
    static public boolean importFromClipData(List<Pair<Page, String>> pagesResult, Document document, final ClipData clipData, final ScanConfiguration scanConfiguration, int importJobId) {
        return importFromClipData(pagesResult, document, clipData, scanConfiguration, importJobId, null);
    }

    static private boolean importFromClipData(List<Pair<Page, String>> pagesResult, Document document, final ClipData clipData, final ScanConfiguration scanConfiguration, int importJobId, LocalPhotoLibraryImportAsyncTask photoLibraryImportTask) {
        // Stays true only while every item has produced a page, and the current value is returned
        // early if the task is cancelled.
        boolean noImportFailed = true;

        final int itemCount = clipData.getItemCount();
        for (int itemIndex = 0; itemIndex < itemCount; itemIndex++) {
            final ClipData.Item item = clipData.getItemAt(itemIndex);
            final Page page = PhotoLibraryHelper.addFromPhotoLibraryUri(item.getUri(), scanConfiguration, importJobId, itemIndex);
            if (page != null) {
                if (photoLibraryImportTask != null) {
                    // Progress is the 1-based count of the item just imported, e.g. the second
                    // item publishes 2, and failed items publish nothing.
                    photoLibraryImportTask.publishProgress(itemIndex + 1);

                    // Skip adding pages to the document when canceled
                    if (photoLibraryImportTask.isCancelled()) {
                        // The page just created is not added to the results, so a cancelled import
                        // leaves it out of the document.
                        return noImportFailed;
                    }
                }
                pagesResult.add(new Pair<>(page, null));

                if (document != null) {
                    // Crop and clean photo is started from the "main" thread
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            page.startInitialCropAndCleanAsync(null, -1, scanConfiguration);
                        }
                    });
                }
            } else {
                String fileName = Helper.getFileName(item.getUri());
                if (fileName == null)
                    fileName = ScanContext.get().getString(R.string.photo_library_import_failed_unknown_filename);

                // A null page paired with a file name marks a failed import, which
                // addPagesToDocument turns into an entry in the failure list.
                pagesResult.add(new Pair<>(page, fileName));
                noImportFailed = false;
            }
        }

        return noImportFailed;
    }

    /**
     * Walks the pairs in order, adds each successful page and collects the names of failures. A
     * null list gives an empty list, and pairs with both values null are skipped. Each page is
     * added between an unlock and a lock because the activity holds the document locked.
     */
    static public ArrayList<String> addPagesToDocument(Context context, Document document, List<Pair<Page, String>> pagesResult) {
        ArrayList<String> failedImportNames = new ArrayList<>();
        if (pagesResult != null) {
            for (Pair<Page, String> pageResult : pagesResult) {
                if (pageResult.first != null) {
                    if (document != null) {
                        document.unlock();
                        document.addPage(pageResult.first, false, true);
                        document.lock();
                    }
                } else if (pageResult.second != null) {
                    failedImportNames.add(pageResult.second);
                }
            }
        }

        return failedImportNames;
    }

    /**
     * Non-static inner class, so it reads the outer activity's progress format, import source,
     * context data and document.
     */
    public class LocalPhotoLibraryImportAsyncTask extends AsyncTask<Void, Integer, List<Pair<Page, String>>> {

        private Intent mData;
        private int mItemCount;
        private int mProgressCount;
        private TextView mTextView;
        private ImportPhotoActivity mActivity;
        private ScanConfiguration mScanConfiguration;
        private int mImportJobId;

        public LocalPhotoLibraryImportAsyncTask(Intent data, ScanConfiguration scanConfiguration, int importJobId) {
            super();
            mData = data;
            // Stays 1 until onPreExecute finds clip data, which keeps single-URI imports from
            // showing x-of-n text.
            mItemCount = 1;
            mProgressCount = 0;
            mTextView = null;
            mScanConfiguration = scanConfiguration;
            mImportJobId = importJobId;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the item count is known before any
            // progress arrives.
            ClipData clipData = mData.getClipData();
            if (clipData != null)
                mItemCount = clipData.getItemCount();
        }

        @Override
        protected List<Pair<Page, String>> doInBackground(Void... params) {
            List<Pair<Page, String>> pagesResult = new ArrayList<>();

            boolean noImportFailed = true;

            ClipData clipData = mData.getClipData();
            if (clipData != null) {
                noImportFailed = importFromClipData(pagesResult, getDocument(), clipData, mScanConfiguration, mImportJobId, this);
            }

            // Falls back to the intent's single data URI when no clip data is present, using item
            // index 0.
            if (clipData == null) {
                Page page = PhotoLibraryHelper.addFromPhotoLibraryUri(mData.getData(), mScanConfiguration, mImportJobId, 0);
                if (page != null) {
                    publishProgress(1);

                    // Skip adding pages to the document when canceled
                    if (isCancelled()) {
                        return pagesResult;
                    }
                    pagesResult.add(new Pair<>(page, null));

                    // Crop and clean photo is started from the "main" thread
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (getDocument() != null)
                                page.startInitialCropAndCleanAsync(null, -1, mScanConfiguration);
                        }
                    });
                } else if (noImportFailed) {
                    // A failed single URI is recorded by file name, or by a generic label when the
                    // name cannot be resolved.
                    String fileName = Helper.getFileName(mData.getData());
                    if (fileName == null)
                        fileName = getString(R.string.photo_library_import_failed_unknown_filename);

                    pagesResult.add(new Pair<>(page, fileName));
                }
            }

            return pagesResult;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

            // Only multi-item imports track the count and update the text, e.g. with 4 items,
            // progress 2 shows 2 of 4.
            if (mItemCount > 1) {
                mProgressCount = values[0];
                if (mTextView != null) {
                    mTextView.setText(String.format(mProgressTextFormat, mProgressCount, mItemCount));
                }
            }
        }

        @Override
        protected void onPostExecute(List<Pair<Page, String>> pagesResult) {
            super.onPostExecute(pagesResult);

            try {
                // Analytics fire whenever the list is non-empty, which includes a list holding
                // only failures.
                if (pagesResult != null && !pagesResult.isEmpty()) {
                    if (mImportFrom == 1) {
                        DCMScanAnalytics.getInstance().trackCaptureDocumentDetection(mContextData);
                    } else if (mImportFrom == 2) {
                        DCMScanAnalytics.getInstance().trackCaptureLibrary();
                    }
                }

                ArrayList<String> failedImportNames = addPagesToDocument(getApplicationContext(), getDocument(), pagesResult);

                Intent intent = new Intent();
                int source = mImportFrom;
                intent.putExtra("importFrom", mImportFrom == 1 ? source : 2);
                intent.putStringArrayListExtra(EXTRA_INTENT_DATA, failedImportNames);
                // The result is OK for any non-empty list, even one with only failures, and the
                // caller reads the failures from the string list extra.
                mActivity.setResult(pagesResult == null || pagesResult.isEmpty() ? Activity.RESULT_CANCELED : Activity.RESULT_OK, intent);
                mActivity.finish();
            } catch (Exception e) {
                ScanLog.e(LOG_TAG, Log.getStackTraceString(e));

                mActivity.setResult(Activity.RESULT_CANCELED);
                mActivity.finish();
            }

            // Cleared after either branch so a later launch can start a new import.
            sImportPhotoTask = null;
        }

        @Override
        protected void onCancelled(List<Pair<Page, String>> pagesResult) {
            // Runs instead of onPostExecute after cancellation, so any pages already built are not
            // added to the document.
            mActivity.setResult(Activity.RESULT_CANCELED);
            mActivity.finish();

            sImportPhotoTask = null;
        }

        protected void setTextView(TextView textView) {
            mTextView = textView;
        }

        protected int getItemCount() {
            return mItemCount;
        }

        protected int getProgressCount() {
            return mProgressCount;
        }

        public final void publishProgress(int progress) {
            // Exposes AsyncTask's protected varargs publishProgress, so the static
            // importFromClipData helper can report progress through the task.
            super.publishProgress(new Integer[]{progress});
        }
    }

}
