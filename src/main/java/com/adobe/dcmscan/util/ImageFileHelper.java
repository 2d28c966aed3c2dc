package com.adobe.dcmscan.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.util.Size;

import com.adobe.dcmscan.ScanContext;
import com.adobe.dcmscan.document.Document;
import com.adobe.dcmscan.document.DocumentMetadata;
import com.adobe.dcmscan.document.Page;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.ClosedByInterruptException;
import java.nio.channels.FileChannel;
import java.sql.Timestamp;
import java.util.Locale;

/**
 * Functionality related to files containing images and how to handle the files.
 */

public class ImageFileHelper {

    /**
     * Lower-case with the leading dot, so they can be compared directly against lowercased file
     * extensions.
     */
    private static final String JPEG_EXTENSION = ".jpeg";
    private static final String JPG_EXTENSION = ".jpg";
    /**
     * Raw pixel dump written by serializeBitmap: a 12-byte header of width, height and config
     * ordinal, followed by the pixel bytes.
     */
    private static final String BITMAP_EXTENSION = ".data";
    private static final String PNG_EXTENSION = ".png";
    public static final String IMAGE_FILE_PREFIX = "_AdobeScanImage_";
    public static final String ORIGINAL_IMAGE_FILE_PREFIX = "_OriginalImage_";

    private static final String LOG_TAG = ImageFileHelper.class.getName();

