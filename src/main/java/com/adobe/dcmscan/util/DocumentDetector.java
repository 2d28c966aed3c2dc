/*
 * Finds photos in the device's photo library that look like documents, reusing stored results and
 * running edge detection only on images that are new or changed. detectDocumentsAsync starts one
 * background task. That task first walks the library query and takes each image's document flag
 * from the FileDescriptorDatabase when the stored entry still matches. It then decodes the
 * remaining images through Glide, at most two at a time, runs MagicClean edge detection on them
 * and retries inconclusive results at a larger size. Progress reaches the caller through
 * IDetectDocumentCallbacks, and fresh results are written back to the database. cancelDocDetection
 * closes out the callback sequence early and detaches the caller.
 */
package com.adobe.dcmscan.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import com.adobe.dcmscan.algorithms.IEdgeDetection;
import com.adobe.dcmscan.algorithms.MagicCleanEdgeDetection;
import com.adobe.magic_clean.DocDetectionUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class DocumentDetector {

    private static final String LOG_TAG = DocumentDetector.class.getName();

    /**
     * Bound in pixels, per side, passed to Glide's override for the first decode of each image.
     */
    private static final int INITIAL_DETECTION_MAX_SIZE = 1024;
    /**
     * 1024 * 4 = 4096 per side, used only to re-decode an image whose first result was
     * inconclusive; at the same aspect ratio that is up to 16 times the pixels of the first
     * decode.
     */
    private static final int SECOND_PASS_DETECTION_MAX_SIZE = (INITIAL_DETECTION_MAX_SIZE * 4);

    private Context mContext;
    /**
     * Handed to each detection task and each reset task at construction, so all of them work on
     * the same database object.
     */
    private final FileDescriptorDatabase mDatabase;
    /**
     * Null until the first detection starts and again after cancelDocDetection; a FINISHED task
     * left here does not block a new one.
     */
    private LocalDetectDocumentsAsyncTask mDocDetectionTask = null;

    /**
     * The task calls these in this order: onProcessingStarting, then onImageFound for each library
     * image during the cache walk, then onFirstPassComplete, then onFirstDocumentDetected and
     * onDetectionResult during detection, and finally onProcessingCompleted with the list or null.
     * onDocumentFound can arrive during the cache walk or during detection.
     */
    public interface IDetectDocumentCallbacks {
        void onProcessingStarting();
        void onFirstDocumentDetected(int imageCount, long duration);
        void onFirstPassComplete();
        void onProcessingCompleted(ArrayList<PhotoLibraryHelper.PhotoLibraryFileDescriptor> documents);
        void onImageFound(PhotoLibraryHelper.PhotoLibraryFileDescriptor image);
        void onDocumentFound(PhotoLibraryHelper.PhotoLibraryFileDescriptor image, boolean fromCache);
        void onDetectionResult(PhotoLibraryHelper.PhotoLibraryFileDescriptor image, boolean containsDocument, boolean fullSizeDetection, long elapsedTime, long mcTime);
    }

    public abstract static class SimpleDetectDocumentCallbacks implements IDetectDocumentCallbacks {
        @Override
        public void onProcessingStarting() {
            // no op
        }
        @Override
        public void onFirstDocumentDetected(int imageCount, long duration) {
            // no op
        }
        @Override
        public void onFirstPassComplete() {
            // no op
        }
        @Override
        public void onProcessingCompleted(ArrayList<PhotoLibraryHelper.PhotoLibraryFileDescriptor> documents) {
            // no op
        }
        @Override
        public void onImageFound(PhotoLibraryHelper.PhotoLibraryFileDescriptor image) {
            // no op
        }
        @Override
        public void onDocumentFound(PhotoLibraryHelper.PhotoLibraryFileDescriptor image, boolean fromCache) {
            // no op
        }
        @Override
        public void onDetectionResult(PhotoLibraryHelper.PhotoLibraryFileDescriptor image, boolean containsDocument, boolean fullSizeDetection, long elapsedTime, long mcTime) {
            // no op
        }
    }

    public DocumentDetector(Context context) {
        // Keeping the application context rather than the given one stops the detector and its
        // tasks from holding a shorter-lived context such as an Activity.
        mContext = context.getApplicationContext();
        mDatabase = new FileDescriptorDatabase(mContext);
    }

    /**
     * Only one detection task runs at a time; while one is running, later calls are ignored, including
     * the callbacks they pass.
     */
    public void detectDocumentsAsync(IDetectDocumentCallbacks callbacks) {
        if (mDocDetectionTask == null || mDocDetectionTask.getStatus() == AsyncTask.Status.FINISHED) {
            // A fresh task is built each time because an AsyncTask instance can execute only once.
            // THREAD_POOL_EXECUTOR lets it run alongside other AsyncTasks instead of queuing on
            // the serial default executor.
            mDocDetectionTask = new LocalDetectDocumentsAsyncTask(mDatabase, callbacks);
            mDocDetectionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public void cancelDocDetection() {
        if (mDocDetectionTask != null) {
            // Runs before cancel so the caller receives its outstanding lifecycle callbacks right
            // away; the later onCancelled then reaches only a no-op callback.
            mDocDetectionTask.invalidateCallbacks();
            // Passing false does not interrupt the worker thread. The worker stops at its next
            // isCancelled check, so an image already being decoded or detected finishes first.
            mDocDetectionTask.cancel(false);
            // Clearing the field lets the next detectDocumentsAsync start a new task even while
            // the cancelled one is still winding down.
            mDocDetectionTask = null;
        }
    }

    /**
     * Base for the values passed through publishProgress. The flag is true for events from the
     * cache walk and false for events from edge detection.
     */
    static abstract class DetectionProgress {
        private final boolean mFirstPass;
        DetectionProgress(boolean firstPass) {
            mFirstPass = firstPass;
        }

        boolean isFirstPass() { return mFirstPass; }
    }

    /**
     * Carries one image's descriptor to onProgressUpdate on the UI thread.
     */
    static class DetectionResult extends DetectionProgress {
        PhotoLibraryHelper.PhotoLibraryFileDescriptor mDescriptor;

        DetectionResult(boolean firstPass, PhotoLibraryHelper.PhotoLibraryFileDescriptor descriptor) {
            super(firstPass);
            mDescriptor = descriptor;
        }

        PhotoLibraryHelper.PhotoLibraryFileDescriptor getDescriptor() { return mDescriptor; }
    }

    /**
     * Marks the end of a pass; the task publishes only PassEnd(true), after the cache walk.
     */
    static class PassEnd extends DetectionProgress {
        PassEnd(boolean firstPass) {
            super(firstPass);
        }
    }

    /**
     * Records which lifecycle callbacks the caller has already received, so that
     * invalidateCallbacks can send only the missing ones.
     */
    private enum DocDetectCallbackState {
        NOT_STARTED,
        FIRST_PASS_STARTED,
        FIRST_PASS_COMPLETE,
        PROCESSING_COMPLETE
    }

    private static class LocalDetectDocumentsAsyncTask extends AsyncTask<Void, DetectionProgress, ArrayList<PhotoLibraryHelper.PhotoLibraryFileDescriptor>> {

        private final FileDescriptorDatabase mDatabase;
        private IDetectDocumentCallbacks mCallback;
        /**
         * Started in the constructor, so the time reported with the first detected document
         * includes the cache walk before detection.
         */
        private final SimpleTimer mFirstDetectionTimer = new SimpleTimer();
        /**
         * Zero means no document has been detected yet; once set, it freezes mFirstDetectionFiles
         * and the onFirstDocumentDetected event fires only once.
         */
        private long mFirstDetectionElapsed = 0;
        private int mFirstDetectionFiles = 0;
        private DocDetectCallbackState callbackState = DocDetectCallbackState.NOT_STARTED;

        LocalDetectDocumentsAsyncTask(FileDescriptorDatabase database, IDetectDocumentCallbacks callback) {
            mDatabase = database;
            // A null callback is replaced with a no-op instance, so mCallback is never null.
            mCallback = (callback != null) ? callback : new SimpleDetectDocumentCallbacks() {};
            mFirstDetectionTimer.start();
        }

        private void invalidateCallbacks() {
            // The cases have no break, so execution runs from the current state to the end. From
            // NOT_STARTED the caller gets onProcessingStarting, onFirstPassComplete and
            // onProcessingCompleted(null); from FIRST_PASS_COMPLETE it gets only
            // onProcessingCompleted(null); from PROCESSING_COMPLETE it gets nothing. In every case
            // the callback is then swapped for a no-op.
            switch (callbackState) {
                case NOT_STARTED:
                    mCallback.onProcessingStarting();
                case FIRST_PASS_STARTED:
                    mCallback.onFirstPassComplete();
                case FIRST_PASS_COMPLETE:
                    mCallback.onProcessingCompleted(null);
                case PROCESSING_COMPLETE:
                    mCallback = new SimpleDetectDocumentCallbacks() {};
                    callbackState = DocDetectCallbackState.PROCESSING_COMPLETE;
                    break;
            }
        }

        @Override
        protected void onPreExecute() {
            mCallback.onProcessingStarting();
            callbackState = DocDetectCallbackState.FIRST_PASS_STARTED;
        }

        @Override
        protected ArrayList<PhotoLibraryHelper.PhotoLibraryFileDescriptor> doInBackground(Void ... params) {
            // Runs on the worker thread. AsyncTask passes the returned list to onPostExecute, or
            // calls onCancelled instead if cancel was requested.
            return refreshDocuments(mDatabase.getContext());
        }

        @Override
        protected void onProgressUpdate(DetectionProgress ... values) {
            super.onProgressUpdate(values);

            if ((values != null) && (values.length > 0)) {
                for (DetectionProgress value : values) {
                    // Each value is dispatched by its concrete class and pass flag.
                    boolean firstPass = value.isFirstPass();
                    if (value instanceof DetectionResult) {
                        DetectionResult detectionResult = (DetectionResult) value;
                        PhotoLibraryHelper.PhotoLibraryFileDescriptor descriptor = detectionResult.getDescriptor();

                        // Notify caller of individual results
                        if (firstPass) {
                            // Only cache-walk results are reported here, because every library
                            // image is already published once during the walk; detection results
                            // arrive with firstPass false.
                            mCallback.onImageFound(descriptor);
                        }

                        // Notify document events
                        if (descriptor.getIsDocument()) {
                            // The second argument is the pass flag: true when the document flag
                            // came from the database, false for a fresh detection.
                            mCallback.onDocumentFound(descriptor, firstPass);
                        }
                    } else {
                        // Notify passes completed
                        if (firstPass && (value instanceof PassEnd)) {
                            // Only the cache walk's PassEnd advances the state, which tells
                            // invalidateCallbacks not to repeat onFirstPassComplete.
                            mCallback.onFirstPassComplete();
                            callbackState = DocDetectCallbackState.FIRST_PASS_COMPLETE;
                        }
                    }
                }
            }
        }

        @Override
        protected void onPostExecute(ArrayList<PhotoLibraryHelper.PhotoLibraryFileDescriptor> documents) {
            onFinished(documents);
        }

        @Override
        protected void onCancelled() {
            // A cancelled task still completes the sequence by calling
            // onProcessingCompleted(null); after cancelDocDetection that call reaches only the
            // no-op callback.
            onFinished(null);
        }

        private void onFinished(ArrayList<PhotoLibraryHelper.PhotoLibraryFileDescriptor> documents) {
            mCallback.onProcessingCompleted(documents);
            callbackState = DocDetectCallbackState.PROCESSING_COMPLETE;
        }

        /**
         * Bundles the inputs for one detection run. documentList is the caller's result list and
         * receives each newly found document.
         */
        private class DetectionPassInfo {
            final Context context;
            final IEdgeDetection edgeDetection;
            final ArrayList<PhotoLibraryHelper.PhotoLibraryFileDescriptor> documentList;
            /**
             * Consumed from the front by startImageDecodes, so the list is empty once every image
             * has begun decoding.
             */
            ArrayList<DetectionHolder> sourceList;
            int firstPassEdgeSize;
            int secondPassEdgeSize;
            boolean allowSecondPass;
            int maxParallelDecodes;

            DetectionPassInfo(Context context, IEdgeDetection edgeDetection, ArrayList<PhotoLibraryHelper.PhotoLibraryFileDescriptor> documents) {
                this.context = context;
                this.edgeDetection = edgeDetection;
                this.documentList = documents;
            }

            void setPassOptions(ArrayList<DetectionHolder> sourceList, int firstSize, int secondSize, boolean allowSecondPass, int maxParallelDecodes) {
                this.sourceList = sourceList;
                this.firstPassEdgeSize = firstSize;
                this.secondPassEdgeSize = secondSize;
                this.allowSecondPass = allowSecondPass;
                this.maxParallelDecodes = maxParallelDecodes;
            }
        }

        /**
         * Moves holders from the front of pass.sourceList into activeList and starts their
         * decodes, until activeList reaches maxParallelDecodes or the source runs out. For
         * example, with a limit of 2, one active holder and five waiting, one decode starts and
         * four holders remain waiting.
         */
        private void startImageDecodes(DetectionPassInfo pass, ArrayList<DetectionHolder> activeList) {
            ArrayList<DetectionHolder> decodeList = pass.sourceList;
            while (decodeList.isEmpty() == false) {
                if (activeList.size() < pass.maxParallelDecodes) {
                    DetectionHolder holder = decodeList.remove(0);
                    holder.startDecode(pass.context, pass.firstPassEdgeSize);
                    activeList.add(holder);
                } else {
                    break;
                }
            }
        }

        /**
         * Process the images in the detection pass list.
         * @param pass is the DetectionPassInfo for the pass to be run
         * @return ArrayList of files that need their documentStatus updated in the database
         */
        private synchronized ArrayList<FileDescriptor> detectionPass(DetectionPassInfo pass) {
            SimpleTimer passTimer = new SimpleTimer();
            passTimer.start();

            ArrayList<FileDescriptor> descriptorList = new ArrayList<>();
            ArrayList<DetectionHolder> currentDecodeList = new ArrayList<>();

            startImageDecodes(pass, currentDecodeList);
            // Every holder enters currentDecodeList before it is processed, so an empty active
            // list means all images are finished, unless the loop stopped for cancellation.
            while (!isCancelled() && !currentDecodeList.isEmpty()) {
                // Get the next image we should process from the active decode list
                DetectionHolder image = null;
                // A holder whose bitmap is already decoded is preferred, so one slow decode does
                // not hold up the others.
                for (DetectionHolder item : currentDecodeList) {
                    if (item.isBitmapReady()) {
                        image = item;
                        break;
                    }
                }
                if (image == null) {
                    // When none is ready, the oldest holder is taken, and detectDoc blocks on its
                    // decode.
                    image = currentDecodeList.get(0);
                }
                currentDecodeList.remove(image);

                // Now that we're about to process this one, kick off another decode
                startImageDecodes(pass, currentDecodeList);

                // Run edge detection on the image
                DocDetectionUtils.DetectedDocType detectedDocType = image.detectDoc(pass.edgeDetection);

                // An inconclusive result is retried only once. After secondPassStarting,
                // isAdditionalProcessingAllowed returns false, so a second inconclusive result
                // falls to the else branch and counts as not a document.
                if ((detectedDocType == DocDetectionUtils.DetectedDocType.kDetectedDocTypeFuzzy) &&
                        pass.allowSecondPass &&
                        image.isAdditionalProcessingAllowed()) {
                    // The result was inconclusive. Set up for a second pass.
                    image.secondPassStarting();
                    // detectDoc has already cleared the finished future, so this call starts a new
                    // request bounded at 4096 instead of being ignored.
                    image.startDecode(pass.context, pass.secondPassEdgeSize);
                    // The holder is added after the refill above, so the active list can briefly
                    // hold one more decode than maxParallelDecodes.
                    currentDecodeList.add(image);
                } else {
                    // Either the image was not a document (we consider inconclusive
                    // images to not be documents) or it was a document; either way
                    // we're done with it.

                    boolean detectedDocument = (detectedDocType == DocDetectionUtils.DetectedDocType.kDetectedDocTypeDocument);
                    // Sets the flag on both the library descriptor and the database descriptor, so
                    // the caller's result and the stored row agree.
                    image.updateDocumentStatus(detectedDocument);

                    // Every finished image is saved, documents and non-documents alike, so the
                    // image is not detected again while it stays unmodified.
                    descriptorList.add(image.getDatabaseDescriptor());

                    // Counts the images finished by detection up to and including the first
                    // document; for example, if the third image finished is the first document,
                    // the count reported is 3.
                    if (0 == mFirstDetectionElapsed) {
                        mFirstDetectionFiles++;
                    }
                    if (detectedDocument) {
                        if (0 == mFirstDetectionElapsed) {
                            mFirstDetectionElapsed = mFirstDetectionTimer.end();
                            // Called directly on the worker thread, not through publishProgress,
                            // so the callback must not touch views.
                            mCallback.onFirstDocumentDetected(mFirstDetectionFiles, mFirstDetectionElapsed);
                        }
                        PhotoLibraryHelper.PhotoLibraryFileDescriptor descriptor = image.getDescriptor();
                        // This is the same documentResults list built during the cache walk in
                        // refreshDocuments, so cached and new documents end up together.
                        pass.documentList.add(descriptor);
                        // Delivered on the UI thread as onDocumentFound(descriptor, false),
                        // without an onImageFound, since the cache walk already reported this
                        // image.
                        publishProgress(new DetectionResult(false, descriptor));
                    }
                    // Also called on the worker thread, for every finished image. The elapsed time
                    // sums decode and detection time over both passes, if a second pass ran.
                    mCallback.onDetectionResult(image.getDescriptor(),
                            detectedDocument,
                            image.isFullSizeDetection(),
                            image.getElapsedTime(),
                            image.getMCTime());
                }
            }

            return descriptorList;
        }

        private void printDetectionPassTimes(long pass1elapsed, long elapsed) {
            // Debugging info to print out time spent in the various stages of this doc detection pass
            ScanLog.d(LOG_TAG, "#### Document Detection: Pass-1 = " + pass1elapsed + " Pass-2 = " + elapsed);
        }

        /**
         * Runs the cache walk over the library and the database, deletes duplicate and stale rows,
         * publishes PassEnd(true), and then detects the images that are new or changed. It returns
         * null when the query fails or the task was cancelled, and otherwise the document list.
         */
        private synchronized ArrayList<PhotoLibraryHelper.PhotoLibraryFileDescriptor> refreshDocuments(Context context) {
            SimpleTimer totalTimer = new SimpleTimer();
            SimpleTimer dbTimer = new SimpleTimer();

            // Query the photo library for images
            PhotoLibraryHelper.ImagesQuery imagesQuery = PhotoLibraryHelper.ImagesQuery.query(context.getContentResolver());
            // A null query result and a null cursor are handled alike by the check below.
            Cursor imagesCursor = (imagesQuery != null) ?  imagesQuery.acquireCursor() : null;

            if (imagesCursor == null) {
                ScanLog.d(LOG_TAG, "LocalDetectDocumentsAsyncTask.refreshDocuments failed to query");
                // Returning null here leads to onProcessingCompleted(null) without an
                // onFirstPassComplete; invalidateCallbacks could still send that event later.
                return null;
            }

            // Get the previously detected info for all the images in the database
            dbTimer.start();
            List<FileDescriptor> databaseDescriptors = mDatabase.getAll();

            ArrayList<FileDescriptor> needsUpdate = new ArrayList<>();
            HashMap<Uri, FileDescriptor> descriptorMap = new HashMap<>();
            // Indexes the stored rows by URI so the library walk can match each image in constant
            // time.
            for (FileDescriptor descriptor : databaseDescriptors) {
                // When two rows share a URI, the later one wins. For example, rows A and then B
                // for the same URI leave B in the map and put A on the delete list.
                FileDescriptor prev = descriptorMap.put(descriptor.getUri(), descriptor);
                if (prev != null) {
                    // Found a duplicate in the database! Mark the previous one as a "needsUpdate" to delete it
                    needsUpdate.add(prev);
                }
            }
            long dbTimeMS = dbTimer.end();

            // This list will hold the descriptors of the images detected as documents
            ArrayList<PhotoLibraryHelper.PhotoLibraryFileDescriptor> documentResults = new ArrayList<>();

            // Reset the current timer for detection operations
            totalTimer.start();

            // This list will hold all the image descriptors that need to be processed (either have changed or haven't been detected before)
            ArrayList<DetectionHolder> newResults = new ArrayList<>();

            // Loop against all the photo library images to determine which need to be processed
            while (imagesCursor.moveToNext()) {
                PhotoLibraryHelper.PhotoLibraryFileDescriptor imageFile = imagesQuery.getFromCursor(imagesCursor);
                if (imageFile == null) {
                    continue;
                }

                // Removing the matched entry means any entries left after the walk belong to
                // images that are no longer in the library.
                FileDescriptor prevImageData = descriptorMap.remove(imageFile.uri);
                // The cached flag is reused only when equivalentTo accepts the stored entry;
                // otherwise the image is queued for detection, with its old row, if any, carried
                // along.
                if (imageFile.equivalentTo(prevImageData)) {
                    // Has been processed before and hasn't been modified since then
                    boolean isDocument = prevImageData.isDocument();
                    imageFile.setIsDocument(isDocument);
                    if (isDocument) {
                        documentResults.add(imageFile);
                    }

                    // Cancellation is checked only on this cached branch, so the walk stops early
                    // only after a cached image.
                    if (isCancelled()) {
                        break;
                    }
                } else {
                    // We have never processed this image or it has been modified since we last processed it
                    newResults.add(new DetectionHolder(imageFile, prevImageData));
                }
                // Every non-null library row is published once, whether its flag came from the
                // cache or it still awaits detection.
                publishProgress(new DetectionResult(true, imageFile));
            }
            imagesCursor.close();

            // Skipped when cancelled, because the walk may have stopped early and the leftover
            // entries could then belong to images it never reached.
            if (!descriptorMap.isEmpty() && !isCancelled()) {
                // Delete file descriptors that are no longer present
                needsUpdate.addAll(descriptorMap.values());
            }

            if (!needsUpdate.isEmpty()) {
                dbTimer.start();
                // Removes both duplicate rows and rows for vanished images in one call.
                mDatabase.deleteAll(needsUpdate);
                dbTimeMS += dbTimer.end();
            }

            long totalTimeMS = totalTimer.end();
            ScanLog.d(LOG_TAG, "#### Cached Result Pass: DB Time = " + dbTimeMS + " Total Time = " + totalTimeMS);

            // Reaches the caller as onFirstPassComplete, after all the per-image events of the
            // walk.
            publishProgress(new PassEnd(true));

            if (!isCancelled() && !newResults.isEmpty()) {
                // Reset the total timer for the detection pass
                totalTimer.start();

                // Iterate through all images that need to be processed
                IEdgeDetection magicClean = new MagicCleanEdgeDetection();
                DetectionPassInfo pass = new DetectionPassInfo(context, magicClean, documentResults);
                // Uses a 1024 first decode and a 4096 retry, with second passes allowed and at
                // most two decodes in flight.
                pass.setPassOptions(newResults, INITIAL_DETECTION_MAX_SIZE, SECOND_PASS_DETECTION_MAX_SIZE, true, 2);
                // Runs synchronously on this worker thread and returns the database descriptor of
                // every image it finished.
                ArrayList<FileDescriptor> updatedDescriptors = detectionPass(pass);

                dbTimer.start();
                if (!updatedDescriptors.isEmpty()) {
                    // Whatever the detection pass finished is saved even if it was cancelled
                    // partway, since this insert runs before the cancellation check.
                    mDatabase.insertAll(updatedDescriptors);
                }

                // Get elapsed database time for storing the detection results
                long detectionDbTimeMS = dbTimer.end();

                // Get elapsed total time
                long detectionTotalTimeMS = totalTimer.end();
                ScanLog.d(LOG_TAG, "#### Detection Pass: DB Time = " + detectionDbTimeMS + " Total Time = " + detectionTotalTimeMS);
                printDetectionPassTimes(totalTimeMS, detectionTotalTimeMS);

                // Exit if processing was cancelled
                if (isCancelled()) {
                    // A cancelled task returns null even though the finished results were already
                    // stored above.
                    return null;
                }

                // Sort the document results
                Collections.sort(documentResults);
                // Holds the cached documents and the newly detected ones, ordered by the
                // descriptor's own comparison.
                return documentResults;
            }

            printDetectionPassTimes(totalTimeMS, 0);
            // With no images to detect, the list is returned in cursor order without sorting.
            return isCancelled() ? null : documentResults;
        }
    }

    /**
     * Clears the stored detection results on a pool thread. Nothing keeps the task, so no callback
     * reports when it finishes.
     */
    public void resetDatabaseAsync() {
        LocalResetDatabaseAsyncTask resetTask = new LocalResetDatabaseAsyncTask(mDatabase);
        resetTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    static class LocalResetDatabaseAsyncTask extends AsyncTask <Void, Void, Void> {

        FileDescriptorDatabase mDatabase;

        LocalResetDatabaseAsyncTask(FileDescriptorDatabase database) {
            mDatabase = database;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            mDatabase.reset();
            return null;
        }
    }

    /**
     * Utility class used during document processing to retain state about each image processed
     */
    private static class DetectionHolder {
        /**
         * One timer is reused in turn for each decode and each detection step in detectDoc.
         */
        private SimpleTimer timer = new SimpleTimer();
        final PhotoLibraryHelper.PhotoLibraryFileDescriptor mDescriptor;
        /**
         * Reuses the previously stored object when there is one, so its existing fields such as
         * mPrimaryKey carry over into the row written back.
         */
        final FileDescriptor mDatabaseDescriptor;

        /**
         * Non-null only while a decode is pending or finished but not yet consumed by detectDoc.
         */
        FutureTarget<Bitmap> mBitmapFuture = null;

        private long mBitmap1Time = 0;
        private long mMC1Time = 0;

        private long mBitmap2Time = 0;
        private long mMC2Time = 0;

        private boolean mIsSecondPass = false;

        DetectionHolder(PhotoLibraryHelper.PhotoLibraryFileDescriptor photoLibraryForProcessing,
                        FileDescriptor previouslyDetectedDescriptor) {
            mDescriptor = photoLibraryForProcessing;

            // The URI, date and flag are refreshed from the library image, so the saved row
            // matches what was examined.
            mDatabaseDescriptor = (previouslyDetectedDescriptor != null) ? previouslyDetectedDescriptor : new FileDescriptor();
            mDatabaseDescriptor.setUri(photoLibraryForProcessing.uri);
            mDatabaseDescriptor.setModifiedDate(photoLibraryForProcessing.modifiedDate);
            mDatabaseDescriptor.setIsDocument(photoLibraryForProcessing.getIsDocument());
        }

        boolean isBitmapReady() {
            // No pending decode also counts as ready; detectDoc then returns not-a-document
            // without blocking.
            return (mBitmapFuture == null) || mBitmapFuture.isDone();
        }

        void startDecode(Context context, int maxDetectionSize) {
            // Ignored while a decode is already pending, so a holder never has two requests at
            // once.
            if (mBitmapFuture == null) {
                // Skips both Glide caches and bounds each side of the decode by maxDetectionSize,
                // so each pass decodes fresh at its own size.
                mBitmapFuture = Glide.with(context)
                        .asBitmap()
                        .apply(new RequestOptions()
                                .skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .downsample(DownsampleStrategy.AT_MOST)
                                .override(maxDetectionSize))
                        .load(mDescriptor.uri)
                        .submit();
            }
        }

        private static Bitmap getBitmapFromFuture(FutureTarget<Bitmap> bitmapFuture) {
            Bitmap bitmap = null;

            boolean retry = true;
            // Only an interruption repeats the wait; a failed load ends the loop with a null
            // bitmap.
            while (retry) {
                retry = false;
                try {
                    bitmap = bitmapFuture.get();
                } catch (ExecutionException exc) {
                    // A failed load yields null, which detectDoc treats as not a document.
                    ScanLog.e(LOG_TAG, "Couldn't retrieve image from future", exc);
                } catch (InterruptedException exc) {
                    // If the call was interrupted we want to retry it
                    retry = true;
                }
            }

            return bitmap;
        }

        /**
         *
         * @param magicClean is the edge detection to use for detection.
         * @return the detected document type; kDetectedDocTypeNotDocument if no bitmap could be decoded.
         */
        DocDetectionUtils.DetectedDocType detectDoc(IEdgeDetection magicClean) {
            DocDetectionUtils.DetectedDocType detectedDocType = DocDetectionUtils.DetectedDocType.kDetectedDocTypeNotDocument;

            timer.start();
            Bitmap bitmap = (mBitmapFuture != null) ? getBitmapFromFuture(mBitmapFuture) : null;
            // Clearing the future marks it consumed, which lets startDecode issue the larger
            // second-pass request.
            mBitmapFuture = null;

            // Wait time and detection time are recorded separately for each pass and summed in
            // getElapsedTime and getMCTime.
            if (!mIsSecondPass) {
                mBitmap1Time = timer.end();
            } else {
                mBitmap2Time = timer.end();
            }

            // Run edge detection on the decoded bitmap
            timer.start();
            if (bitmap != null) {
                detectedDocType = magicClean.detectCameraScan(bitmap);
                // The bitmap is recycled right after detection, since it is not used again and the
                // decode bypassed the memory cache.
                bitmap.recycle();
            }

            if (!mIsSecondPass) {
                mMC1Time = timer.end();
            } else {
                mMC2Time = timer.end();
            }
            return detectedDocType;
        }

        public Uri getUri() {
            return mDescriptor.uri;
        }

        long getMCTime() {
            return mMC1Time + mMC2Time;
        }

        long getElapsedTime() {
            // Covers both passes; for an image that did not need a second pass, the second-pass
            // terms stay zero.
            return mMC1Time + mBitmap1Time + mMC2Time + mBitmap2Time;
        }

        boolean isAdditionalProcessingAllowed() {
            // False once a second pass has started, which caps each image at two detections.
            return !mIsSecondPass;
        }

        PhotoLibraryHelper.PhotoLibraryFileDescriptor getDescriptor() {
            return mDescriptor;
        }

        FileDescriptor getDatabaseDescriptor() {
            return mDatabaseDescriptor;
        }

        void secondPassStarting() {
            mIsSecondPass = true;
        }

        boolean isFullSizeDetection() {
            // True after the retry began, meaning the final result came from the 4096-bounded
            // decode.
            return mIsSecondPass;
        }

        void updateDocumentStatus(boolean isDocument) {
            mDescriptor.setIsDocument(isDocument);
            mDatabaseDescriptor.setIsDocument(isDocument);
        }
    }
}
