/*
 * Prunes the folder of original page images and records raw camera frames for a session. Trimming
 * runs on an AsyncTask. It reads every metadata file's pages array to collect the image paths
 * still in use, deletes image files not in that set, and then, if more than 300 files remain,
 * deletes the oldest by modification time. Frame recording shares one static session folder:
 * createYUVRecordSessionFolder must run first, and each createYUVbinaryFile call then writes a
 * .bin frame and a .json attribute file under one timestamped name.
 */
package com.adobe.dcmscan.util;

import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;

import com.adobe.dcmscan.ScanContext;
import com.adobe.dcmscan.document.DocumentMetadata;
import com.adobe.dcmscan.document.Page;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class OriginalImageFileManager {
    /**
     * Upper bound on image files kept once unreferenced ones are gone; the age-based pass that
     * enforces it does not consult the set of referenced paths.
     */
    private static final int MAX_NUM_ORIGINAL_IMAGES = 300;

    /**
     * Trim original image files in a background thread
     */
    public static void trimOriginalImageFiles() {
        final File imagesDir = DocumentMetadata.getFilesDir("originalImages");
        final File metaDataDir = DocumentMetadata.getFilesDir("documentMetadata");
        // Both folders are resolved on the calling thread; listing, parsing and deleting all
        // happen in doInBackground, off that thread.
        TrimFilesAsyncTask trimFilesTask = new TrimFilesAsyncTask(imagesDir, metaDataDir);
        trimFilesTask.execute();
    }

    // AsyncTask to trim original images in the background
    private static class TrimFilesAsyncTask extends AsyncTask<Void, Void, Void> {
        private File mImageDir;
        private File mMetadataDir;

        TrimFilesAsyncTask(File imageDir, File metadataDir) {
            mImageDir = imageDir;
            mMetadataDir = metadataDir;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            Set<String> imagePathsInsideDocuments = new HashSet<>();

            // Check all documents to make sure we don't remove any images we're still using
            File[] metaDataFiles = new File[0];
            // The array stays empty when the folder is missing; listFiles can also return null,
            // which the check below covers.
            if (mMetadataDir.isDirectory()) {
                metaDataFiles = mMetadataDir.listFiles();
            }
            if (metaDataFiles != null) {
                for (File file : metaDataFiles) {
                    // A file that doesn't parse as a JSON object gives null and is skipped, as are
                    // pages without an array, non-object entries and empty path strings.
                    JSONObject documentJSON = JSONUtils.readJSONObject(file);
                    if (documentJSON != null) {
                        JSONArray pagesArray = documentJSON.optJSONArray("pages");
                        if (pagesArray != null) {
                            int numPages = pagesArray.length();
                            for (int i = 0; i < numPages; i++) {
                                JSONObject pageObj = pagesArray.optJSONObject(i);
                                if (pageObj != null) {
                                    String originalImagePath = pageObj.optString(Page.Companion.getPATH());
                                    if (!TextUtils.isEmpty(originalImagePath)) {
                                        imagePathsInsideDocuments.add(originalImagePath);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Check if any of the original images on disk are not used by a document.
            // If they are not used by a document delete them.
            File[] originalImageFiles = new File[0];
            if (mImageDir.isDirectory()) {
                originalImageFiles = mImageDir.listFiles();
            }

            if (originalImageFiles != null) {
                int numFiles = originalImageFiles.length;
                for (int i = 0; i < numFiles; i++) {
                    File imageFile = originalImageFiles[i];
                    String path = imageFile.getAbsolutePath();
                    if (!TextUtils.isEmpty(path)) {
                        // A file is kept only when its absolute path equals a stored path string
                        // exactly; a path stored in any other form will not match, and the file is
                        // deleted.
                        if (imagePathsInsideDocuments.contains(path)) {
                            imagePathsInsideDocuments.remove(path);
                        } else {
                            deleteOriginalImageFile(imageFile);
                        }
                    }
                }
            }

            // If there are still more than MAX_NUM_ORIGINAL_IMAGES, get the list again and delete
            // the oldest files.
            if (mImageDir.isDirectory()) {
                // The folder is listed again because the first pass may have deleted files, so the
                // count below covers only the survivors.
                originalImageFiles = mImageDir.listFiles();
            }

            if (originalImageFiles != null) {
                int numFiles = originalImageFiles.length;
                if (numFiles > MAX_NUM_ORIGINAL_IMAGES) {
                    Arrays.sort(originalImageFiles, new Comparator<File>() {
                        @Override
                        public int compare(File f1, File f2) {
                            // Comparing f2 to f1 orders the array newest first by last-modified
                            // time.
                            return Long.valueOf(f2.lastModified()).compareTo(f1.lastModified());
                        }
                    });
                    // Indices 0 to 299, the 300 newest, are kept; with 305 files, indices 300 to
                    // 304, the five oldest, are deleted.
                    for (int i = MAX_NUM_ORIGINAL_IMAGES; i < numFiles; i++) {
                        deleteOriginalImageFile(originalImageFiles[i]);
                    }
                }
            }
            return null;
        }

        private void deleteOriginalImageFile(File imageFile) {
            // Files that are already gone or not writable are skipped, and the boolean returned by
            // delete is ignored.
            if (imageFile.exists() && imageFile.canWrite()) {
                try {
                    imageFile.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static final String BINARY_EXTENSION = ".bin";
    private static final String JSON_EXTENSION = ".json";
    private static final String YUV_BINARY_FILE_PREFIX = "YUV_";
    private static final String YUV_WIDTH = "width";
    private static final String YUV_HEIGHT = "height";
    private static final String YUV_SENSOR_OFFSET = "sensorOffset";
    private static final String YUV_TORCH_ACTIVE = "isTorchActive";
    private static final String YUV_AUTO_CAPTURE_ENABLED = "isAutoCaptureEnabled";
    private static final String YUV_ACTIVE_FLASH_MODE = "activeFlashMode";
    private static final String YUV_BRIGHTNESS = "brightnessFromCamera";
    private static final String YUV_PREVIEW_FORMAT = "previewFormat";
    /**
     * Folder of the current recording session, set by createYUVRecordSessionFolder and read by
     * createYUVbinaryFile; it is null until a session folder is first created.
     */
    private static File sYUVRecordSessionDir;

    /**
     * YUV Data Recording Session Create a folder
     */

    public static void createYUVRecordSessionFolder() {
        long timeInMillis = System.currentTimeMillis();
        Date date = new Date(timeInMillis);
        String dateString = new SimpleDateFormat("yyyy-MM-dd").format(date);
        File mImagesDir = ScanContext.get()
                .getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        sYUVRecordSessionDir = new File(mImagesDir, dateString);
        int subFolderNum = 1;

        // Picks the first free name: the plain date folder, else the date with _0001, then _0002
        // and so on, zero-padded to four digits.
        while (sYUVRecordSessionDir.exists()){
            String checkString = String.format(Locale.US, "%04d", subFolderNum);
            sYUVRecordSessionDir = new File(mImagesDir, dateString + "_" + checkString);
            subFolderNum++;
        }

        // The result of mkdirs is not checked here; createYUVbinaryFile re-checks that the folder
        // is a directory before writing anything.
        sYUVRecordSessionDir.mkdirs();
    }

    /**
     * Output a YUV image as binary file and its YUV attributes as json file
     */
    public static void createYUVbinaryFile(byte[] yuvFrame, int width, int height, int offset, boolean isTorchActive, boolean isAutoCaptureEnabled, String activeFlashMode, double brightnessFromCamera, int previewFormat) {
        if (sYUVRecordSessionDir == null || !sYUVRecordSessionDir.isDirectory()) {
            // There is a serious error in creating the subfolder for this recording session,
            // return without recording any files.
            return;
        }

        // Create binary data file
        Timestamp timestamp = new Timestamp(System.currentTimeMillis());
        // Timestamp.toString gives a date-time containing colons, which are replaced by dashes in
        // the name. The same timestamp builds the JSON name too, so each frame's two files share
        // one base name.
        String binaryFilename = YUV_BINARY_FILE_PREFIX + timestamp.toString().replace(':','-') + BINARY_EXTENSION;
        File pictureFile = new File(sYUVRecordSessionDir, binaryFilename);
        try (FileOutputStream binaryData = new FileOutputStream(pictureFile)) {
            binaryData.write(yuvFrame);
        } catch (Exception e) {
            // There is an error writing the binary data file; the metadata file is still written
        }

        // Create metadata json file
        String metadataFilename = YUV_BINARY_FILE_PREFIX + timestamp.toString().replace(':','-') + JSON_EXTENSION;
        File metadataFile = new File(sYUVRecordSessionDir, metadataFilename);
        try {
            // One object per frame holds the capture parameters as passed in; any JSON or write
            // failure is swallowed, which leaves the .bin file without its metadata.
            JSONObject obj = new JSONObject();
            obj.put(YUV_WIDTH, width);
            obj.put(YUV_HEIGHT, height);
            obj.put(YUV_SENSOR_OFFSET, offset);
            obj.put(YUV_TORCH_ACTIVE, isTorchActive);
            obj.put(YUV_AUTO_CAPTURE_ENABLED, isAutoCaptureEnabled);
            obj.put(YUV_ACTIVE_FLASH_MODE, activeFlashMode);
            obj.put(YUV_BRIGHTNESS, brightnessFromCamera);
            obj.put(YUV_PREVIEW_FORMAT, previewFormat);
            JSONUtils.writeJSONObject(metadataFile, obj);
        } catch (Exception e) {
            // There is an error writing the json file
        }

    }
}