    /**
     * Provides a new, empty temporary image file in the files directory
     *
     * @return The file object, or null if it could not be created
     */
    public static File newImageFile() {
        // File.createTempFile needs a prefix of at least three characters; IMAGE_FILE_PREFIX alone
        // meets that.
        final String appName = Helper.getApplicationName();
        File tempImageFile = null;
        File fileDir = ScanContext.get().getFilesDir();

        try {
            // A null suffix makes createTempFile end the name in ".tmp". deleteUnusedImageFiles
            // matches these files only by this name prefix.
            tempImageFile = File.createTempFile(appName + IMAGE_FILE_PREFIX, null, fileDir);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return tempImageFile;
    }

    /**
     * Provides a new, unused original image file in the original images directory
     *
     * @param extension the extension to be used for this new image file
     * @return The file object
     */
    private static File newOriginalImageFile(String extension) {
        final File dir = DocumentMetadata.getFilesDir("originalImages");
        final String appName = Helper.getApplicationName();
        // Timestamp.toString gives a form like "2000-01-02 03:04:05.678". Replacing ':' with '-'
        // keeps colons out of the file name.
        final Timestamp timestamp = new Timestamp(System.currentTimeMillis());
        String baseName = appName + ORIGINAL_IMAGE_FILE_PREFIX
                + timestamp.toString().replace(':', '-') + extension;
        File file = new File(dir, baseName);

        // Append a counter until the file name is not taken yet
        int fileCnt = 1;
        while (file.exists()) {
            // Four-digit suffix, so a second name in the same millisecond ends in "_0001" before
            // the extension, then "_0002", and so on.
            String fileNum = String.format(Locale.US, "%04d", fileCnt);
            baseName = appName + ORIGINAL_IMAGE_FILE_PREFIX
                    + timestamp.toString().replace(':', '-') + "_" + fileNum + extension;
            file = new File(dir, baseName);
            ++fileCnt;
        }

        // The file is not created here. The name is only known to be unused at the moment of the
        // last exists() check.
        return file;
    }

    /**
     * Provides a new, unused original image file in the original images directory
     *
     * @return The file object
     */
    public static File newOriginalImageFile(boolean inOutMode) {
        // In-out mode stores raw pixels in the ".data" layout. Otherwise the name ends in ".jpg".
        String extension = inOutMode ? BITMAP_EXTENSION : JPG_EXTENSION;
        return newOriginalImageFile(extension);
    }

    public static File newEncodedOriginalImageFile() {
        return newOriginalImageFile(PNG_EXTENSION);
    }

    public static boolean isEncodedImageFile(File file) {
        String fileName = file.getName();
        // The ".data" files are not treated as encoded images.
        return FileNameUtil.hasExtension(fileName, JPG_EXTENSION) ||
               FileNameUtil.hasExtension(fileName, JPEG_EXTENSION) ||
               FileNameUtil.hasExtension(fileName, PNG_EXTENSION);
    }

    /**
     * Delete temporary image files in the files directory that are not in use by the
     * pages of the document
     *
     * @param document the document for which to clear the files
     */
    public static void deleteUnusedImageFiles(Document document) {
        if (document == null) {
            return;
        }

        final String appName = Helper.getApplicationName();
        try {
            final File cacheDir = ScanContext.get().getFilesDir();
            if (cacheDir != null && cacheDir.isDirectory()) {
                // listFiles returns null on an I/O error or if the path is not a directory.
                // Nothing is deleted in that case.
                File[] files = cacheDir.listFiles();
                if(files == null) {
                    return;
                }
                for (File file : files) {
                    final String fileName = file.getName();
                    if (fileName.startsWith(appName + IMAGE_FILE_PREFIX)) {
                        boolean inUse = false;
                        for (Page p : document.getPages()) {
                            final File pageFile = p.getOriginalImageFile();
                            if(pageFile != null && p.usesFile(file.getCanonicalFile())) {
                                inUse = true;
                                break;
                            }
                        }
                        if (!inUse) {
                            file.delete();
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes a bitmap into a random access file
     *
     * @param file   the file to write to
     * @param bitmap the bitmap to write
     * @return a flag indicating if everything was successful
     */
    public static boolean serializeBitmap(File file, Bitmap bitmap) {
        boolean success = false;
        try {
            try (RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw")) {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                // The config is stored as its enum ordinal, so ordinalToBitmapConfig must map the
                // same numbers back.
                int bitmapType = bitmap.getConfig().ordinal();
                // RandomAccessFile.writeInt writes big-endian, and the reader uses readInt to
                // match. After the three ints the file pointer is 12, where the pixel region
                // starts.
                randomAccessFile.writeInt(width);
                randomAccessFile.writeInt(height);
                randomAccessFile.writeInt(bitmapType);
                // A READ_WRITE mapping past the end of the file grows the file to hold the region.
                // For example, 100 x 50 gives 20000 bytes after the 12-byte header.
                MappedByteBuffer imageMap = randomAccessFile.getChannel().map(FileChannel.MapMode.READ_WRITE,
                        randomAccessFile.getFilePointer(), width * height * 4);
                bitmap.copyPixelsToBuffer(imageMap);
                success = true;
            }
        } catch (Exception ex) {
            ScanLog.e(LOG_TAG, Log.getStackTraceString(ex));
        }

        return success;
    }

    /**
     * Helper method to map between an ordinal and a Bitmap.Config enum
     *
     * @param bitmapConfigOrdinal ordinal to map
     * @return the corresponding Bitmap.Config enum or null if no matching enum was found
     */
    private static Bitmap.Config ordinalToBitmapConfig(int bitmapConfigOrdinal) {
        // These numbers must stay in step with the ordinals written by serializeBitmap. An unknown
        // value yields null, and deserializeBitmap then returns null.
        switch (bitmapConfigOrdinal) {
            case 0:
                return Bitmap.Config.ALPHA_8;
            case 1:
                return Bitmap.Config.RGB_565;
            case 2:
                return Bitmap.Config.ARGB_4444;
            case 3:
                return Bitmap.Config.ARGB_8888;
        }
        return null;
    }

    /**
     * Creates a bitmap from the data of a random access file
     *
     * @param file the file to read from
     * @return the deserialized bitmap
     */
    public static Bitmap deserializeBitmap(File file) {
        Bitmap deserializedBitmap = null;
        try {
            // Reads the layout written by serializeBitmap: width, height and config ordinal, then
            // the pixels from offset 12.
            try (RandomAccessFile randomAccessFile = new RandomAccessFile(file, "r")) {
                int width = randomAccessFile.readInt();
                int height = randomAccessFile.readInt();
                int bitmapConfigOrdinal = randomAccessFile.readInt();
                Bitmap.Config bitmapConfig = ordinalToBitmapConfig(bitmapConfigOrdinal);
                if (bitmapConfig != null) {
                    MappedByteBuffer imageMap = randomAccessFile.getChannel().map(FileChannel.MapMode.READ_ONLY,
                            randomAccessFile.getFilePointer(), width * height * 4);
                    deserializedBitmap = Bitmap.createBitmap(width, height, bitmapConfig);
                    deserializedBitmap.copyPixelsFromBuffer(imageMap);
                }
            }
        } catch(ClosedByInterruptException ex) {
            ScanLog.d(LOG_TAG, "deserializeBitmap is cancelled");
        } catch (Exception ex) {
            ScanLog.e(LOG_TAG, Log.getStackTraceString(ex));
            if (deserializedBitmap != null) {
                deserializedBitmap.recycle();
                deserializedBitmap = null;
            }
        } catch (OutOfMemoryError ex) {
            ScanLog.e(LOG_TAG, Log.getStackTraceString(ex));
            if (deserializedBitmap != null) {
                deserializedBitmap.recycle();
                deserializedBitmap = null;
            }
            System.gc();
        }
        return deserializedBitmap;
    }

    /**
     * Reads the image dimensions from a given File
     *
     * @param file - the file
     * @return Size object, or null in case of error
     */
    public static Size deserializeBitmapSize(File file) {
        Size deserializedBitmapSize = null;
        try {
            // Reads only the two header ints, so no pixel data is touched.
            try (RandomAccessFile randomAccessFile = new RandomAccessFile(file, "r")) {
                int width = randomAccessFile.readInt();
                int height = randomAccessFile.readInt();
                deserializedBitmapSize = new Size(width, height);
            }
        } catch (Exception ex) {
            ScanLog.e(LOG_TAG, Log.getStackTraceString(ex));
        }
        return deserializedBitmapSize;
    }

    /**
     * Helper function to reads the image size from the file handed in.
     *
     * @param imageFile the file to be read
     * @return the size, or a size of 0 x 0 if the size is unknown or an error occurred
     */
    public static Size decodeFileForSize(File imageFile) {
        // Lowercased so that names such as "X.JPG" match the constants.
        final String extension = FileNameUtil.getExtension(imageFile.getName()).toLowerCase();
        Size size = null;
        if (TextUtils.equals(BITMAP_EXTENSION, extension)) {
            size = deserializeBitmapSize(imageFile);
        } else if (TextUtils.equals(JPG_EXTENSION, extension)
                || TextUtils.equals(JPEG_EXTENSION, extension)
                || TextUtils.equals(PNG_EXTENSION, extension)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Bounds-only decoding fills outWidth/outHeight without allocating pixels.
            options.inJustDecodeBounds = true;
            try {
                BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
                size = new Size(options.outWidth, options.outHeight);
            } catch (Exception ex) {
                ScanLog.e(LOG_TAG, Log.getStackTraceString(ex));
            }
        } else {
            ScanLog.e(LOG_TAG, "decodeFileForSize encountered unknown file extension " + extension);
        }
        // Callers never get null. An unknown extension or an error gives 0 x 0.
        return size != null ? size : new Size(0, 0);
    }

    /**
     * Decodes File into a Bitmap
     *
     * @param imageFile - the file to decode.
     * @param optionsConfig - The desired bitmap config
     * @param sampleSize - If sampling, the decoded bitmap size will be approximately
     *                            (width/inSampleSize * height/inSampleSize)
     * @return the decoded bitmap
     */
    public static Bitmap decodeFile(File imageFile, Bitmap.Config optionsConfig, int sampleSize) {
        Bitmap decodedBitmap = null;
        final String extension = FileNameUtil.getExtension(imageFile.getName()).toLowerCase();

        // sampleSize must not be less than 1
        if(sampleSize == 0) {
            sampleSize = 1;
        }

        if (TextUtils.equals(BITMAP_EXTENSION, extension)) {
            decodedBitmap = deserializeBitmap(imageFile);
            if(decodedBitmap != null) {
                // A scale or config change is only applied when needed; otherwise the deserialized
                // bitmap is returned as is. Scaling divides each side, for example 1000 x 800 with
                // sampleSize 2 gives 500 x 400.
                if(1 < sampleSize || decodedBitmap.getConfig() != optionsConfig) {
                    try {
                        final Bitmap scaledBitmap = Bitmap.createScaledBitmap(decodedBitmap,
                                decodedBitmap.getWidth() / sampleSize,
                                decodedBitmap.getHeight() / sampleSize, true);
                        decodedBitmap.recycle();
                        decodedBitmap = scaledBitmap;
                        if(decodedBitmap.getConfig() != optionsConfig) {
                            // Copying changes the config. The intermediate bitmap is recycled so
                            // that only one pixel buffer is kept.
                            final Bitmap configBitmap = decodedBitmap.copy(optionsConfig, decodedBitmap.isMutable());
                            decodedBitmap.recycle();
                            decodedBitmap = configBitmap;
                        }
                    } catch (Exception ex) {
                        ScanLog.e(LOG_TAG, Log.getStackTraceString(ex));
                    }
                }
            }
        } else if (TextUtils.equals(JPG_EXTENSION, extension)
                || TextUtils.equals(JPEG_EXTENSION, extension)
                || TextUtils.equals(PNG_EXTENSION, extension)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            if(1 < sampleSize) {
                // BitmapFactory treats inSampleSize as a power of two and rounds other values
                // down.
                options.inSampleSize = sampleSize;
            }
            options.inPreferredConfig = optionsConfig;
            try {
                decodedBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
            } catch (Exception | Error e ) {
                ScanLog.e(LOG_TAG, Log.getStackTraceString(e));
            }
        } else {
            ScanLog.e(LOG_TAG, "decodeFileForSize encountered unknown file extension " + extension);
        }
        return decodedBitmap;
    }

    /**
     * Read a boolean flag that indicates whether the current device supports lossless
     * encoding.
     *
     * @return flag that indicates whether a device supports lossless encoding
     */
    public static boolean canDoLosslessEncoding() {
        return sCanDoLosslessEncoding;
    }

    /**
     * Set the flag that indicates whether a device supports lossless encoding
     *
     * @param canDoLosslessEncoding flag that indicates whether a device supports lossless encoding
     */
    public static void setCanDoLosslessEncoding(boolean canDoLosslessEncoding) {
        sCanDoLosslessEncoding = canDoLosslessEncoding;
    }

    /**
     * Flag that indicates whether a device supports lossless encoding
     */
    private static boolean sCanDoLosslessEncoding = true;
}
