/*
 * Base activity for screens that work on one scan document, chosen by a UUID from the launch
 * intent or from saved state, together with a current page index. onCreate looks the document up
 * and finishes at once if it is missing. Otherwise it registers four local broadcast receivers
 * that forward document and page add/remove events to overridable hooks, and onDestroy unregisters
 * them. A static handler pauses the shared page task queue when no resume follows a pause within
 * two seconds, and the next resume restarts the queue. startActivityForResult and onActivityResult
 * share a flag, so only one child activity can be launched until its result returns.
 */
package com.adobe.dcmscan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.adobe.dcmscan.analytics.DCMScanAnalytics;
import com.adobe.dcmscan.document.Document;
import com.adobe.dcmscan.document.Page;
import com.adobe.dcmscan.util.Helper;
import com.adobe.dcmscan.util.ScanLog;

import java.util.HashMap;
import java.util.UUID;

public abstract class BaseSingleDocumentActivity extends AppCompatActivity {
    private static final String LOG_TAG = BaseSingleDocumentActivity.class.getName();

    /**
     * Used both as an intent extra and as a saved-state key; the value is the document UUID as a
     * string.
     */
    public static final String EXTRA_DOCUMENT_ID = "DocumentId";
    private static final String EXTRA_PAGE_ID = "PageId";
    private static final String EXTRA_PAGE_INDEX = "PageIndex";

    protected static final String EXTRA_TAKE_ANOTHER_PHOTO = "takeAnotherPhoto";

    /**
     * Saved-state key for mCanStartActivities, so a pending launch stays blocked across
     * recreation.
     */
    private static final String EXTRA_CAN_START_ACTIVITIES = "CanStartActivities";

    // Amount of time to wait before pausing the queue between activity transitions.
    private static final int TRANSITION_GRACE_PERIOD = 2000;

    /**
     * Created on class load with the looper of the loading thread. The pause runnable is posted to
     * it and removed from it.
     */
    protected static final Handler sHandler = new Handler();
    /**
     * Pauses the queue and keeps the returned ticket, which resume needs later. A ticket of 0
     * means this class has not paused the queue.
     */
    private static final Runnable sNoActivityRunnable = new Runnable() {
        @Override
        public void run() {
            sSerialTaskQueueTicket = Page.Companion.getSerialTaskQueue().pause();
        }
    };
    /**
     * Shared by all instances; nonzero only while the queue is paused by sNoActivityRunnable.
     */
    private static int sSerialTaskQueueTicket = 0;

    private int mCurrentPageIndex;
    private UUID mDocumentId;
    private Document mMutableDocument;
    private ScanConfiguration mDefaultScanConfiguration;

    /**
     * True while a child activity may be started. startActivityForResult clears it and
     * onActivityResult sets it again.
     */
    private Boolean mCanStartActivities = new Boolean(true);

    // Used to receive activity state for messages
    private BroadcastReceiver mDocumentAddedReceiver = null;
    private BroadcastReceiver mDocumentRemovedReceiver = null;
    private BroadcastReceiver mPageAddedReceiver = null;
    private BroadcastReceiver mPageRemovedReceiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A recreated instance reads its saved state instead of the intent, so the page index and
        // launch flag survive recreation.
        if (savedInstanceState != null) {
            String documentIdString = savedInstanceState.getString(EXTRA_DOCUMENT_ID);
            if (documentIdString != null)
                mDocumentId = UUID.fromString(documentIdString);
            else
                mDocumentId = null;
            mCurrentPageIndex = savedInstanceState.getInt(EXTRA_PAGE_INDEX);
            // Reads false if the key is absent.
            mCanStartActivities = savedInstanceState.getBoolean(EXTRA_CAN_START_ACTIVITIES);
        }
        else {
            Intent intent = getIntent();
            String documentIdString = intent.getStringExtra(EXTRA_DOCUMENT_ID);
            if (documentIdString != null)
                mDocumentId = UUID.fromString(documentIdString);
            else
                mDocumentId = null;
            // Page index defaults to 0 when the extra is absent.
            mCurrentPageIndex = intent.getIntExtra(EXTRA_PAGE_INDEX, 0);
            mCanStartActivities = true;
        }

        // A null or unknown ID is passed to the lookup as is. If no document comes back, the
        // activity finishes before any receiver is registered, so onDestroy finds all four
        // receivers null.
        Document document = Document.getDocument(getDocumentId());
        if (document == null) {
            // No document for this ID, so finish the activity.
            finish();
            return;
        }

        mMutableDocument = document;

        Helper.lockOrientationIfSmallerThan(this, 600, true);

        mDocumentAddedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Events arriving while the activity is finishing are dropped. The document ID
                // extra must be present, since UUID.fromString throws on null.
                if(isFinishing())
                    return;

