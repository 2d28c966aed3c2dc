package com.adobe.dcmscan.util;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;

import com.adobe.dcmscan.BaseCameraPreview;
import com.adobe.dcmscan.DocumentDetectionActivity;
import com.adobe.dcmscan.R;
import com.adobe.dcmscan.ScanConfiguration;
import com.adobe.dcmscan.ScanContext;
import com.adobe.dcmscan.document.Document;
import com.adobe.dcmscan.document.Page;
import com.adobe.magic_clean.CameraCleanUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.apache.commons.io.FileUtils;

/**
 * Helper class for photo library access
 */

public class PhotoLibraryHelper {

    /**
     * Library files has this uri scheme
     */
    public static final String FILE_URI_SCHEME = "file";

    private static final String LOG_TAG = PhotoLibraryHelper.class.getName();
    public static final Uri CONTENT_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    private static String[] sImageTypes = {"image/jpeg", "image/png", "image/bmp"};
    private static boolean ALLOW_DOWNSAMPLE_TO_DESIRED = true;
    private static float DOWNSAMPLE_SIZE_MODIFIER = 1.2f;

    public static final class PhotoLibraryFileDescriptor implements Comparable<PhotoLibraryFileDescriptor>, Parcelable {
        public final Uri uri;
        public final long modifiedDate;
        public final String displayName;
        public final int uid;

        enum Detection {UNKNOWN, NOT_DOCUMENT, DOCUMENT};
        private Detection mDetectionStatus = Detection.UNKNOWN;

        public PhotoLibraryFileDescriptor(Uri uri, long modifiedDate, String displayName) {
            this.uri = uri;
            this.modifiedDate = modifiedDate;
            if (!TextUtils.isEmpty(displayName)) {
                this.displayName = displayName;
            } else {
                // A null or empty display name falls back to the last path segment of the URI.
                this.displayName = getEndOfUri(uri);
            }
            uid = uri.hashCode();
        }

        protected PhotoLibraryFileDescriptor(Parcel in) {
            uri = Uri.parse(in.readString());
            modifiedDate = in.readLong();
            displayName = in.readString();
            // uid is recomputed from the URI rather than parcelled, so it matches the value set by
            // the other constructor.
            uid = uri.hashCode();
        }

        /**
         * Check if detection status has been determined
         * @return true if status has been set otherwise false
         */
        public boolean isDetectionStatusKnown() {
            return mDetectionStatus != Detection.UNKNOWN;
        }

        /**
         * Check if the file was determined to contain a document
         * @return true if file contains a document otherwise false
         */
        public boolean getIsDocument() {
            return mDetectionStatus == Detection.DOCUMENT;
        }

        /**
         * Sets document detection status
         * @param isDocument - true if file contains a document otherwise false
         */
        public void setIsDocument(boolean isDocument) {
            if (isDocument) {
                mDetectionStatus = Detection.DOCUMENT;
            } else  {
                mDetectionStatus = Detection.NOT_DOCUMENT;
            }
        }

        /**
         * Returns true if the passed descriptor is equivalent to this one.
         * (same URI and same modified date ignoring document detection status and display name)
         * @param desc - this descriptor is compared to that descriptor
         * @return true if both descriptor are equivalent, otherwise false
         */
        public boolean equivalentTo(FileDescriptor desc) {
            return desc != null &&
                    (modifiedDate == desc.getModifiedDate()) &&
                    (uri.equals(desc.getUri()));
        }

        /**
         * Checks for equality between this descriptor and the passed object
         * @param obj - object checked for equality
         * @return true if obj is an equivalent descriptor, false otherwise
         */
        @Override
        public boolean equals(Object obj) {
            return (obj instanceof PhotoLibraryFileDescriptor) &&
                   (modifiedDate == ((PhotoLibraryFileDescriptor)obj).modifiedDate) &&
                   (uid == ((PhotoLibraryFileDescriptor)obj).uid) &&
                   (uri.equals(((PhotoLibraryFileDescriptor) obj).uri));
        }

