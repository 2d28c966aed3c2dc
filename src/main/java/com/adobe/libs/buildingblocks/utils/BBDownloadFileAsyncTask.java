/*
 * Copies a file named by an Intent's content URI into a given directory in the background,
 * reporting progress and then a result through two optional callback interfaces. onPreExecute
 * resolves the URI and its name and size metadata, which doInBackground then reads to open a
 * stream, pick a destination path and copy in 1024-byte chunks, publishing the running byte count.
 * onPostExecute hides progress and calls onSuccess with the copied path, or onFailure with
 * mErrorCode when the path is null. cancel() stops the task and, on API 19 and above, any pending
 * CancellationSignal.
 */
package com.adobe.libs.buildingblocks.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.OperationCanceledException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * This class is used to download a file from an URI and perform some activity on the downloaded
 * file.
 */
public class BBDownloadFileAsyncTask extends BBAsyncTask<Void, String, String> {

    protected Context mContext;
    private BBDownloadFileProgressHandler mDownloadProgressHandler;
    private BBAfterDownloadFileHandler mOpenFileHandler;
    protected ContentResolver mContentResolver;
    /**
     * Starts as the generic error; only a SecurityException in openInputStream can switch it to
     * the storage permission error, and onPostExecute reports it when the result is null.
     */
    private int mErrorCode = BBDownloadError.BBDOWNLOAD_GENRIC_ERROR;
    private Intent mIntent;
    private String mDownloadFileDirPath;
    protected Uri mFileURI;
    private BBIntentUtils.ARFileMetaData mFileMetaDataHolder;
    private Object mCancellationSignal; //holds a CancellationSignal on API 19 and above

    /**
     * Source retention means the values are plain ints at run time; the annotation only marks int
     * parameters such as onFailure's errorCode.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface BBDownloadError {
        int BBDOWNLOAD_STORAGE_PERMISSION_ERROR = 1;
        int BBDOWNLOAD_GENRIC_ERROR = 2;
    }

    /**
     * updateProgress receives the cumulative number of bytes written so far as a decimal string,
     * not a percentage.
     */
    public interface BBDownloadFileProgressHandler {
        void showProgress(String fileName, long fileSize);

        void updateProgress(String progress);

        void hideProgress();
    }

    public interface BBAfterDownloadFileHandler {

        void onSuccess(String filePath);

        void onFailure(@BBDownloadError int errorCode);
    }


    protected static final int DIALOG_DOWNLOAD_PROGRESS_DEFAULT = 0;
    protected static final int STREAM_FETCH_BUFFER_SIZE = 1024;


    /**
     * downloadFilePath is the destination directory, not a file path; the file name comes from the
     * URI metadata.
     */
    public BBDownloadFileAsyncTask(Context context, Intent intent,
                                   BBAfterDownloadFileHandler handler,
                                   BBDownloadFileProgressHandler progressHandler,
                                   String downloadFilePath) {
        mContext = context;
        mContentResolver = mContext.getContentResolver();
        mIntent = intent;
        mOpenFileHandler = handler;
        mDownloadProgressHandler = progressHandler;
        mDownloadFileDirPath = downloadFilePath;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // These two fields must be set before doInBackground runs, because
        // copyFileStreamToDirectoryWithProgress returns null when either is null.
        mFileURI = BBIntentUtils.getUriFromIntentData(mIntent);
        //getting file name and file size
        mFileMetaDataHolder = BBIntentUtils.getFileSizeAndNameFromContentUri(mIntent, mFileURI,
                mContentResolver);

        if (mDownloadProgressHandler != null) {
            mDownloadProgressHandler.showProgress(mFileMetaDataHolder.getFileName(),
                    mFileMetaDataHolder.getFileSize());
        }

    }

