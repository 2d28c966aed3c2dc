/*
 * Holds one scan session. It builds the scan Document from an in-progress JSON metadata file,
 * launches EditorActivity for a result, and tracks output naming, capture mode and capture count
 * while the session runs. createWorkflowAndSetupDocument must come first, because it writes any
 * share-via-scan photo entries into the metadata file and creates the Document that start and
 * resume rely on. startWorkflow ends any registered session and then starts this one, and
 * resumeWorkflow re-launches the editor for a running session, adding newly captured photos as
 * pages. Output names, URIs and rename or duplicate checks go to the ScanFileOutputCallback when
 * one is set, and otherwise to the output directory.
 */
package com.adobe.dcmscan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.adobe.dcmanalytics.DCMAnalytics;
import com.adobe.dcmscan.analytics.DCMScanAnalytics;
import com.adobe.dcmscan.document.Document;
import com.adobe.dcmscan.document.DocumentMetadata;
import com.adobe.dcmscan.document.Page;
import com.adobe.dcmscan.util.FileNameUtil;
import com.adobe.dcmscan.util.JSONUtils;
import com.adobe.dcmscan.util.ScanLog;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScanWorkflow {
    /**
     * Request code passed to startActivityForResult for EditorActivity; isScanWorkflowResult
     * compares a returned code against it.
     */
    public static final int CAMERA_TO_PDF_REQUEST_CODE = 21116;
    /**
     * Regex character class whose matches become "_" in generated file names; the doubled escapes
     * match a literal backslash.
     */
    private static final String FILENAME_REPLACEMENT_CHARACTERS = "[?:\"*|/\\\\<>]";
    /**
     * Delay before the capture type change analytics event is sent; a newer change within this
     * window replaces the pending event.
     */
    private static final int CAPTURE_TYPE_SELECTOR_INTERACTION_ANALYTICS_DELAY_MS = 5000;

    private static final Page.CaptureMode DEFAULT_CAPTURE_MODE = Page.CaptureMode.DOCUMENT;
    /**
     * Bound to the main looper, so the delayed analytics runnables run on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Assigned only in resumeWorkflow; startWorkflow ends it before starting another session.
     */
    private static ScanWorkflow sScanWorkflow;

    /**
     * mOutputDir and mInitialOutputName both come from the outFile given at construction and stay
     * null when it was null.
     */
    private File mOutputDir;
    private String mInitialOutputName;
    private boolean mIsRunning;
    private Document mDocument;
    private DCMAnalytics mAnalytics;
    private ScanFileOutputCallback mScanFileOutputCallback;
    private ScanConfiguration mScanConfiguration;
    /**
     * Pending delayed analytics event, kept so the next capture mode change can cancel it.
     */
    private Runnable mCaptureTypeSelectorInteractionAnalyticsRunnable = null;
    private int mCaptureCount = 0;
    private Page.CaptureMode mCaptureMode = DEFAULT_CAPTURE_MODE;

    public String getInitialOutputName() {
        return mInitialOutputName;
    }

    /**
     * Index of the last page present before share-via-scan photos were added, or -1 when no share
     * list was given or no pages existed before.
     */
    private int mShareViaScanAnchorPageIndex;

    public int getShareViaScanAnchorPageIndex() {
        return mShareViaScanAnchorPageIndex;
    }

    /**
     * A null scanConfiguration is replaced by the default build, so a new workflow always holds a
     * configuration.
     */
    private ScanWorkflow(File outFile, DCMAnalytics analytics, ScanConfiguration scanConfiguration, int shareViaScanAnchorPageIndex) {
        if (outFile != null) {
            mOutputDir = outFile.getParentFile();
            mInitialOutputName = outFile.getName();
        }
        mAnalytics = analytics;

        mScanConfiguration = scanConfiguration;
        if (mScanConfiguration == null) {
            mScanConfiguration = ScanConfiguration.defaultConfig().build();
        }

        mIsRunning = false;
        mShareViaScanAnchorPageIndex = shareViaScanAnchorPageIndex;
    }

    /**
     * Must run before start or resume, since both dereference mDocument.
     */
    private void setupDocument(long documentId, File metadataJsonFile) throws java.lang.Exception {
        mDocument = new Document(this, documentId, metadataJsonFile);
    }

    /**
     * Returns true once EditorActivity is launched. Returns false when the session is already
     * running, when activity is null, or when the launch throws.
     */
    private boolean start(Activity activity, boolean isResuming) {
        if (!mIsRunning && activity != null) {
            mIsRunning = true;

            String docName = "";
            if (mInitialOutputName != null) {
                if (FileNameUtil.hasExtension(mInitialOutputName, FileNameUtil.PDF_EXTENSION)) {
                    mInitialOutputName = FileNameUtil.removeExtension(mInitialOutputName);
                }
                docName = mInitialOutputName;
            } else {
                // A missing initial name gives an empty title and an empty stored name.
                mInitialOutputName = "";
            }
            mDocument.setTitle(docName, false);

            // The shared analytics instance must be set before the getInstance() calls below
            // report the restore and lifecycle events.
            DCMScanAnalytics.setSharedAnalytics(mAnalytics);
            if (isResuming) {
                DCMScanAnalytics.getInstance().trackLifecycleRestoreScanSession();
            }

            ScanConfiguration scanConfiguration = getScanConfiguration();
            DCMScanAnalytics.setExperimentValues(scanConfiguration);

            HashMap<String, Object> lifecycleContextData = new HashMap<>();
            // Reports "Yes" or "No" for whether the capture screen was auto-launched.
            lifecycleContextData.put("adb.event.context.auto_launched", scanConfiguration.isCaptureScreenAutoLaunched() ? "Yes" : "No");
            DCMScanAnalytics.getInstance().trackLifecycleStart(lifecycleContextData);

            Intent intent = new Intent(activity, EditorActivity.class);
            try {
                intent.putExtra("DocumentId", mDocument.getDocumentId().toString());
                intent.putExtra("scanConfiguration", mScanConfiguration);
                activity.startActivityForResult(intent, CAMERA_TO_PDF_REQUEST_CODE);
                return true;
            } catch (Exception e) {
                end();
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Re-launches the editor only for a running session that has a Document, a configuration and
     * an activity. Returns false otherwise or when the launch throws.
     */
    private boolean resume(Activity activity, ArrayList<String> capturedPhotoFileList) {
        if (mIsRunning && mDocument != null && mScanConfiguration != null && activity != null) {
            if (capturedPhotoFileList != null) {
                // Anchor is taken before the new photos are added. For example, a 3-page document
                // gives 2 and an empty one gives -1.
                mShareViaScanAnchorPageIndex = mDocument.getNumPages() - 1;
                // With captured photos, the editor opens on the review screen.
                mScanConfiguration.setScanComponentLandingScreen(ScanConfiguration.ScanComponentLandingScreen.REVIEW);

                // Empty names and paths without an existing file are skipped silently. Each
                // remaining photo becomes a page whose initial crop and clean start asynchronously
                // before it is added.
                for (String photoFilename : capturedPhotoFileList) {
                    Page newPage = null;
                    if (!TextUtils.isEmpty(photoFilename)) {
                        File photoFile = new File(photoFilename);
                        if (photoFile.exists()) {
                            newPage = new Page(photoFile, 0, false);
                        }
                    }
                    if (newPage != null) {
                        newPage.startInitialCropAndCleanAsync(null, 1, mScanConfiguration);
                        mDocument.addPage(newPage, false, true);
                    }
                }
            }

            Intent intent = new Intent(activity, EditorActivity.class);
            try {
                intent.putExtra("DocumentId", mDocument.getDocumentId().toString());
                intent.putExtra("scanConfiguration", mScanConfiguration);
                activity.startActivityForResult(intent, CAMERA_TO_PDF_REQUEST_CODE);
                return true;
            } catch (Exception e) {
                end();
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Does nothing unless running, so repeated calls are harmless. Document.remove() runs before
     * the reference is dropped.
     */
    private void end() {
        if (mIsRunning) {
            mIsRunning = false;
            if (mDocument != null) {
                mDocument.remove();
                mDocument = null;
            }
            mScanConfiguration = null;
        }
    }

    public Document getDocument() {
        return mDocument;
    }

    /**
     * Null when there is no Document; otherwise the title with the PDF extension applied by
     * FileNameUtil.
     */
    public String getOutputFilename() {
        String outputFilename = null;
        if (mDocument != null) {
            outputFilename = FileNameUtil.getFileNameWithExtension(mDocument.getTitle(), FileNameUtil.PDF_EXTENSION);
        }
        return outputFilename;
    }

    /**
     * Returns null for an empty or missing file name. The callback's URI takes priority. Otherwise
     * a FileProvider URI with the package name as authority is built for the file in the output
     * directory, which needs both a context and an output directory from construction.
     */
    public Uri getOutputUri(Context context) {
        final String outputFilename = getOutputFilename();
        if (TextUtils.isEmpty(outputFilename)) {
            return null;
        }

        Uri outputUri = null;
        if (mScanFileOutputCallback != null) {
            outputUri = mScanFileOutputCallback.getOutputUri(context, outputFilename);
        }

        if (outputUri == null && context != null && mOutputDir != null) {
            File outputFile = new File(mOutputDir, outputFilename);
            outputUri = FileProvider.getUriForFile(context, context.getPackageName(), outputFile);
        }

        return outputUri;
    }

    /**
     * After end() the field is null, so each call then builds a fresh default and logs an error.
     */
    public ScanConfiguration getScanConfiguration() {
        if (mScanConfiguration != null) {
            return mScanConfiguration;
        } else {
            ScanLog.e("ScanWorkflow", "getScanConfiguration return default because mScanConfiguration is null");
            return ScanConfiguration.defaultConfig().build();
        }
    }

    public void setScanConfiguration(ScanConfiguration scanConfiguration) {
        mScanConfiguration = scanConfiguration;
    }

    public void setFileOutputCallback(ScanFileOutputCallback scanFileOutputCallback) {
        mScanFileOutputCallback = scanFileOutputCallback;
    }

    public ScanFileOutputCallback getScanFileOutputCallback() {
        return mScanFileOutputCallback;
    }

    /**
     * A name that is empty after the extension is added is rejected. The callback decides when
     * set; otherwise FileNameUtil checks the new name against the current output name in the
     * output directory.
     */
    public boolean canRenameFile(final String filename) {
        final String newOutputFilename = FileNameUtil.getFileNameWithExtension(filename, FileNameUtil.PDF_EXTENSION);
        if (TextUtils.isEmpty(newOutputFilename)) {
            return false;
        }
        if (mScanFileOutputCallback != null) {
            return mScanFileOutputCallback.canRenameFileTo(newOutputFilename);
        }
        return FileNameUtil.canRenameFile(newOutputFilename, getOutputFilename(), mOutputDir,
                FileNameUtil.PDF_EXTENSION);
    }

    /**
     * Builds the analytics context data for the capture mode when constructed, so the event
     * reports the mode that was current when it was scheduled.
     */
    private class CaptureTypeSelectorAnalyticsRunnable implements Runnable {
        private HashMap<String, Object> mContextData = new HashMap<>();

        CaptureTypeSelectorAnalyticsRunnable(Page.CaptureMode captureMode) {
            DCMScanAnalytics.addCaptureTypeContextData(mContextData, captureMode);
        }

        @Override
        public void run() {
            DCMScanAnalytics.getInstance().trackOperationCaptureTypeSelectorInteracted(mContextData);
        }
    }

    // True is returned if the filename is a duplicate if it were to be saved in the output directory.
    boolean isDuplicateFile(String filename) {
        String newOutputFilename = FileNameUtil.getFileNameWithExtension(filename, FileNameUtil.PDF_EXTENSION);

        // An empty name is reported as not a duplicate.
        if (TextUtils.isEmpty(newOutputFilename)) {
            return false;
        }

        if (mScanFileOutputCallback != null) {
            // Let the output callback decide.
            return mScanFileOutputCallback.isDuplicateFile(newOutputFilename, false);
        } else {
            // Check the output directory to see if the filename is already taken.
            return FileNameUtil.isDuplicateFile(newOutputFilename, mOutputDir, FileNameUtil.PDF_EXTENSION);
        }
    }

    /**
     * Formats today's date in the locale's medium date style and replaces characters matched by
     * FILENAME_REPLACEMENT_CHARACTERS with "_" so the date can sit in a file name. The result is
     * then passed as the format argument of the string resource.
     */
    public static String generateFileName(Context context, int stringFileRes) {
        SimpleDateFormat df = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.MEDIUM);
        String dateTime = df.format(new Date());
        dateTime = dateTime.replaceAll(FILENAME_REPLACEMENT_CHARACTERS, "_");
        return context.getString(stringFileRes, dateTime);
    }

    /**
     * Builds the session around inProgress.json in the documentMetadata files directory. When
     * createFreshInProgressJSON is false, an existing progress file is deleted first; the
     * five-argument overload passes true and keeps it.
     */
    public static ScanWorkflow createWorkflowAndSetupDocument(long documentId, boolean createFreshInProgressJSON, File outFile, DCMAnalytics analytics, ScanConfiguration scanConfiguration, ArrayList<String> capturedPhotoListFromShareViaScan) throws java.lang.Exception {
        File progressFile = new File(DocumentMetadata.getFilesDir("documentMetadata"),
                "inProgress.json");
        if (!createFreshInProgressJSON && progressFile.exists()) {
            try {
                progressFile.delete();
            } catch (Exception deleteException) {
                deleteException.printStackTrace();
            }
        }

        int lastSharePageIndex = -1;
        if (capturedPhotoListFromShareViaScan != null) {
            // Reads the existing page entries; lastSharePageIndex records the last of them, so 4
            // entries give 3 and none gives -1.
            DocumentMetadata dmReader = new DocumentMetadata(progressFile);
            ArrayList<JSONObject> pageJSONObjects = dmReader.getReader().getPageJSONObjects();

            lastSharePageIndex = pageJSONObjects.size() - 1;

            // Each share-via-scan photo gets a page metadata entry appended; photos whose entry
            // creation throws or returns null are skipped.
            for (String photoFilename : capturedPhotoListFromShareViaScan) {
                JSONObject newPageJSONObject = null;
                try {
                    newPageJSONObject = Page.Companion.createShareViaScanPageMetadata(photoFilename);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (newPageJSONObject != null) {
                    pageJSONObjects.add(newPageJSONObject);
                }
            }

            // Rewrites the whole progress file as version "v2" with the combined pages array. A
            // write failure is only printed, and the Document is still built from whatever the
            // file then holds.
            try {
                JSONArray pageJSONArray = new JSONArray();
                for (int i = 0; i < pageJSONObjects.size(); i++) {
                    pageJSONArray.put(pageJSONObjects.get(i));
                }

                JSONObject jsonMetadataObject = new JSONObject();
                jsonMetadataObject.put("json_file_version", "v2");
                jsonMetadataObject.put("pages", pageJSONArray);
                JSONUtils.writeJSONObject(progressFile, jsonMetadataObject);
            } catch (Exception writeJSONException) {
                writeJSONException.printStackTrace();
            }
        }

        // The Document is loaded from the progress file, so the file must be written before this
        // point.
        ScanWorkflow scanWorkflow = new ScanWorkflow(outFile, analytics, scanConfiguration, lastSharePageIndex);
        scanWorkflow.setupDocument(documentId, progressFile);

        Document document = scanWorkflow.getDocument();
        // Any non-null share list, even an empty one, marks the document dirty.
        if (document != null && capturedPhotoListFromShareViaScan != null) {
            document.makeDirty(true);
        }

        return scanWorkflow;
    }

    public static ScanWorkflow createWorkflowAndSetupDocument(long documentId, File outFile, DCMAnalytics analytics, ScanConfiguration scanConfiguration, ArrayList<String> capturedPhotoListFromShareViaScan) throws java.lang.Exception {
        return createWorkflowAndSetupDocument(documentId, true, outFile, analytics, scanConfiguration, capturedPhotoListFromShareViaScan);
    }

    /**
     * Ends any registered session first. Returns the given workflow when start succeeds and null
     * otherwise; it does not register the workflow in sScanWorkflow.
     */
    public static ScanWorkflow startWorkflow(ScanWorkflow scanWorkflow, Activity activity, boolean isResuming) {
        if (sScanWorkflow != null) {
            endWorkflow(sScanWorkflow);
            sScanWorkflow = null;
        }

        if (scanWorkflow.start(activity, isResuming)) {
            return scanWorkflow;
        }

        return null;
    }

    /**
     * Registers this workflow only while it is running. The return value reflects only that
     * running check, not the result of resume.
     */
    public boolean resumeWorkflow(Activity activity, ArrayList<String> capturedPhotoFileList) {
        if (mIsRunning) {
            sScanWorkflow = this;
            resume(activity, capturedPhotoFileList);
            return true;
        }

        return false;
    }

    public static void endWorkflow(ScanWorkflow scanWorkflow) {
        if (scanWorkflow != null) {
            scanWorkflow.end();
        }
    }

    public int getCaptureCount() {
        return mCaptureCount;
    }

    public void incrementCaptureCount() {
        mCaptureCount++;
    }

    /**
     * A null mode is ignored. For example, changes at 0 s and 3 s post events for 5 s and 8 s; the
     * second change cancels the first, so one event is sent at 8 s.
     */
    public void setCaptureMode(Page.CaptureMode captureMode, boolean sendChangeAnalytics) {
        if (captureMode != null) {
            mCaptureMode = captureMode;

            // Send a delayed scan type change analytics event every time a change is made.
            // A pending event is cancelled by the next change, so only the scan type the
            // user settles on is tracked.
            if (sendChangeAnalytics) {
                mHandler.removeCallbacks(mCaptureTypeSelectorInteractionAnalyticsRunnable);
                mCaptureTypeSelectorInteractionAnalyticsRunnable = new CaptureTypeSelectorAnalyticsRunnable(mCaptureMode);
                mHandler.postDelayed(mCaptureTypeSelectorInteractionAnalyticsRunnable, CAPTURE_TYPE_SELECTOR_INTERACTION_ANALYTICS_DELAY_MS);
            }
        }
    }

    Page.CaptureMode getCaptureMode() {
        return mCaptureMode;
    }

    /**
     * Lets a caller's onActivityResult pick out this workflow's result by its request code.
     */
    public static boolean isScanWorkflowResult(int requestCode) {
        return (requestCode == CAMERA_TO_PDF_REQUEST_CODE);
    }
}