        /**
         * Computes a reasonable hash code for this class based on the URI and modification date
         * @return hash code
         */
        @Override
        public int hashCode() {
            // Uses the fields that equals compares, uid (the URI hash) and modifiedDate, so equal
            // descriptors hash equally. The long is folded to an int by xoring its two halves.
            return (uid*37) + (int)(modifiedDate ^ (modifiedDate>>>32));
        }

        /**
         * Return comparison value of descriptor to this one based on modification dates
         * @param my - descriptor that is compared to this one
         * @return -1 if this descriptor is newer, 1 if it is older; equal dates are ordered by URI
         */
        @Override
        public int compareTo(PhotoLibraryFileDescriptor my) {
            // A newer date sorts first, giving descending modification order, the same order the
            // query uses.
            long c = my.modifiedDate - modifiedDate;
            if (c == 0) {
                return uri.compareTo(my.uri);
            }
            if (c < 0) {
                return -1;
            }
            return 1;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order uri, modifiedDate, displayName must match the read order in the
            // Parcel constructor. The detection status is not written, so an unparcelled
            // descriptor starts as UNKNOWN.
            dest.writeString(uri.toString());
            dest.writeLong(modifiedDate);
            dest.writeString(displayName);
        }

        public static final Parcelable.Creator<PhotoLibraryFileDescriptor> CREATOR = new
                Parcelable.Creator<PhotoLibraryFileDescriptor>() {
                    public PhotoLibraryFileDescriptor createFromParcel(Parcel in) {
                        return new PhotoLibraryFileDescriptor(in);
                    }
                    public PhotoLibraryFileDescriptor[] newArray(int size) {
                        return new PhotoLibraryFileDescriptor[size];
                    }
                };
    }

    private static String getMimeTypeSelector(String mimeType) {
        return MediaStore.Images.ImageColumns.MIME_TYPE + "=" + "'" + mimeType + "'";
    }

    public static String getImageTypeContentSelector() {
        // The selector covers exactly the three entries of sImageTypes, so adding a type there
        // requires extending this as well. It yields mime_type='image/jpeg' OR
        // mime_type='image/png' OR mime_type='image/bmp'.
        String selector = getMimeTypeSelector(sImageTypes[0]) + " OR " + getMimeTypeSelector(sImageTypes[1]) + " OR " + getMimeTypeSelector(sImageTypes[2]);
        return selector;
    }

    public interface IImportingCompleted {
        void onImportingCompleted(Page page);
    }