    @Override
    protected String doInBackground(Void... params) {
        String docPath = copyFileStreamToDirectoryWithProgress(mFileURI, mContentResolver,
                mDownloadFileDirPath);
        BBLogUtils.logFlow("BBDownloadFileAsyncTask : docPath = " + docPath);
        return docPath;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        if (mDownloadProgressHandler != null) {
            mDownloadProgressHandler.hideProgress();
        }

        // A null result covers every failure path of the copy, so the failure callback is the only
        // signal of an error.
        if (result != null) {
            //open file with result as file path
            if (mOpenFileHandler != null) {
                mOpenFileHandler.onSuccess(result);
            }
        } else
        {
            if (mOpenFileHandler != null) {
                mOpenFileHandler.onFailure(mErrorCode);
            }
        }

    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        if (mDownloadProgressHandler != null) {
            // Only the first value is used; each publishProgress call in the copy loop passes
            // exactly one string.
            mDownloadProgressHandler.updateProgress(values[0]);
        }
    }

    @Override
    protected void onCancelled(String result) {
        // When the task is cancelled after the copy finished, the copied file named by the result
        // is removed so no partial or unwanted download stays on disk.
        if (result != null) {
            File file = new File(result);
            if (file.exists() && file.isFile()) {
                file.delete();
            }
        }
        super.onCancelled(result);
    }

    public void cancel() {
        // The true argument allows the background thread to be interrupted, and the copy loop also
        // polls isCancelled between reads.
        cancel(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (mCancellationSignal != null) {
                ((CancellationSignal) (mCancellationSignal)).cancel();
            }
        }
    }


    private InputStream openInputStream(ContentResolver contentResolver, Uri uri) {
        InputStream inputStream = null;
        try {
            // Below KitKat the stream is opened without cancellation support; from API 19
            // openAssetFileDescriptor takes a CancellationSignal so a slow provider open can be
            // aborted.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                inputStream = contentResolver.openInputStream(uri);
                return inputStream;
            } else {
                CancellationSignal signal = null;

                signal = new CancellationSignal();
                AssetFileDescriptor assetFileDescriptor = contentResolver.openAssetFileDescriptor(
                        uri, "r", signal);
                if (assetFileDescriptor != null) {
                    inputStream = assetFileDescriptor.createInputStream();
                }
                mCancellationSignal = signal;

                return inputStream;
            }
        } catch (SecurityException sEx) {
            // A SecurityException is reported as the storage permission error when
            // checkPermissions returns true for READ_EXTERNAL_STORAGE, and as the generic error
            // otherwise.
            if(BBRunTimePermissionsUtils.checkPermissions(mContext, new String[]
                    {android.Manifest.permission.READ_EXTERNAL_STORAGE})){
                mErrorCode = BBDownloadError.BBDOWNLOAD_STORAGE_PERMISSION_ERROR;
            }
            else{
                mErrorCode = BBDownloadError.BBDOWNLOAD_GENRIC_ERROR;
            }
        } catch (IOException | IllegalArgumentException | OperationCanceledException ex) {
            BBLogUtils.logException("BBDownloadFileAsyncTask : openInputStream : ", ex);
        }
        finally {
            mCancellationSignal = null;
        }

