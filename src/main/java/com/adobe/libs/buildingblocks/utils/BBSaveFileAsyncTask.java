/*
 * Copies a local file into a content URI on a background thread while reporting progress.
 * onPreExecute shows progress through the optional progress handler. doInBackground opens the
 * destination through the ContentResolver and copies the file in 1024-byte chunks, publishing the
 * running byte count as a string. onPostExecute hides progress and calls onSuccess or onFailure on
 * the optional after-save handler. Either handler may be null and is then skipped; cancel() stops
 * the copy loop at its next chunk.
 */
package com.adobe.libs.buildingblocks.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.OperationCanceledException;

import com.adobe.libs.buildingblocks.config.BBConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

public class BBSaveFileAsyncTask extends BBAsyncTask<Void, String, Boolean> {
    protected static final int DIALOG_DOWNLOAD_PROGRESS_DEFAULT = 0;
    /**
     * Each read fills at most this many bytes, so a 2500-byte file publishes "0", "1024", "2048"
     * and then "2500".
     */
    protected static final int STREAM_FETCH_BUFFER_SIZE = 1024;
    private final Uri mFileURI;
    private final String mSourceFilePath;
    private final BBAfterSaveFileHandler mSaveFileHandler;
    protected final Context mContext;
    protected final ContentResolver mContentResolver;
    /**
     * Typed as Object and cast to CancellationSignal only inside the KITKAT version check in
     * cancel().
     */
    private Object mCancellationSignal;
    private final BBSaveFileProgressHandler mSaveProgressHandler;
    private static final String LOG_TAG = "BBSaveFileAsyncTask";

    public interface BBAfterSaveFileHandler {

        /** perform the operations after saving the file successfully.
         */
        void onSuccess();

        /** perform the operations when failed to save the file
         */
        void onFailure();
    }

    public interface BBSaveFileProgressHandler {
        void showProgress();
        void updateProgress(String value);
        void hideProgress();
    }