    public static void addFromPhotoLibraryUriAsync(Uri uri, ScanConfiguration scanConfiguration, int importJobId, int importOrder, IImportingCompleted callback) {
        // Runs on the shared thread pool, so several imports can run at once and finish in any
        // order. importOrder travels with the page.
        new LocalAddFromPhotoLibraryUriAsyncTask(uri, scanConfiguration, importJobId, importOrder, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static Page addFromPhotoLibraryUri(Uri uri, ScanConfiguration scanConfiguration, int importJobId, int importOrder) {
        File workingFile = processUri(uri);
        if(workingFile == null) {
            return null;
        }
        String finalImageFilePath = workingFile.getPath();
        if (TextUtils.isEmpty(finalImageFilePath)) {
            return null;
        }
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Decodes bounds only, so no pixels are allocated. Both edges must be strictly above the
        // minimum, otherwise null is returned.
        BitmapFactory.decodeFile(finalImageFilePath, options);
        // Magic clean requires a minimum dimension
        if (options.outWidth > Page.Companion.getMAGIC_CLEAN_MIN_DIMENSION() && options.outHeight > Page.Companion.getMAGIC_CLEAN_MIN_DIMENSION()) {
            // Orientation is read before downsampling because the file may be rewritten by
            // Bitmap.compress, which writes no EXIF data.
            int exifOrientation = ExifUtils.getExifOrientation(finalImageFilePath);
            // downsample if necessary
            File f = downsampleIfNecessary(workingFile, scanConfiguration.imageSize(), ALLOW_DOWNSAMPLE_TO_DESIRED);
            if (f != null) {
                return new Page(f, exifOrientation, uri, importJobId, importOrder);
            }
        }
        return null;
    }

    public static String getFilePath(Uri uri, int desiredSize) {
        String res = null;

        File workingFile = processUri(uri);
        if(workingFile == null) {
            return null;
        }

        // A desiredSize of Integer.MAX_VALUE selects the global default size inside
        // downsampleIfNecessary.
        workingFile = downsampleIfNecessary(workingFile, desiredSize, ALLOW_DOWNSAMPLE_TO_DESIRED);
        if (workingFile != null) {
            // only a file that could be made read-only is handed out
            if (workingFile.setReadOnly()) {
                res = workingFile.getPath();
            }
        }
        return res;
    }

    /**
     * take care of on the fly image file import handling
     *
     * @param uri the uri (source) of the image file which should be handled
     *            the data stream of the uri is resolved and copied to a local file
     *            for further processing; unsupported file formats and exceptions are handled
     * @return null in case of failure otherwise input file object
     */
    private static File processUri(Uri uri) {
        if (uri == null) {
            return null;
        }

        // retrieve resolver
        ContentResolver resolver = ScanContext.get().getContentResolver();
        if (resolver == null) {
            return null;
        }

        // get mime type from content provider
        String mimeType = resolver.getType(uri);

        // no mime type was found by content provider try the extension
        if (mimeType == null) {
            // Without a recognizable extension in the path, no type is found and null is returned
            // below.
            String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(uri.getPath())).toString());
            if (extension != null) {
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
            }
        }

        // still no mime type? then go home
        if (mimeType == null) {
            return null;
        }

        // is the mime type in the white list of acceptable formats?
        if (!Arrays.asList(sImageTypes).contains(mimeType)) {
            return null;
        }

        // try to read the resource and copy it to a local file
        File copiedFile = null;
        try  {
            final InputStream sourceStream = resolver.openInputStream(uri);
            if(sourceStream == null) {
                return null;
            }

            try {
                // Each import copies into a new local file, so later downsampling rewrites that
                // copy and never the source behind the URI.
                copiedFile = ImageFileHelper.newOriginalImageFile(false);
                FileUtils.copyInputStreamToFile(sourceStream, copiedFile);
            } catch (Throwable throwable) {
                // The stream is closed on the failure path too. A failure while closing is
                // attached to the original exception.
                if (sourceStream != null) {
                    try {
                        sourceStream.close();
                    } catch (Throwable suppressedException) {
                        throwable.addSuppressed(suppressedException);
                    }
                }
                throw throwable;
            }

            if(sourceStream != null) {
                sourceStream.close();
            }
        } catch (Exception e) {
            ScanLog.e(LOG_TAG, Log.getStackTraceString(e));
            // Any failure while opening or copying yields null, the same result as an unsupported
            // type.
            return null;
        }

        return copiedFile;
    }

    /**
     * Stores the bitmap file (passed as parameter) as a page of the given document
     *
     * @param outputFile file of the captured image
     * @param addToFront Adds page to the front (true) or back (false/default)
     * @param captureMode Capture mode used to acquire the input image - used to facilitate analytics
     * @return true if the page was added to the document, otherwise false
     */
    public static boolean addCapturedImageFileToDocument(Document document, ScanConfiguration scanConfiguration, File outputFile, Bitmap finalBitmap, int finalRotation, BaseCameraPreview.CaptureMetadata captureMetaData, boolean addToFront, Page.CaptureMode captureMode) throws Exception {
        Page newPage = null;

        // Without a document, no page is created and no crop or clean is started.
        if (document == null) {
            return false;
        }

        CameraCleanUtils.DocSelectorType docType = captureMetaData.docType;
        boolean isWhiteboard = false;
        if (docType == CameraCleanUtils.DocSelectorType.kDocSelectorTypeWhiteboard) {
            isWhiteboard = true;
        }

        // Whiteboard captures pass false as the fourth argument; all other doc types pass true.
        newPage = new Page(outputFile, finalBitmap, finalRotation, !isWhiteboard, captureMetaData, captureMode);

        newPage.startInitialCropAndCleanAsync(null, -1, scanConfiguration);

        // add page to document
        return document.addPage(newPage, addToFront, true /* updateStatistics */);
    }