        // Any caught exception leaves inputStream null, which the caller turns into an IOException
        // and a null result.
        return inputStream;
    }

    private String copyFileStreamToDirectoryWithProgress(Uri fileUri,
                                                         ContentResolver contentResolver,
                                                         final String dirPath) {

        if (fileUri == null || mFileMetaDataHolder == null) {
            return null;
        }

        String fileName = mFileMetaDataHolder.getFileName();


        InputStream inputStream = null;
        String copiedFilePath = null;

        try {
            inputStream = openInputStream(contentResolver, fileUri);


            if (inputStream == null) {
                throw new IOException("Input Stream is null");
            }
            // Directory parts are stripped from the provider-supplied name, so "docs/2/report.pdf"
            // becomes "report.pdf" and cannot point outside dirPath.
            String copyFileName = getBaseFileName(fileName);
            // Names "." and ".." would resolve to a directory itself rather than a file, so they
            // are rejected.
            if (".".equals(copyFileName) || "..".equals(copyFileName)) {
                throw new IOException("Invalid file name");
            }
            // Two paths are requested for the same name, with the flag false and true; the data is
            // written to the second.
            String destFilePath = BBFileUtils.getFilePathForDirectory(dirPath, copyFileName,
                    false);
            copiedFilePath = BBFileUtils.getFilePathForDirectory(dirPath, copyFileName, true);

            boolean copySuccess = copyInputStreamWithProgressDeleteOnFail(inputStream,
                    copiedFilePath);
            if (!copySuccess) {
                throw new IOException("Failed to copy from content stream");
            }

            // When the two paths differ, equivalentFileInGivenRangeForFile may return another
            // existing path; in that case the fresh copy is deleted and that path is returned
            // instead.
            if (!BBFileUtils.equals(copiedFilePath, destFilePath)) {
                String postFixedCopiedPath = BBFileUtils.equivalentFileInGivenRangeForFile(
                        destFilePath, copiedFilePath, copiedFilePath);
                if (!BBFileUtils.equals(copiedFilePath, postFixedCopiedPath)) {
                    BBFileUtils.deleteFile(copiedFilePath);
                    copiedFilePath = postFixedCopiedPath;
                }
            }
            BBLogUtils.logFlow("BBDownloadFileAsyncTask: copyFileStreamToDirectoryWithProgress: Success - " + copiedFilePath);
        } catch (IOException ex) {
            copiedFilePath = null;
            BBLogUtils.logException(
                    "BBDownloadFileAsyncTask : copyFileStreamToDirectoryWithProgress : Failure - ",ex);
        } finally {
            // The stream is closed here as well because the copy helper does not run on the
            // early-failure paths.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    BBLogUtils.logException(
                            "BBDownloadFileAsyncTask : copyFileStreamToDirectoryWithProgress : ", e);

                }
            }
        }
        return copiedFilePath;
    }

    private static String getBaseFileName(String fileName) {
        if (fileName == null) {
            return null;
        }
        return new File(fileName).getName();
    }

    private boolean copyInputStreamWithProgressDeleteOnFail(InputStream inputStream, String
            dstFilePath) {
        // A null path means no destination could be chosen, so nothing is written or deleted.
        if (dstFilePath == null) {
            return false;
        }

        boolean status = copyInputStreamWithProgressIndicator(inputStream, dstFilePath);
        // A failed copy can leave a partly written file, so it is deleted to keep only complete
        // downloads.
        if (!status) {
            File file = null;
            file = new File(dstFilePath);
            if (file.exists() && file.isFile()) {
                file.delete();
            }
        }
        return status;
    }

    private boolean copyInputStreamWithProgressIndicator(InputStream inputStream,
                                                         String dstFilePath) {


        FileOutputStream out = null;
        boolean fileCopyStatus = false;
        long streamSize = 0l;

        if (dstFilePath == null || inputStream == null) {
            return false;
        }

        try {
            out = new FileOutputStream(dstFilePath);
            byte[] streamData = new byte[STREAM_FETCH_BUFFER_SIZE];

            // Publishing "0" first lets the progress display reset before any data arrives.
            publishProgress("0");

            int length = 0;

            // With full reads, a 2500-byte file gives reads of 1024, 1024 and 452 bytes,
            // publishing "1024", "2048" and "2500".
            while (inputStream != null && (length = inputStream.read(streamData)) != -1) {
                // Cancellation is checked after a read and before the write, so the last chunk
                // read is dropped.
                if (isCancelled()) {
                    break;
                }

                streamSize = streamSize + length;

                publishProgress(streamSize + "");

                out.write(streamData, 0, length);


            }

            out.flush();

            out.close();
            inputStream.close();

            // A copy cancelled mid-loop leaves a partial file, which is removed here.
            if (isCancelled()) {
                File file = new File(dstFilePath);
                if (file.exists() && file.isFile()) {
                    file.delete();
                }
            }

            fileCopyStatus = true;
        }catch (IOException | IndexOutOfBoundsException ex){
            BBLogUtils.logException("copyInput\u200bStreamWith\u200bProgress\u200bIndicator ", ex);
        }
        finally {
            // Closing again covers the case where an exception skipped the close above; closing an
            // already closed FileOutputStream has no effect.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

        return fileCopyStatus;
    }
}