                UUID documentID = UUID.fromString(intent.getStringExtra("com.adobe.dcmscan.document.documentId"));
                onDocumentAdded(context, documentID);
            }
        };
        mDocumentRemovedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(isFinishing())
                    return;

                UUID documentID = UUID.fromString(intent.getStringExtra("com.adobe.dcmscan.document.documentId"));
                onDocumentRemoved(context, documentID);
            }
        };
        mPageAddedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(isFinishing())
                    return;

                UUID documentID = UUID.fromString(intent.getStringExtra("com.adobe.dcmscan.document.documentId"));
                // Page ID defaults to 0 when the extra is missing.
                int pageID = intent.getIntExtra("com.adobe.dcmscan.document.pageId", 0);
                // Only a page source of exactly "camera" counts as from camera. A missing source
                // gives false, because TextUtils.equals accepts null.
                boolean fromCamera = TextUtils.equals(
                        "camera",
                        intent.getStringExtra("com.adobe.dcmscan.document.pageSource"));
                onPageAdded(context, documentID, pageID, fromCamera);
            }
        };
        mPageRemovedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(isFinishing())
                    return;

                UUID documentID = UUID.fromString(intent.getStringExtra("com.adobe.dcmscan.document.documentId"));
                int pageID = intent.getIntExtra("com.adobe.dcmscan.document.pageId", 0);
                onPageRemoved(context, documentID, pageID);
            }
        };

        // Registered on the application context through the local broadcast manager, so only
        // broadcasts sent within this app arrive. Each receiver is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(
                mDocumentAddedReceiver, new IntentFilter("com.adobe.dcmscan.document.documentAdded"));
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(
                mDocumentRemovedReceiver, new IntentFilter("com.adobe.dcmscan.document.documentRemoved"));
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(
                mPageAddedReceiver, new IntentFilter("com.adobe.dcmscan.document.pageAdded"));
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(
                mPageRemovedReceiver, new IntentFilter("com.adobe.dcmscan.document.pageRemoved"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        onResumeBackdoor();
    }

    /**
     * Cancels any pending pause. If the queue was paused, resumes it with the stored ticket and
     * resets the ticket to 0. It is static and public and acts on state shared by all instances.
     */
    public static void onResumeBackdoor() {
        sHandler.removeCallbacks(sNoActivityRunnable);
        if (sSerialTaskQueueTicket != 0) {
            Page.Companion.getSerialTaskQueue().resume(sSerialTaskQueueTicket);
            sSerialTaskQueueTicket = 0;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        onPauseBackdoor();
    }

    /**
     * Restarts the two-second countdown, unless the queue is already paused. When one such
     * activity hands over to another, the first one's pause is followed by the second one's
     * resume, which cancels the countdown before the queue stops.
     */
    public static void onPauseBackdoor() {
        sHandler.removeCallbacks(sNoActivityRunnable);
        if (sSerialTaskQueueTicket == 0)
            sHandler.postDelayed(sNoActivityRunnable, TRANSITION_GRACE_PERIOD);
    }

    protected void onDocumentAdded(Context context, UUID documentID) {
        // Override in derived class as needed.
    }

    /**
     * Drops the document reference only when the removed ID is this activity's own. The getters
     * then return empty values, but the activity keeps running.
     */
    protected void onDocumentRemoved(Context context, UUID documentID) {
        if (mDocumentId != null && mDocumentId.equals(documentID))
            mMutableDocument = null;
    }

    protected void onPageAdded(Context context, UUID documentID, int pageNum, boolean isFromCamera) {
        // Override in derived class as needed.
    }

    protected void onPageRemoved(Context context, UUID documentID, int pageNum) {
        // Override in derived class as needed.
    }

    @Override
    protected void onDestroy() {
        // Each receiver is unregistered once and nulled. A receiver that was never registered, as
        // after an early finish in onCreate, is skipped.
        super.onDestroy();
        if (mDocumentAddedReceiver != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(
                    mDocumentAddedReceiver);
            mDocumentAddedReceiver = null;
        }
        if (mDocumentRemovedReceiver != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(
                    mDocumentRemovedReceiver);
            mDocumentRemovedReceiver = null;
        }
        if (mPageAddedReceiver != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(
                    mPageAddedReceiver);
            mPageAddedReceiver = null;
        }
        if (mPageRemovedReceiver != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(
                    mPageRemovedReceiver);
            mPageRemovedReceiver = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the same three values that onCreate reads back when restoring.
        outState.putString(EXTRA_DOCUMENT_ID, mDocumentId.toString());
        outState.putInt(EXTRA_PAGE_INDEX, mCurrentPageIndex);
        outState.putBoolean(EXTRA_CAN_START_ACTIVITIES, mCanStartActivities);
    }

    // helper method to stop from double clicking
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Locks on the activity so the flag is checked and cleared together. A second call before
        // a result arrives, or a call while finishing or destroyed, is logged and dropped.
        synchronized (this) {
            if (mCanStartActivities && !isFinishing() && !isDestroyed()) {
                mCanStartActivities = false;
                super.startActivityForResult(intent, requestCode);
            } else {
                ScanLog.d(LOG_TAG, "startActivityForResult is blocked!");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        synchronized (this) {
            // A result is passed on only when a launch is pending, and the flag is set again so
            // the next launch can go. Results arriving while the flag is already true are logged
            // and not passed to the superclass.
            if (!mCanStartActivities) {
                mCanStartActivities = true;
                super.onActivityResult(requestCode, resultCode, data);
            } else {
                ScanLog.d(LOG_TAG, "onActivityResult is blocked!");
            }
        }
    }

    /**
     * Adds the document ID, when known, and the current page index to an intent, using the keys
     * that onCreate reads.
     */
    protected void prepareIntent(Intent intent) {
        if (mDocumentId != null)
            intent.putExtra(EXTRA_DOCUMENT_ID, mDocumentId.toString());
        intent.putExtra(EXTRA_PAGE_INDEX, mCurrentPageIndex);
    }

    public ScanWorkflow getScanWorkflow() {
        return mMutableDocument != null ? mMutableDocument.getScanWorkflow() : null;
    }

    /**
     * When there is no workflow, logs an error and returns a default configuration. That
     * configuration is built once and reused by this instance.
     */
    public ScanConfiguration getScanConfiguration() {
        ScanWorkflow scanWorkflow = getScanWorkflow();
        if (scanWorkflow != null)
            return scanWorkflow.getScanConfiguration();
        else {
            ScanLog.e(LOG_TAG, "getScanConfiguration called without having a scanWorkflow available");
            if (mDefaultScanConfiguration == null)
                mDefaultScanConfiguration = ScanConfiguration.defaultConfig().build();
            return mDefaultScanConfiguration;
        }
    }

    public Document getDocument() {
        return mMutableDocument;
    }

    public int getNumPages() {
        return mMutableDocument != null ? mMutableDocument.getNumPages() : 0;
    }

    public Page getPage(int pageSequenceNumber) {
        return mMutableDocument != null ? mMutableDocument.getPage(pageSequenceNumber) : null;
    }

    public Page getFirstPage() {
        return mMutableDocument != null ? mMutableDocument.getFirstPage() : null;
    }

    public Page getLastPage() {
        return mMutableDocument != null ? mMutableDocument.getLastPage() : null;
    }

    /**
     * Returns -1 when there is no document.
     */
    public int getPageNum(Page page) {
        return mMutableDocument != null ? mMutableDocument.getPageNum(page) : -1;
    }

    /**
     * Checks the index against getNumPages, so it is false for every index once the document is
     * gone.
     */
    public boolean hasPage(int pageSequenceNumber) {
        return pageSequenceNumber >= 0 && pageSequenceNumber < getNumPages();
    }

    /**
     * An old database ID of -1 is treated as a new document, and a missing document counts as not
     * existing. The cancel analytics below use the same test.
     */
    public boolean isExistingDocument() {
        return mMutableDocument != null && mMutableDocument.getOldDatabaseId() != -1;
    }

    public UUID getDocumentId() {
        return mDocumentId;
    }

    public int getCurrentPageIndex() {
        return mCurrentPageIndex;
    }

    public void setCurrentPageIndex(int currentPageIndex) {
        mCurrentPageIndex = currentPageIndex;
    }

    // Sends the required analytics event when cancelling a scan operation.
    protected void sendCancelScanOperationAnalytics(String cancellingFromScreen, HashMap<String, Object> analyticsHashMap, boolean bCancelImmediatelyAfterLaunch) {

        // Nothing is sent when the document is gone.
        if(mMutableDocument != null) {
            int numPages = mMutableDocument.getNumPages();
            boolean isExistingDocument  = mMutableDocument.getOldDatabaseId() != -1;
            boolean isDocumentDirty = mMutableDocument.isDirty();

            // Add document state to context data.
            analyticsHashMap.put("adb.event.context.from_screen", cancellingFromScreen);
            analyticsHashMap.put("adb.event.context.workflow_type", isExistingDocument ? "Modify" : "New");

            String stateString;
            // Status is Empty when there are no pages. Otherwise it is Non-empty for a new
            // document, and Modified or Unmodified for an existing one, depending on the dirty
            // flag. For example, an existing document with two pages and no edits reports
            // Unmodified.
            if(numPages > 0) {
                stateString = isExistingDocument ? (isDocumentDirty ? "Modified" : "Unmodified") : "Non-empty";
            }
            else {
                stateString = "Empty";
            }
            analyticsHashMap.put("adb.event.context.document_status", stateString);

            // Add analytics state values to context data.
            ScanConfiguration scanConfiguration = getScanConfiguration();
            if (mMutableDocument.getScanWorkflow() != null)
                analyticsHashMap.put("adb.event.context.number_photos_taken", mMutableDocument.getScanWorkflow().getCaptureCount());
            String autoLaunchedString = scanConfiguration.isCaptureScreenAutoLaunched() ? "Yes" : "No";
            analyticsHashMap.put("adb.event.context.auto_launched", autoLaunchedString);
            String finishImmediatelyString = bCancelImmediatelyAfterLaunch ? "Yes" : "No";
            analyticsHashMap.put("adb.event.context.cancel_capture_immediately_after_launch", finishImmediatelyString);

            // The caller's map is filled in place and sent. Entries the caller put in beforehand
            // are sent too, unless these keys overwrite them.
            DCMScanAnalytics.getInstance().trackOperationCancelScan(analyticsHashMap);
        }
    }
}