    public static void dispatchDocDetectIntent(Activity activity, int requestCode) {
        // check permissions and request permission if missing
        String[] chooserPermissions = {Manifest.permission.READ_EXTERNAL_STORAGE};

        // The detection activity is started here only when ensurePermissions returns true.
        if (PermissionsHelper.ensurePermissions(activity, chooserPermissions, R.string.photo_library_permission_rationale, requestCode)) {
            dispatchDocDetectIntentInner(activity, requestCode);
        }
    }

    public static void dispatchDocDetectIntentInner(Activity activity, int requestCode) {
        Intent docDetectIntent = new Intent(activity, DocumentDetectionActivity.class);
        activity.startActivityForResult(docDetectIntent, requestCode);
    }

    public static void dispatchPhotoLibraryIntent(Activity activity, int requestCode) {

        Intent getIntent = new Intent();

        getIntent.setType("*/*");
        getIntent.putExtra(Intent.EXTRA_MIME_TYPES, sImageTypes);

        getIntent.setAction(Intent.ACTION_GET_CONTENT);
        getIntent.addCategory(Intent.CATEGORY_OPENABLE);

        getIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

        Intent chooserIntent = Intent.createChooser(getIntent, activity.getString(R.string.select_picture));

        activity.startActivityForResult(chooserIntent, requestCode);
    }

    /**
     * Determine downsample size by max edge (the larger dimension of the image)
     * For import see the method which is next in this file.
     * @param width of image
     * @param height of image
     * @param maxEdgeLimit maximum number of pixel in the desired dimension
     * @return the power of two size to put in options.inSampleSize
     */
    private static int determineDownsampleSizeByMaxEdge(int width, int height, int maxEdgeLimit) {
        int size = 1;

        // compute sampling that will be performed
        int largerEdge = Math.max(width, height);
        float myThreshold = 0.0f + maxEdgeLimit*1.25f;

        // Note: we shoot for a threshold larger than maxEdgeLimit here to make sure that
        //       the image is softscaled to actually meet the desired dimension for at least
        //       one dimension. So it will be over or under on the other dimension - which is good.
        while (largerEdge > myThreshold) {
            largerEdge /= 2;
            size *= 2;
        }
        return size;
    }

    /**
     * Used for importing images.
     * @param width of image
     * @param height of image
     * @param maxSize desired number of pixels
     * @return the power of two size to put in options.inSampleSize
     */
    public static int determineDownsampleSize(int width, int height, int maxSize) {
        int size = 1;

        // compute sampling that will be performed
        float myThreshold = 0.0f + maxSize * DOWNSAMPLE_SIZE_MODIFIER;
        int checkSize = width * height;
        // Halving both edges divides the pixel count by four. For 4000x3000 = 12,000,000 with
        // maxSize 2,000,000 the threshold is 2,400,000: 12,000,000 → 3,000,000 (size 2) → 750,000
        // (size 4), so 4 is returned. Images at most 20% over maxSize keep size 1.
        while (checkSize > myThreshold) {
            checkSize /= 4;
            size *= 2;
        }
        return size;
    }

