package com.adobe.dcmscan.document;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;
import android.util.Size;

import com.adobe.dcmscan.util.AsyncTaskEx;
import com.adobe.dcmscan.util.AsyncTaskQueue;
import com.adobe.dcmscan.util.AsyncTaskWrapper;
import com.adobe.dcmscan.util.ImageFileHelper;
import com.adobe.dcmscan.util.ScanLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Abstraction of an image with methods to cope with encoded or unencoded state of the image.
 */
public class ImageRendition {

    /**
     * Timeout in milliseconds (60 s) for one lossless encode. When it expires, every pending
     * lossless task is cancelled and lossless encoding is switched off for all later calls.
     */
    private static final long LOSSLESS_ENCODING_TIMEOUT = 60000;

    private static final String LOG_TAG = ImageRendition.class.getName();

    private static AtomicInteger sIdentifierGenerator = new AtomicInteger();

    /**
     * Unique per instance. Its decimal string is the key used both to add to and to remove from
     * the shared encoding queue.
     */
    private final int mIdentifier = sIdentifierGenerator.incrementAndGet();

    /**
     * Half the cores, clamped to 1..4. For example, 8 cores give 4, 2 cores give 1, and 1 core
     * gives 1 because 1 / 2 = 0 is raised to 1.
     */
    private static final int MAX_ALLOWED_ENCODING_TASKS =
            Math.min(4, Math.max(1, Runtime.getRuntime().availableProcessors() / 2));

    private static final AsyncTaskQueue sParallelEncodingTaskQueue =
            new AsyncTaskQueue(MAX_ALLOWED_ENCODING_TASKS);

    /**
     * Shared by all renditions and guarded by its own monitor. The timeout timer walks it to
     * cancel every pending lossless task at once.
     */
    private static final ArrayList<Pair<LosslessEncodingAsyncTask, ImageRendition>>
            sLosslessEncodingTasks = new ArrayList<Pair<LosslessEncodingAsyncTask, ImageRendition>>();

    private AsyncTaskWrapper<Void, Void, Boolean> mEncodeAsyncTask = null;

    private File mFile = null;

    private int mWidth = 0;

    private int mHeight = 0;

    private boolean mMutable;

    private boolean mEncoded;

    /**
     * Interface to pass the result of an executed encoding task to the calling class.
     */
    public interface IEncodingCompleted {

        /**
         * Result is notified in this callback method.
         * @param success true success, false failure.
         */
        void onEncodingCompleted(boolean success);
    }

    /**
     * Abstracter class for the async encoding subtasks.
     */
    abstract class EncodingAsyncTask extends AsyncTaskEx<Void, Void, Boolean> {

        /**
         * The destination file is allocated when the task is built, not when it runs.
         */
        protected File mEncodedFile = ImageFileHelper.newEncodedOriginalImageFile();

        EncodingAsyncTask(AsyncTaskEx.ITaskCompleted callback) {
            setCallback(callback);
        }

        @Override
        public void onPreExecute() {
        }

        @Override
        public void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // Only a successful encode switches this rendition to the encoded file.
            if (success) {
                mFile = mEncodedFile;
                mEncoded = true;
            }
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
        }