    /**
     * The context must be non-null because its ContentResolver is fetched right away; both
     * handlers may be null.
     */
    public BBSaveFileAsyncTask(Context context,
            String sourceDocFilePath,
            Uri destinationUri,
            BBAfterSaveFileHandler afterSaveFileHandler,
            BBSaveFileProgressHandler progressHandler){
        super();
        mContext = context;
        mFileURI = destinationUri;
        mContentResolver = mContext.getContentResolver();
        mSaveFileHandler = afterSaveFileHandler;
        mSaveProgressHandler = progressHandler;
        mSourceFilePath = sourceDocFilePath;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (mSaveProgressHandler != null) {
            mSaveProgressHandler.showProgress();
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return copyFileToStreamWithProgress(mContentResolver, mSourceFilePath, mFileURI);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (mSaveProgressHandler != null) {
            mSaveProgressHandler.hideProgress();
        }
        // doInBackground returns an autoboxed primitive boolean, so result is never null and this
        // unboxing cannot throw.
        if (result.booleanValue()) {
            if (mSaveFileHandler != null) {
                mSaveFileHandler.onSuccess();
            }
        } else {
            if (mSaveFileHandler != null) {
                mSaveFileHandler.onFailure();
            }
        }
    }
    @Override
    protected void onProgressUpdate (String...values){
        super.onProgressUpdate(values);
        if (mSaveProgressHandler != null){
            // Each publishProgress call in the copy loop passes exactly one string, the cumulative
            // byte count, so only values[0] is read.
            mSaveProgressHandler.updateProgress(values[0]);
        }
    }

    /**
     * cancel(true) sets the flag that the copy loop checks with isCancelled() before writing each
     * chunk.
     */
    public void cancel(){
        cancel(true);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (mCancellationSignal != null) {
                ((android.os.CancellationSignal)mCancellationSignal).cancel();
            }
        }
    }
    /**
     * Any caught failure is logged and yields null instead of an exception;
     * copyFileToStreamWithProgress treats null as failure. On KITKAT and later the URI is opened
     * in "w" mode through an AssetFileDescriptor created with a CancellationSignal.
     */
    private OutputStream openOutputStream(ContentResolver contentResolver, Uri uri)   {
        OutputStream outputStream = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                CancellationSignal cancellationSignal = new CancellationSignal();
                try {
                    AssetFileDescriptor assetFileDescriptor = contentResolver.openAssetFileDescriptor(uri, "w", cancellationSignal);
                    if (assetFileDescriptor != null) {
                        outputStream = assetFileDescriptor.createOutputStream();
                    }
                } catch (OperationCanceledException ex) {
                    BBLogUtils.logException(LOG_TAG+" : openOutputStream : ", ex);
                }
                finally {
                    mCancellationSignal = cancellationSignal;
                }
            } else {
                outputStream = contentResolver.openOutputStream(uri);
            }
        }catch (FileNotFoundException | SecurityException | IllegalArgumentException ex) {
            BBLogUtils.logException(LOG_TAG+" : openOutputStream : ", ex);
        }catch (IOException e) {
            BBLogUtils.logException(LOG_TAG+" : openOutputStream : ", e);
        }
        finally {
            mCancellationSignal = null;
        }
        return outputStream;
    }

    private boolean copyFileToStreamWithProgress(ContentResolver contentResolver, String sourceFilePath, Uri destinationURI) {
        boolean returnStatus = false;
        // A null path or URI, or a missing source file, returns false without opening the
        // destination, so onPostExecute reports onFailure.
        if (destinationURI == null || sourceFilePath == null) {
            return returnStatus;
        }
        File sourceFileObject = new File(sourceFilePath);
        if(!sourceFileObject.exists()) {
            return returnStatus;
        }
        // open destination file as a stream
        OutputStream destinationFileStream = null;
        try {
            // This reads the field mFileURI, not the destinationURI parameter; doInBackground
            // passes that same field, so both are the same URI.
            destinationFileStream = openOutputStream(contentResolver, mFileURI);
            if (destinationFileStream == null) {
                throw new IOException("Output Stream is null");
            }
            returnStatus = copyInputToStreamWithProgressIndicator(sourceFileObject, destinationFileStream);
            if (returnStatus) {
                BBLogUtils.logFlow(LOG_TAG+": copyFileToStreamWithProgress: Success - " + returnStatus);
            } else {
                // Turning a false copy result into an IOException lets the single catch below log
                // every failure; returnStatus is still false there.
                throw new IOException("Failed to copy from content stream");
            }
        } catch (IOException ex) {
            BBLogUtils.logException(LOG_TAG+" : copyFileToStreamWithProgress : Failure - ", ex);
        } finally {
            // The copy helper has already closed this stream in its own finally block; an
            // IOException from this second close is only logged.
            if (destinationFileStream != null) {
                try {
                    destinationFileStream.close();
                } catch (IOException e) {
                    BBLogUtils.logException(LOG_TAG+" : copyFileToStreamWithProgress : ", e);
                }
            }
        }
        return returnStatus;
    }
    private boolean copyInputToStreamWithProgressIndicator(File sourceFileObject, OutputStream destinationStream) {
        if (sourceFileObject == null || !sourceFileObject.exists() || destinationStream == null) {
            return false;
        }
        int bytesRead = 0;
        long totalBytesCopied = 0;
        byte[] buffer = new byte[STREAM_FETCH_BUFFER_SIZE];
        FileInputStream sourceFileStream = null;
        try {
            sourceFileStream = new FileInputStream(sourceFileObject);
            // 0 -> means no data copied (not started yet)
            publishProgress("0");
            while ((bytesRead = sourceFileStream.read(buffer)) != -1) {
                // The check comes after the read but before the write, so the chunk just read is
                // not written. After the break the method still flushes, closes and returns true.
                if (isCancelled()){
                    break;
                }
                totalBytesCopied += bytesRead;

                // publish current progress
                publishProgress(String.valueOf(totalBytesCopied));
                destinationStream.write(buffer, 0, bytesRead);
            }
            destinationStream.flush();
            destinationStream.close();
            sourceFileStream.close();
            // close the streams (call to finally)
        }catch (IOException | IndexOutOfBoundsException exception) {
            BBLogUtils.logException("copyInputToStreamWithProgressIndicator", exception);
            return false;
        } finally {
            if(sourceFileStream != null){
                try {
                    sourceFileStream.close();
                }catch (IOException e) {
                    if (BBConfig.isPreRC()) {
                        e.printStackTrace();
                    }
                }
            }
            try {
                destinationStream.close();
            }catch (IOException e) {
                if (BBConfig.isPreRC()) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only when no exception was caught, including after a cancel break.
        return true;
    }
}