    /**
     * 	Reduces the size of the image file to the desired number of pixels if necessary
     *
     * @param inputFile the input Bitmap File
     * @param desiredMegaPixels the desired number of pixels of the image
     * @param allowDownsampleToDesired flag whether scaling down to the desired size is allowed
     * @return the (possibly rewritten) input file, or null on failure
     */
    private static File downsampleIfNecessary(File inputFile, int desiredMegaPixels, boolean allowDownsampleToDesired) {
        File res;
        Bitmap unscaledBitmap = null;

        // first load only the dimension
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(inputFile.getPath(), options);

        // globally desired size of image
        if(desiredMegaPixels==Integer.MAX_VALUE) {
            desiredMegaPixels= Helper.desiredMegaPixels(false);
        }

        // the default is the unaltered input file
        res = inputFile;

        int sampleSize = determineDownsampleSize(options.outWidth, options.outHeight, desiredMegaPixels);

        // does the image exceed the desired size by more than the tolerance?
        boolean exceedsDesired = (options.outWidth * options.outHeight - 500000) > desiredMegaPixels;

        // the goal is to keep as much resolution as possible but not more!
        // perform the actual sub-sampling during loading if necessary
        if (sampleSize > 1 || (allowDownsampleToDesired && exceedsDesired)) {
            try {

                // load with sub-sampling
                BitmapFactory.Options scaledOptions = new BitmapFactory.Options();
                scaledOptions.inSampleSize = sampleSize;
                unscaledBitmap = BitmapFactory.decodeFile(inputFile.getPath(), scaledOptions);

                // check further if target size is reached with scaled options
                boolean scaledExceedsDesired = (scaledOptions.outWidth * scaledOptions.outHeight - 500000) > desiredMegaPixels;

                // is additional down-sampling necessary? then compute it at a higher quality using createScaledBitmap
                if (allowDownsampleToDesired && scaledExceedsDesired) {
                    try {
                        double heightByWidthRatio = (double) options.outHeight / (double) options.outWidth;
                        // Solves w * h = desiredMegaPixels with h = ratio * w. For 4000x3000 and
                        // 2,000,000 pixels: ratio 0.75, sqrt(2,000,000 / 0.75) ≈ 1632, height
                        // 1224, about 1,997,568 pixels.
                        int targetWidth = (int) Math.sqrt(desiredMegaPixels / heightByWidthRatio);
                        Bitmap scaledBitmap = Bitmap.createScaledBitmap(unscaledBitmap, targetWidth, (int) (heightByWidthRatio * targetWidth), true);
                        unscaledBitmap.recycle();
                        unscaledBitmap = scaledBitmap;
                    } catch (java.lang.OutOfMemoryError e) {
                        unscaledBitmap.recycle();
                        System.gc();
                        // The retry asks for 1/1.2 of the pixels and turns off the
                        // createScaledBitmap step. The nested call can then only subsample during
                        // decoding and never reaches this catch again, so recursion stops after
                        // one extra level.
                        return downsampleIfNecessary(inputFile, (int)(desiredMegaPixels/DOWNSAMPLE_SIZE_MODIFIER), false);
                    }
                }

                // save downscaled bitmap to original location
                FileOutputStream out = new FileOutputStream(inputFile);
                unscaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();

                res = inputFile;

                // free memory
                unscaledBitmap.recycle();
            } catch (Exception e) {
                ScanLog.e("PhotoLibraryHelper", Log.getStackTraceString(e));
                res = null;
            } catch (java.lang.OutOfMemoryError e) {
                ScanLog.e("PhotoLibraryHelper", Log.getStackTraceString(e));
                res = null;
                if (unscaledBitmap != null) {
                    unscaledBitmap.recycle();
                }
            }
        }

        return res;
    }

    /**
     * Loads the image at the given uri into the ImageView using Glide.
     *
     * @param context context used by Glide
     * @param uri uri of the image
     * @param target view the image is loaded into
     * @param requestListener listener of the Glide request
     * @return the target of the request, or null on failure
     */
    public static Target<Drawable> loadBitmap(Context context, Uri uri, ImageView target, RequestListener<Drawable> requestListener) {
        Target<Drawable> loadTarget = null;
        try {
            RequestBuilder<Drawable> builder = Glide.with(context).load(uri).listener(requestListener);
            // Returns null if Glide throws while the request is being set up. Load failures that
            // happen later go to requestListener.
            loadTarget = builder.into(target);
        } catch (Exception e) {
            ScanLog.e(LOG_TAG, "Glide loadBitmap with ImageView failed", e);
        }
        return loadTarget;
    }

    public static boolean loadBitmap(Context context, Uri uri, Target<Drawable> target, RequestListener<Drawable> requestListener) {
        boolean success = false;
        try {
            RequestBuilder<Drawable> builder = Glide.with(context).load(uri).listener(requestListener);
            builder.into(target);
            // true only means the request was issued, not that the image loaded.
            success = true;
        } catch (Exception e) {
            ScanLog.e(LOG_TAG, "Glide loadBitmap with target failed", e);
        }
        return success;
    }