        @Override
        public abstract Boolean doInBackground(Void... data);
    }

    /**
     * Fast version of the compression is used.
     */
    class LossyEncodingAsyncTask extends EncodingAsyncTask {

        LossyEncodingAsyncTask(AsyncTaskEx.ITaskCompleted callback) {
            super(callback);
        }

        @Override
        public Boolean doInBackground(Void... data) {
            return doCompress(mEncodedFile, Bitmap.CompressFormat.JPEG, this);
        }
    }

    /**
     * Lossless (slow) version of the compression is used.
     */
    class LosslessEncodingAsyncTask extends EncodingAsyncTask {

        private Timer mTimer = null;

        LosslessEncodingAsyncTask(AsyncTaskEx.ITaskCompleted callback) {
            super(callback);
            // Make this async task and its corresponding image rendition identifiable.
            synchronized (sLosslessEncodingTasks) {
                ImageRendition ir = ImageRendition.this;
                sLosslessEncodingTasks.add(new Pair<LosslessEncodingAsyncTask, ImageRendition>(this, ir));
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // PNG encoding may be slow. If it has not finished within the timeout, all pending
            // lossless tasks are cancelled and lossless encoding is turned off.
            mTimer = new Timer();
            // Runs once on the Timer's own thread. One slow task's timeout cancels the lossless
            // tasks of every rendition, not just its own.
            mTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    synchronized (sLosslessEncodingTasks) {
                                        // An empty registry means nothing is pending, so lossless
                                        // encoding stays enabled.
                                        if (sLosslessEncodingTasks.size() > 0) {
                                            for (Pair<LosslessEncodingAsyncTask, ImageRendition> tmp
                                                    : sLosslessEncodingTasks) {

                                                tmp.second.cancelEncode();
                                            }
                                            // Cleared in one step after the loop. Removing entries
                                            // while iterating would throw
                                            // ConcurrentModificationException.
                                            sLosslessEncodingTasks.clear();
                                            ImageFileHelper.setCanDoLosslessEncoding(false);
                                            ScanLog.d(LOG_TAG, "###### Lossless encoding is turned off due to "
                                                    + "slow PNG compression ######");
                                        }
                                    }
                                }
                            },
                    LOSSLESS_ENCODING_TIMEOUT);
        }

        @Override
        public Boolean doInBackground(Void... data) {
            return doCompress(mEncodedFile, Bitmap.CompressFormat.PNG, this);
        }

        @Override
        public void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // Stops the timeout so a finished task cannot turn lossless encoding off.
            mTimer.cancel();
            mTimer = null;
            // Unregistering keeps a later timeout from another task from cancelling this
            // rendition.
            removeFromLosslessEncodingTasks(this);
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
            // The timer may be null if cancellation happens before onPreExecute or after
            // onPostExecute.
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
            removeFromLosslessEncodingTasks(this);
        }
    }

    /**
     * Constructor
     * @param mutable true if this instance can be modified.
     */
    public ImageRendition(boolean mutable) {
        mMutable = mutable;
        // Mutable instances count as encoded because update() writes JPEG files. Immutable ones
        // start unencoded until encode() or setFile().
        mEncoded = mutable;
    }

    /**
     * @return true if this instance is not showing a graphical representation.
     */
    public boolean isEmpty() {
        // A file with zero dimensions still counts as empty. validate() can fill the dimensions in
        // later.
        return mFile == null || mWidth == 0 || mHeight == 0;
    }

    /**
     * Resets all members. The result is a mutable ImageRendition, i.e. isEmpty() returns true.
     */
    public void reset() {
        // Only immutable instances can have an encode queued, because encode() returns early for
        // mutable ones.
        if (!mMutable) {
            ScanLog.d(LOG_TAG, "resetting immutable ImageRendition");
            cancelEncode();
        }
        if (mFile != null) {
            ScanLog.d(LOG_TAG, "ImageRendition.reset deleting " + mFile.getAbsolutePath());
            // Deletes the backing file, including one handed in through setFile().
            mFile.delete();
            mFile = null;
        }
        mWidth = 0;
        mHeight = 0;
        mMutable = true;
        mEncoded = true;
    }

    /**
     * Creates a clone of the passed ImageRendition. The dimensions are copied and if something
     * has been previously assigned to mFile of the local instance then it is deleted.
     * @param other The original ImageRendition to be copied
     */
    public void replaceWith(ImageRendition other) {
        if (!mMutable) {
            ScanLog.d(LOG_TAG, "ImageRendition.replaceWith encountered immutable instance");
        }
        // Own state is cleared first. The other's file is then copied into a new file, so the two
        // instances never share a file.
        reset();
        if (other.mFile != null) {
            mFile = ImageFileHelper.newImageFile();
            try (FileInputStream inputStream = new FileInputStream(other.mFile);
                 FileOutputStream outputStream = new FileOutputStream(mFile)) {
                long length = inputStream.getChannel().size();
                long position = 0;
                // transferFrom may move fewer bytes than requested, so the copy loops until the
                // full length is written.
                while (position < length) {
                    position += outputStream.getChannel().transferFrom(inputStream.getChannel(), position,
                            length - position);
                }
                outputStream.flush();
            } catch (Exception | OutOfMemoryError e) {
                ScanLog.e(LOG_TAG, Log.getStackTraceString(e));
                // On failure the instance stays as reset() left it: empty, mutable and encoded.
                mFile = null;
            }
        }
        if (mFile != null) {
            mWidth = other.mWidth;
            mHeight = other.mHeight;
            // Flags are copied only when the file copy succeeded.
            mMutable = other.mMutable;
            mEncoded = other.mEncoded;
        } else {
            mWidth = 0;
            mHeight = 0;
        }
    }

    /**
     * Sets a path to a file that contains either an encoded image or a serialized Bitmap object.
     * May trigger an existing encoding operation to be canceled.
     * @param file The path to the existing image or rendition.
     */
    public void setFile(File file) {
        // Detaches any encode of the previous file before the file changes. Width and height are
        // kept as they were.
        cancelEncode();
        mFile = file;
        // A null file counts as unencoded.
        mEncoded = mFile != null && ImageFileHelper.isEncodedImageFile(mFile);
    }

    /**
     * @return The path to the existing image. May or may not be ready yet.
     */
    public File getFile() {
        return mFile;
    }

    /**
     * @return A bitmap representation of the image. This includes deserializing it. If options is
     * not null and the option's inSampleSize is larger than 1, it scales down the bitmap by
     * this factor prior returning it.
     * This method performs blocking I/O operations, i.e. do not run in UI thread.
     */
    public Bitmap getBitmap(BitmapFactory.Options options) {
        // Only logs. The call still proceeds on the UI thread.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            ScanLog.d(LOG_TAG, "getBitmap is running in UI thread");
        }
        Bitmap bitmap = null;
        if (!isEmpty() && getFile().exists()) {
            // Unencoded files hold a serialized bitmap, which ignores inSampleSize, so scaling is
            // done by hand. For example, 4000x3000 with inSampleSize 3 gives 1333x1000.
            if (!mEncoded) {
                bitmap = ImageFileHelper.deserializeBitmap(getFile());
                if (bitmap != null && options != null && 1 < options.inSampleSize) {
                    Bitmap tmp = Bitmap.createScaledBitmap(bitmap,
                            bitmap.getWidth() / options.inSampleSize,
                            bitmap.getHeight() / options.inSampleSize,
                            true);
                    bitmap.recycle();
                    bitmap = tmp;
                }
            } else {
                try {
                    // For encoded files inSampleSize is applied by the decoder. A decode failure
                    // yields null.
                    bitmap = BitmapFactory.decodeFile(getFile().getPath(), options);
                } catch (Exception | OutOfMemoryError e) {
                    ScanLog.e(LOG_TAG, Log.getStackTraceString(e));
                }
            }
        } else {
            ScanLog.d(LOG_TAG, "getBitmap cannot find the file to decode");
        }
        return bitmap;
    }

    /**
     * @return unscaled width of this image rendition.
     */
    public int getWidth() {
        return mWidth;
    }

    /**
     * @return unscaled height of this image rendition.
     */
    public int getHeight() {
        return mHeight;
    }

    public boolean isEncoded() {
        return mEncoded;
    }

    /**
     * Compression which is interruptible depending on the passed AsyncTask.
     * This method performs blocking I/O operations, i.e. do not run in UI thread.
     * @param compressedFile Destination of the compressed bitmap.
     * @param format JPEG for lossy or PNG for lossless compression.
     * @param asyncTask Parent AsyncTask to be observed for cancellation requests.
     * @return Boolean wrapping the transaction status.
     */
    private Boolean doCompress(File compressedFile, Bitmap.CompressFormat format, AsyncTask asyncTask) {
        Bitmap bitmap = null;
        // Cancellation is checked before deserializing, before compressing, and after writing. A
        // cancel at any point reports failure.
        if (!asyncTask.isCancelled()) {
            bitmap = ImageFileHelper.deserializeBitmap(getFile());
        }
        boolean success = false;
        if (!asyncTask.isCancelled() && bitmap != null) {
            try (FileOutputStream fos = new FileOutputStream(compressedFile)) {
                // Quality 100. The PNG format ignores the quality setting.
                success = bitmap.compress(format, 100, fos);
                if (success) {
                    // Dimensions are taken from the bitmap actually written, and are set on the
                    // background thread.
                    mWidth = bitmap.getWidth();
                    mHeight = bitmap.getHeight();
                }
            } catch (Exception | OutOfMemoryError e) {
                ScanLog.e(LOG_TAG, Log.getStackTraceString(e));
            }
        }
        if (bitmap != null) {
            // The bitmap is recycled on every path, including failure and cancellation.
            bitmap.recycle();
        }
        success = success && !asyncTask.isCancelled();
        return success;
    }

    private void removeFromLosslessEncodingTasks(LosslessEncodingAsyncTask lossless) {
        synchronized (sLosslessEncodingTasks) {
            for (Pair<LosslessEncodingAsyncTask, ImageRendition> tmp : sLosslessEncodingTasks) {
                // Matching is by identity, and at most one entry is removed. The break avoids
                // iterating a list that has just been modified.
                if (tmp.first == lossless) {
                    sLosslessEncodingTasks.remove(tmp);
                    break;
                }
            }
        }
    }

    /**
     * Cancels encoding and explicitly removes it from the parallel scheduler's queues.
     */
    public void cancelEncode() {
        if (mEncodeAsyncTask != null) {
            // Uses the same key that encode() used when adding the task.
            sParallelEncodingTaskQueue.remove(Integer.toString(mIdentifier), mEncodeAsyncTask);
            mEncodeAsyncTask = null;
        }
    }

    /**
     * Encodes image (in background task), if this instance is not mutable.
     * @param callback callback notifying results.
     */
    public void encode(final IEncodingCompleted callback) {
        // Early returns here and below never invoke the callback.
        if (mMutable) {
            ScanLog.d(LOG_TAG, "Encoding mutable ImageRendition has no effect.");
            return;
        }
        if (mEncodeAsyncTask != null) {
            ScanLog.e(LOG_TAG, "encode double booking");
            return;
        }
        // Requires a non-null file.
        if (!getFile().exists()) {
            ScanLog.e(LOG_TAG, "encode cannot find the original image file");
            return;
        }
        AsyncTaskEx.ITaskCompleted callfromAsyncTask = new AsyncTaskEx.ITaskCompleted<Boolean>() {
            @Override
            public void onTaskCompleted(Boolean result) {
                // Clearing the slot lets encode() be called again.
                mEncodeAsyncTask = null;
                if (callback != null) {
                    // A null result is reported as failure.
                    callback.onEncodingCompleted(result == null ? false : result);
                }
            }
        };
        // The format is chosen per call from the global flag. Once the timeout turns lossless off,
        // new encodes use JPEG.
        EncodingAsyncTask losslessEncodingAsyncTask = ImageFileHelper.canDoLosslessEncoding()
                ? new LosslessEncodingAsyncTask(callfromAsyncTask)
                : new LossyEncodingAsyncTask(callfromAsyncTask);
        mEncodeAsyncTask = new AsyncTaskWrapper<>(losslessEncodingAsyncTask);
        sParallelEncodingTaskQueue.add(Integer.toString(mIdentifier), mEncodeAsyncTask, true);
    }

    /**
     * Checks if this ImageRendition is showing something graphically (again). If it does, it
     * retrieves its dimensions and returns true.
     * @return true if a graphical representation is available.
     */
    public boolean validate() {
        // Dimensions are recomputed only while empty. A non-empty instance returns true without
        // touching the file.
        if (isEmpty() && mFile != null && mFile.exists()) {
            if (!mEncoded) {
                Size dimension = ImageFileHelper.deserializeBitmapSize(mFile);
                if (dimension != null) {
                    mWidth = dimension.getWidth();
                    mHeight = dimension.getHeight();
                }
            } else {
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Reads only the image header, so no pixel memory is allocated.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(mFile.getPath(), options);
                    mWidth = options.outWidth;
                    mHeight = options.outHeight;
                } catch (Exception | OutOfMemoryError e) {
                    ScanLog.e(LOG_TAG, Log.getStackTraceString(e));
                }
            }
        }
        return !isEmpty();
    }

    /**
     * Store a bitmap as mutable rendition.
     * This method performs blocking I/O operations, i.e. do not run in UI thread.
     * @param rendition the bitmap to store.
     * @param quality the encoding quality (100=best, 0=worst).
     */
    public void update(Bitmap rendition, int quality) {
        // Any encode is cancelled even when the update is then rejected for an immutable instance.
        cancelEncode();
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            ScanLog.d(LOG_TAG, "ImageRendition.update is running in UI thread");
        }
        if (!mMutable) {
            ScanLog.d(LOG_TAG, "ImageRendition.update encountered immutable instance");
            return;
        }
        if (rendition != null) {
            File tmpFile = ImageFileHelper.newImageFile();
            try (FileOutputStream fos = new FileOutputStream(tmpFile)) {
                // Output is always JPEG, which keeps mEncoded (true for mutable instances)
                // accurate. Quality ranges from 0 to 100.
                rendition.compress(Bitmap.CompressFormat.JPEG, quality, fos);
                mFile = tmpFile;
                mWidth = rendition.getWidth();
                mHeight = rendition.getHeight();
            } catch (Exception | OutOfMemoryError e) {
                ScanLog.e(LOG_TAG, Log.getStackTraceString(e));
                mFile = null;
                mWidth = 0;
                mHeight = 0;
            }
        } else {
            ScanLog.d(LOG_TAG, "ImageRendition.update encountered bogus bitmap");
            // A null bitmap leaves the instance empty.
            mFile = null;
            mWidth = 0;
            mHeight = 0;
        }
    }
}