    public static void cancelRequest(Target target) {
        if (target != null) {
            Request req = target.getRequest();
            if (req != null) {
                req.clear();
            }
        }
    }

    public static Bitmap getBitmap(Context context, Uri uri) {
        Bitmap returnBitmap = null;
        try {
            FutureTarget<Bitmap> futureTarget = Glide.
                    with(context).
                    asBitmap().
                    load(uri).
                    submit();

            // Blocks the calling thread until Glide finishes. Any failure, including interruption,
            // gives null.
            returnBitmap = futureTarget.get();
        } catch (Exception e) {
            ScanLog.e(LOG_TAG, "getBitmap with Glide failed", e);
        }
        return returnBitmap;
    }

    public static void showPhotoLibraryImportErrorDialog(Activity activity, String errorMsg) {
        String okText = activity.getString(R.string.OK);
        String title = activity.getString(R.string.photo_library_import_failed_error_title);
        Helper.showOkCustomDialog(activity, title,
                errorMsg,
                null,
                null,
                null,
                false,
                okText,
                null,
                true,
                false);
    }

    /**
     * Collects all photo library image uris from an intent, either from its clip data
     * or from its data field.
     * @param data the result intent
     * @return an ArrayList of URIs (one or more if the data param had clip data). null if no URIs
     * are present.
     */
    public static ArrayList<Uri> getPhotoURIs(Intent data) {
        if (data == null) {
            return null;
        }
        ArrayList<Uri> photoUris = new ArrayList<>();

        ClipData clipData = data.getClipData();

        // ClipData takes precedence, and getData is only consulted when there is none. Items
        // without a URI are skipped.
        if(clipData != null) {
            for(int i =0; i < clipData.getItemCount(); i++) {
                ClipData.Item item = clipData.getItemAt(i);
                if (item.getUri() != null) {
                    photoUris.add(item.getUri());
                }
            }
        } else {
            if(data.getData() != null) {
                photoUris.add(data.getData());
            }
        }

        // An empty result is reported as null, never as an empty list.
        if (photoUris.isEmpty()) {
            return null;
        }
        return photoUris;
    }

    /**
     * Get all photo library uris from an intent and filter based on supported scheme type
     * @param data
     * @return an ArrayList of supported URIs. If data param was not clip data field, it will be
     * one URI only. Will return null if no URIs present or none have a FILE_URI_SCHEME
     */
    public static ArrayList<Uri> filterFileSchemeURIs(Intent data) {

        ArrayList<Uri> photoUris = getPhotoURIs(data);
        if(photoUris == null) {
            return null;
        }

        ArrayList<Uri> fileUris = new ArrayList<>();
        for(Uri uri : photoUris) {
            // Only file: URIs are kept; content: URIs are dropped.
            if(FILE_URI_SCHEME.equals(uri.getScheme())) {
                fileUris.add(uri);
            }
        }

        if(fileUris.isEmpty()) {
            return null;
        }
        return fileUris;
    }

    /**
     * Returns a InputStream for the content specified by the Uri
     * @param context the Application context
     * @param uri the URI for the content to get
     * @return An InputStream for the content specified by the Uri
     */
    public static InputStream getInputStream(Context context, Uri uri) {

        InputStream res = null;

        if (context == null || uri == null) {
            ScanLog.d(LOG_TAG, "getInputStream encountered illegal params");
            return res;
        }

        try {
            // retrieve resolver
            ContentResolver resolver = context.getContentResolver();
            if (resolver == null) {
                return res;
            }

            // get mime type from content provider
            String mimeType = resolver.getType(uri);

            // no mime type was found by content provider try the extension
            if (mimeType == null) {
                Uri jUri = Uri.fromFile(new File(uri.getPath()));
                if (jUri != null) {
                    String extension = MimeTypeMap.getFileExtensionFromUrl(jUri.toString());
                    if (extension != null) {
                        mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
                    }
                }
            }

            // still no mime type? then go home
            if (mimeType == null) {
                return res;
            }

            // is the mime type in the white list of acceptable formats?
            if (!Arrays.asList(sImageTypes).contains(mimeType)) {
                return res;
            }

            try {
                // The caller owns the returned stream and must close it. Null means bad params, an
                // unsupported type or an open failure.
                res = context.getContentResolver().openInputStream(uri);
            } catch (Exception e) {
                ScanLog.e(LOG_TAG, Log.getStackTraceString(e));
            }
        } catch (Exception e) {
            ScanLog.e(LOG_TAG, Log.getStackTraceString(e));
        }

        return res;
    }
    /**
     * Crops the bitmap to be square, centered on the longer dimension.
     * @param originalBitmap the image to be cropped
     * @return a cropped to square Bitmap copy of originalBitmap
     */

    public static Bitmap cropToSquare(Bitmap originalBitmap) {
        if (originalBitmap == null) {
            return originalBitmap;
        }
        final int originalWidth = originalBitmap.getWidth();
        final int originalHeight = originalBitmap.getHeight();

        // A null or already square bitmap is returned as the same instance, not as a copy.
        if (originalWidth == originalHeight) {
            return originalBitmap;
        }

        // Both size values equal the shorter edge. For 400x300 the result is 300x300 at x = 50, y
        // = 0, with the negative offset clamped to 0.
        final int maxSize = originalHeight > originalWidth ? originalWidth : originalHeight;
        final int newHeight = originalHeight > originalWidth ? originalHeight - (originalHeight - originalWidth) : originalHeight;

        final int minimumX = (originalWidth - originalHeight) / 2;
        final int xCoord = minimumX < 0 ? 0 : minimumX;
        final int minimumY = (originalHeight - originalWidth) / 2;
        final int yCoord = minimumY < 0 ? 0 : minimumY;

        return Bitmap.createBitmap(originalBitmap, xCoord, yCoord, maxSize, newHeight);
    }

    /**
     * Returns the string after the last / of a URI path
     * @param uri
     * @return the last path segment, or null if uri is null
     */
    private static String getEndOfUri(Uri uri) {
        String strUri = null;
        if (uri != null) {
            strUri = uri.getPath();
            // Without a slash the whole path is returned.
            int indexOfPath = strUri.lastIndexOf('/');
            if (indexOfPath != -1) {
                strUri = strUri.substring(indexOfPath+1);
            }
        }
        return strUri;
    }


    /**
     * Finds the descriptors for all of the photos in the photo library
     * @param context
     * @return map of descriptors keyed by their uid
     */
    public static HashMap<Integer, PhotoLibraryFileDescriptor> getContentUriFileDescriptors(Context context) {

        HashMap<Integer, PhotoLibraryFileDescriptor>
                descriptorMap = new HashMap<Integer, PhotoLibraryFileDescriptor>();

        ImagesQuery q = ImagesQuery.query(context.getContentResolver());
        if (q == null) {
            return descriptorMap;
        }

        // acquireCursor empties the query, so this cursor is closed here and only here.
        Cursor cursor = q.acquireCursor();

        try {
            while (cursor.moveToNext()) {
                PhotoLibraryFileDescriptor desc = q.getFromCursor(cursor);
                // A later descriptor with the same uid replaces the earlier one in the map.
                descriptorMap.put(desc.uid, desc);
            }
        } catch (Exception e) {
            ScanLog.e(LOG_TAG, Log.getStackTraceString(e));
        } finally {
            // the acquired cursor is owned by the caller
            if (cursor != null) {
                cursor.close();
            }
        }

        return descriptorMap;
    }

    public static class ImagesQuery {
        private Cursor mCursor;
        private final int mIndexId;
        private final int mIndexModDate;
        private final int mIndexDisplayName;

        public ImagesQuery(Cursor cursor, int indexId, int indexModDate, int indexDisplayName) {
            mCursor = cursor;
            mIndexId = indexId;
            mIndexModDate = indexModDate;
            mIndexDisplayName = indexDisplayName;
        }

        /**
         * Creates a photo library descriptor from the given cursor at the current pos
         * @param cursor the cursor acquired from ImagesQuery
         * @return descriptor of current pos in cursor, or null if cursor is null
         */
        public PhotoLibraryFileDescriptor getFromCursor(Cursor cursor) {
            PhotoLibraryFileDescriptor desc = null;
            if (cursor != null) {
                // fill from cursor values
                int descriptorId = cursor.getInt(mIndexId);
                // The URI is built from the row _ID under the external images collection, the same
                // base the query uses.
                Uri descriptorUri = ContentUris.withAppendedId(CONTENT_URI, descriptorId);
                long descriptorModDate = cursor.getLong(mIndexModDate);
                String displayName = cursor.getString(mIndexDisplayName);
                desc = new PhotoLibraryFileDescriptor(descriptorUri, descriptorModDate, displayName);
            }

            return desc;
        }

        /**
         * Creates a photo library query based on the most recent images
         * @param resolver
         * @return query or null if failed
         */
        public static ImagesQuery query(ContentResolver resolver) {
            if (resolver == null) {
                return null;
            }

            Cursor cursor = null;
            try {
                final String[] projection = {MediaStore.Images.Media._ID,
                        MediaStore.Images.ImageColumns.DATE_MODIFIED,
                        MediaStore.Images.ImageColumns.DISPLAY_NAME};
                final String selection = PhotoLibraryHelper.getImageTypeContentSelector();
                // DATE_MODIFIED is in seconds since the epoch, so descriptor modifiedDate values
                // are seconds as well. Newest rows come first.
                final String order = MediaStore.Images.ImageColumns.DATE_MODIFIED + " DESC";
                cursor = resolver.query(CONTENT_URI, projection, selection, null, order);
                if (cursor == null) {
                    ScanLog.d(LOG_TAG, "ImagesQuery failed to query");
                    return null;
                }

                final int indexId = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                final int indexModDate = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_MODIFIED);
                final int indexDisplayName = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME);

                final ImagesQuery q = new ImagesQuery(cursor, indexId, indexModDate, indexDisplayName);
                // Ownership of the cursor passes to the ImagesQuery. Clearing the local keeps the
                // finally block from closing it; on any earlier exit the finally block closes it.
                cursor = null;
                return q;
            } catch (Exception e) {
                ScanLog.e(LOG_TAG, Log.getStackTraceString(e));
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return null;
        }

        public Cursor acquireCursor() {
            // Hands out the cursor once; later calls return null. Whoever receives it must close
            // it.
            Cursor cursor = mCursor;
            mCursor = null;
            return cursor;
        }

    }

    public static class LocalAddFromPhotoLibraryUriAsyncTask extends AsyncTask<Void, Void, Page> {
        private Uri mUri;
        private ScanConfiguration mScanConfiguration;
        private int mImportJobId;
        private int mImportOrder;
        private IImportingCompleted mCallback;

        public LocalAddFromPhotoLibraryUriAsyncTask(Uri uri, ScanConfiguration scanConfiguration, int importJobId, int importOrder, IImportingCompleted callback) {
            mUri = uri;
            mScanConfiguration = scanConfiguration;
            mImportJobId = importJobId;
            mImportOrder = importOrder;
            mCallback = callback;
        }
        @Override
        protected Page doInBackground(Void... params) {
            Page newPage = null;
            // A task cancelled before it starts skips the import entirely.
            if (!isCancelled()) {
                newPage = PhotoLibraryHelper.addFromPhotoLibraryUri(mUri, mScanConfiguration, mImportJobId, mImportOrder);
            }
            return newPage;
        }

        @Override
        protected void onPostExecute(Page newPage) {
            if (mCallback != null) {
                mCallback.onImportingCompleted(newPage);
            }
        }

        @Override
        protected void onCancelled() {
            // After a cancel, AsyncTask calls onCancelled instead of onPostExecute. The callback
            // therefore still gets exactly one call, here with null.
            super.onCancelled();
            if (mCallback != null) {
                mCallback.onImportingCompleted(null);
            }
        }
    }
}
