/*
 * Collects photos from the camera, the gallery or a passed-in file into one document, cleans each
 * photo with a native image processor, lets the user review, reorder, rotate, crop, enhance or
 * delete pages, and writes the pages into a PDF that is returned to the caller. Each document's
 * images live in an ASImageHandler kept in the static mImageHandlerList and reached through the
 * 1-based mImageListPosition. Capture results arrive in onActivityResult and start retrieval
 * tasks; addImageToQueue then rebuilds the screen and queues the new images. ProcessImageAsyncTask
 * handles the head of mQueueImagesToProcess and starts the next image when it finishes. The
 * image-added callback ends in notifyChanges, which refreshes the grid and pager adapters, and the
 * save button runs createPDFAsyncTask once the queue is empty.
 */
package com.adobe.libs.scan;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.core.view.MotionEventCompat;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adobe.analytics.Analytics.AnalyticsWrapper;
import com.adobe.libs.buildingblocks.dialogs.BBProgressView;
import com.adobe.libs.buildingblocks.utils.BBAsyncTask;
import com.adobe.libs.buildingblocks.utils.BBLogUtils;
import com.adobe.libs.scan.config.ASTypes;
import com.adobe.libs.scan.context.ASContext;
import com.adobe.libs.scan.utils.ASCamToPDFUtils;
import com.adobe.libs.scan.utils.PermissionsHandler;
import com.pdfjet.Image;
import com.pdfjet.PDF;
import com.pdfjet.Page;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.askerov.dynamicgrid.BaseDynamicGridAdapter;
import org.askerov.dynamicgrid.DynamicGridView;

/**
 * Besides its own lifecycle, the activity acts as the handler's INotifyListChanged listener;
 * onListChanged refreshes both the pager and grid adapters.
 */
public class ASMultipleImagePreviewActivity extends Activity implements ASImageHandler.INotifyListChanged
{
    // Activity Result constants
    public final static int CAMERA_PERMITTED = 111;
    public final static int STORAGE_PERMITTED = 112;
    /**
     * Request codes for the gallery picker and camera capture intents; onActivityResult matches on
     * them, and they differ from the two private codes below and from the permission codes above.
     */
    public final static int CHOOSE_PICTURE_RESULT = 50;
    public final static int CHOOSE_CAMERA_RESULT = 51;
    
    /**
     * Requested on API 23 and later before a capture; storage is included because the photo is
     * written to the public Pictures folder before it is read back.
     */
    private final String[] cameraPermissions = new String[]
            {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
            };
    
    /**
     * Gallery picks only ask for storage access, under the STORAGE_PERMITTED request code.
     */
    private final String[] galleryPermissions = new String[]
            {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
    
    private static final String STR_PDF_STORAGE_PATH = "/Download/Adobe Reader";
    
    /**
     * At most one progress view exists: showProgress() creates it only when this is null, and
     * dismissProgress() sets it back to null after dismissing.
     */
    private BBProgressView mProgressDialog;
    /**
     * Gate for dismissProgress(): it is set false while a camera or gallery activity is open so
     * stray dismiss calls leave the spinner up, and set true again when the result comes back or
     * the activity is torn down.
     */
    private boolean mDismissProgressBarBeingShown = true;

    // Caller fields
    public static final String TYPE_CAMERA = "Camera";
    public static final String TYPE_GALLERY = "Gallery";
    /**
     * Values read from the CALLER_NAME_KEY extra to decide whether to open the gallery, the
     * camera, or a file passed in the CALLER_FILE extra.
     */
    public static final String TYPE_OPENN = "OpenN";
    public static final String CAMERA_TO_PDF_TEMP_SOURCE_DIR = "cameraToPDFTempFiles";
    public static final String CALLER_NAME_KEY = "Type";
    /**
     * Bundle key under which onSaveInstanceState stores mImageListPosition; the images themselves
     * stay in the static handler list.
     */
    public static final String INDEX = "Index";
    /**
     * Folder under the handler cache directory where the finished PDF is written and later read
     * back for the result URI.
     */
    public static final String FAS_PDF_DIR = "Adobe";

    /**
     * Extras sent to ASSingleImageEnhanceActivity: the page index, the 1-based handler index and
     * the cache folder name.
     */
    public static final String IMAGE_INDEX_KEY = "Image Index";
    public static final String IMAGE_LIST_INDEX_KEY = "Image List Index";
    public final static String IMAGE_LIST_FILE = "file";
    public final static int SINGLE_IMAGE_INDEX_VALUE = 0;

    public final static String CALLER_ACTIVITY_VALUE = "MultipleImagePreviewCamera";
    public final static String CALLER_ACTIVITY_VALUE_GALLERY = "MultipleImagePreviewGallery";
    public final static String CALLER_FILE = "File";
    public static final String BROADCAST_CAMERA_TO_PDF_CONVERSION_STARTED = "com.adobe.reader.services.camtopdf.ARMultipleImagePreviewActivity.camToPDFStarted";

    /**
     * Result extra that carries the absolute path of the written PDF next to its content URI.
     */
    public static final String PDF_FILE_PATH = "PDF_FILE_PATH";
    
    // Activity constants
    private final static int IMAGE_EDIT_ACTIVITY = 1; // Used to call SingleImageEdit activity
    /**
     * Request code for the edit screen; CAMERA_VIEW_ACTIVITY is matched in onActivityResult but
     * its case does nothing.
     */
    private final static int CAMERA_VIEW_ACTIVITY = 2;
    /**
     * Pixel buffers are sized as width * height * 4, so a 2000 x 1500 bitmap needs 12,000,000
     * bytes.
     */
    private static final int ARGB_NUM_BYTES_PER_PIXEL = 4;
    private static final int IMAGE_QUALITY = 80;
    /**
     * Converted to pixels in showToolTip; at a density of 2.0 this gives 96 pixels.
     */
    private static final int ESTIMATED_TOAST_HEIGHT_DIPS = 48;

    private static Context mContext = null;

    private static String mPackageName = null;

    // Image Queue (ArrayList of image handlers)
    public static ArrayList<ASImageHandler> mImageHandlerList = new ArrayList<>();
    
    // Variables to process multiple images
    private Queue<ASImage> mQueueImagesToProcess;
    /**
     * Shared pixel buffer: filled from the bitmap, handed to processImage, replaced by its result
     * and read back in onPostExecute. addImageToProcessingQueue starts a task only when the queue
     * is empty and each finishing task starts the next, so in that flow one task uses it at a
     * time.
     */
    private static ByteBuffer mBuffer;
    /**
     * Handle to the native processor; 0 after destroy. It is recreated before each image is
     * processed and freed in onDestroy or by the last task to finish.
     */
    private long mMagicCleanManager;

    // Boolean variable to notify the grid view for changes
    private static boolean mNotifyTobeCalled = false;
    
    private ImageButton mButtonRotate;
    private ImageButton mButtonSave;
    private ImageButton mButtonAddImage;
    private ImageButton mButtonDelete;
    private ImageButton mButtonEnhanceOn;
    private ImageButton mButtonEnhanceOff;
    private ImageButton mButtonCrop;
    private ImageButton mButtonCamera;
    private ImageButton mGalleryButton;
    private View mEnhanceButtonView;

    private boolean mConversionInitiated;

    // Position of the image opened in the single image edit activity
    private int mEditedImagePosition;

    // 1-based index of this document's image handler in mImageHandlerList
    private int mImageListPosition = 0;

//  Image Added interface
    private ASImageAddedInterface mImageAddedInteface = null;

    private boolean areAllImagesProcessed = false;
    /**
     * Resource string used both as the PDF file name on disk and as the document_title extra in
     * the result.
     */
    private static String sPdfName = "";

    /**
     * Cleared in onDestroy; a task finishing after that frees the native handle instead of
     * recreating it and does not start the next queued image.
     */
    private boolean mIsActivityAlive = true;
    private boolean mIsAutoEnhanced = true; // Keep auto enhance on by default.
    private boolean mImageEdited = false;

    private DynamicGridView mGridView = null; // Show images in a Grid View

   
    /**
     * Target file of the latest camera intent; the camera result is accepted only if this file
     * exists.
     */
    private File mImageFile; // temporary image used for getting image from Camera
    public static final String CAMERA_IMAGE_DIR = "Adobe";

    private static Context mApplicationContext = null;
    
    private ViewPager mSinglePageImageView = null;
    private View mBottomBar;
    /**
     * Passed to getProcessedBitmap by both the rotate and the PDF export paths.
     */
    private final int PDF_SAMPLE_SIZE = 1;
    private ImageViewAdapter mImageViewAdapter = null;
    private ASMultipleImagePreviewSinglePageAdapter mImageViewSinglePageAdapter = null;

    private int mNumberOfSelectedItems = 0;

    private boolean mAreImagesEnhanced = false;
    /**
     * Counts images flagged as waiting; it moves only when the flag actually changes, so repeated
     * show or dismiss calls for one image do not skew it.
     */
    private int mNumberOfImagesInProcess = 0;
    /**
     * Set when the camera cannot be opened. Delete and cancel paths then skip their own finish,
     * because the error dialog's OK button clears the document and finishes.
     */
    private boolean mCameraError = false;
    /**
     * Longest page side in the PDF. Example: a 3000 x 4000 portrait bitmap becomes a 1650 x 2200
     * page; a 4000 x 3000 landscape one becomes 2200 x 1650.
     */
    private float CAP_SIZE = 2200;

    private String FILL_AND_SIGN_FIRST_LAUNCH = "FILL_AND_SIGN_FIRST_LAUNCH";
    private String CAMERA_PERMISSIONS_FIRST_LAUNCH = "CAMERA_PERMISSIONS_FIRST_LAUNCH";

    private final List<String> CAMERA_PERMISSIONS_LIST = Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    
    /**
     * Blocks a second rotation until the rotated original has been written to the cache.
     */
    private boolean mRotationBeingDone = false;
    private boolean mDoScroll = false;
    
    /**
     * True while the single-page pager is shown; onCreateOptionsMenu flips it each time the menu
     * is rebuilt, and onBackPressed and the home button read it.
     */
    private boolean mSinglePageVisibility = false;
    /**
     * Index of the first image of the batch being added, taken as the image count before capture.
     * With 3 images already present it is 3, so addImageToQueue processes indices 3 onward and
     * opens the pager there.
     */
    private int mSinglePageImageViewCurrentItem = 0;
    private boolean mFirstTimeGridViewShown = true;

    private Window mWindow = null;
    private View.OnTouchListener mOnTouchListener = null;
    /**
     * Enhance state shown on the button; enhanceSelectedImage applies the opposite value to the
     * current image and then flips this.
     */
    private boolean mEnhanceOn = true;
    /**
     * mNumberOfImagesAdded and mImagesAddedCounter track the current batch so notifyChanges can
     * drop the spinner after the last image; mTotalImagesAdded enforces MAX_IMAGES_ALLOWED and
     * drops on delete.
     */
    private int mNumberOfImagesAdded = 0;
    private int mImagesAddedCounter = 0;
    private int mTotalImagesAdded = 0;

    // Max limit on the number of images
    private final int MAX_IMAGES_ALLOWED = 15;
    
    /**
     * Set by tool buttons so the next notifyChanges dismisses the progress view and clears this
     * flag.
     */
    private boolean mToolButtonPressed = false;

    // Grid View Items colors
    private int mBgColor = 0;
    /**
     * Background of the cell long-pressed for dragging, reset to transparent when it is dropped.
     */
    private View mImageBackGroundView = null;

    /**
     * FileProvider.getUriForFile resolves files only for a provider registered under this
     * authority; the camera output and the PDF result both use it.
     */
    final String FILEPROVIDER_AUTHORITY = "com.adobe.libs.scan.fileprovider";

    private Dialog mImageSelectionDialog = null;

    // constants for Broadcast Receiver.
    private final String FINISH_ACTIVITY_ACTION = "ACTIVITY_FINISHED";
    /**
     * Registered in onCreate and unregistered in onDestroy; it receives the FINISH_ACTIVITY_ACTION
     * local broadcast.
     */
    private ActivityFinishReceiver mSingleEnhanceActivityFinishedReceiver;

    /**
     * The native methods come from the camtopdf library loaded in onCreate, and all but the
     * factory take the handle it returns. getUpdatedCropPoints and getUpdatedImageSize are read
     * after processImage in ProcessImageAsyncTask.onPostExecute.
     */
    private native long createMagicCleanManager();

    private native ByteBuffer processImage(long obj, Point[] cropPoints,
                                          ByteBuffer inputByteArray, int inputWidth, int inputHeight, boolean isEnhanced);

    private native ByteBuffer cropImage(long obj, Point[] cropPoints, boolean workWithScaledImage);

    private native ByteBuffer toggleEnhance(long obj, boolean toggleEnhance);

    private native Point[] getUpdatedCropPoints(long obj);

    private native ASTypes.ARSize getUpdatedImageSize(long obj);

    private native void destroy(long obj);

    /**
     * Used when the edit screen returns a non-OK result or the finish broadcast arrives. The gate
     * is set first so dismissProgress really closes the view, then every image of the document is
     * cleared and the activity ends with RESULT_CANCELED.
     */
    protected void handleSingleImageActivityFailure()
    {
        mDismissProgressBarBeingShown = true;
        dismissProgress();
        getImageHandler(mImageListPosition).clearAll();
        setResult(Activity.RESULT_CANCELED, getIntent());
        finish();
    }


    /**
     * Grid adapter for the thumbnails. Cells are drawn from the handler's live image list fetched
     * in the constructor, and the item list given to the base class drives drag reordering.
     */
    private class ImageViewAdapter extends BaseDynamicGridAdapter
    {
        private ArrayList<ASImage> mImageList = null;
        private int mSize = 0;

        public ImageViewAdapter(Context context, List<?> items, int columnCount)
        {
            super(context, items, columnCount);

            mImageList = getImageHandler(mImageListPosition).getImageList();
            mSize = items.size();

            mDoScroll = false;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            if (convertView == null)
            {
                // inflate the layout
                LayoutInflater inflater = getLayoutInflater();
                convertView = inflater.inflate(R.layout.image_thumbnail_cell_view, null);
            }

            final View imageBackgroundView;
            // getDimension returns pixels and is divided by the density, so a 120dp cell at
            // density 2.0 gives 240 px / 2 = 120 px for the layout size.
            convertView.setLayoutParams(new LinearLayout.LayoutParams((int) (getResources().getDimension(R.dimen.grid_view_element_width) / getResources().getDisplayMetrics().density),
                    (int) (getResources().getDimension(R.dimen.grid_view_element_height) / getResources().getDisplayMetrics().density)));


            // Fall back to the unprocessed thumbnail until processing is done
            Bitmap thumbnailImage = mImageList.get(position).getProcessedThumbnailBitmap();
            if (null == thumbnailImage)
            {
                thumbnailImage = mImageList.get(position).getThumbnailBitmap();
            }
            ImageView imageView = (ImageView) convertView.findViewById(R.id.thumbnailPicture2);

            imageView.setImageBitmap(thumbnailImage);
            imageBackgroundView = convertView.findViewById(R.id.gridViewImageLayout);
            imageBackgroundView.setBackgroundColor(Color.TRANSPARENT);

            // A touch paints the cell with mBgColor; returning false lets the grid still see
            // clicks and long presses.
            convertView.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    final int action = MotionEventCompat.getActionMasked(event);

                    switch (action)
                    {
                        case (MotionEvent.ACTION_DOWN):
                        {
                            imageBackgroundView.setBackgroundColor(mBgColor);
                        }

                        case (MotionEvent.ACTION_UP):
                        {
                        }
                        case (MotionEvent.ACTION_CANCEL):
                        {
                        }
                    }
                    return false;
                }
            });


            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            return (convertView);
        }
    }

    /**
     * Starts native processing for one image on a fresh native handle. Grabber edge points go in
     * when grabbers exist; otherwise null is passed and the native side detects edges, which
     * onPostExecute then checks. doOnlyCrop is passed through unchanged.
     */
    private void startProcessing(ASImage imageToBeProcessed, boolean... doOnlyCrop)
    {
        reCreateMagicCleanObject();
        if (imageToBeProcessed.getImageGrabberHandler().grabbersExist() == false)
        {
            new ProcessImageAsyncTask(null, imageToBeProcessed.isAutoEnhanced(), imageToBeProcessed, doOnlyCrop).taskExecute();
        }
        else
        {
            new ProcessImageAsyncTask(imageToBeProcessed.getImageGrabberHandler().getImageEdgePoints(imageToBeProcessed.getImageBitmap()), imageToBeProcessed.isAutoEnhanced(), imageToBeProcessed, doOnlyCrop).taskExecute();
        }
    }
    /**
     * Must run after setContentView because it looks up the views. Each call replaces the
     * processing queue and the native handle and builds new pager and grid adapters over the same
     * handler list.
     */
    private void initComponents()
    {
        AnalyticsWrapper.logView("AddFromCamera",
                "AddFromCamera:Cleanup",
                "AddFromCamera:Cleanup:Tools", null);
        mNotifyTobeCalled = false;
        // A LinkedList lets a finished image be removed by identity while the next one is read
        // with peek.
        mQueueImagesToProcess = new LinkedList<>();
        mMagicCleanManager = createMagicCleanManager();

        mGridView = (DynamicGridView) findViewById(R.id.gridViewImages);
        mGridView.setVisibility(View.INVISIBLE);
        mSinglePageImageView = (ViewPager) findViewById(R.id.singleImagePreview);

        mGridView.setWobbleInEditMode(false);
        mGridView.setMoveDuration(100);

        mButtonAddImage = (ImageButton) findViewById(R.id.buttonAdd);
        mButtonDelete = (ImageButton) findViewById(R.id.buttonDeleteThumbnail);
        mButtonEnhanceOn = (ImageButton) findViewById(R.id.buttonEnhanceOnThumbnail);
        mButtonEnhanceOff = (ImageButton) findViewById(R.id.buttonEnhanceOffThumbnail);
        mButtonEnhanceOn.setVisibility(View.VISIBLE);
        mButtonEnhanceOff.setVisibility(View.INVISIBLE);
        mEnhanceButtonView = findViewById(R.id.enhanceButton);
        mButtonCrop = (ImageButton) findViewById(R.id.buttonCropThumbnail);
        mButtonSave = (ImageButton) findViewById(R.id.buttonSave);

        mBottomBar = findViewById(R.id.bottomBar);
        
        // Set the single image page

        mImageViewSinglePageAdapter = new ASMultipleImagePreviewSinglePageAdapter(this, mImageListPosition, mSinglePageImageViewCurrentItem);
        mSinglePageImageView.setAdapter(mImageViewSinglePageAdapter);

        mSinglePageVisibility = true;
        mImageViewSinglePageAdapter.notifyDataSetChanged();

        // Set the grid view
        mImageViewAdapter = new ImageViewAdapter(this, getImageHandler(mImageListPosition).getImageList(), 2);
        mImageViewAdapter.notifyDataSetChanged();
        mGridView.setAdapter(mImageViewAdapter);
 
        // Set the Touch and Click listeners for menu buttons
        mOnTouchListener = new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        v.setAlpha(0.80f);
                        break;
                    case MotionEvent.ACTION_UP:
                        v.setAlpha(1.0f);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        v.setAlpha(1.0f);
                        break;
                }
                return false;
            }
        };

        // Title shows page 1 against the handler's image count, formatted by the NUMBER_OF_PAGES
        // resource.
        String numPages = String.format(getString(R.string.NUMBER_OF_PAGES), 1, getImageHandler(mImageListPosition).getimageCount());
        initializeActionBar(numPages);
    }

    /**
     * The leading space pads the title; the home button stays off here and is turned on only in
     * grid mode by toggleImagesShowView.
     */
    private void initializeActionBar(String title)
    {
        ActionBar actionBar = getActionBar();
        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setTitle(" " + title);
    }
    
    public static Context getContext()
    {
        return mContext;
    }

    /**
     * index is 1-based: handler number 1 is stored in slot 0. Index 0, or one past the size,
     * throws IndexOutOfBoundsException from ArrayList.get.
     */
    public static ASImageHandler getImageHandler(int index)
    {
        return mImageHandlerList.get(index - 1);
    }

    /**
     * Builds a File from the handler's cache folder path; the path is whatever was set through
     * setImagesCacheFolder.
     */
    public static File getImagesFolder(int listIndex)
    {
        return new File(getImageHandler(listIndex).getImagesCacheFolder());
    }

    private File getImagesFolder()
    {
        return getImagesFolder(mImageListPosition);
    }

    private String getImagesFolderName()
    {
        return getImageHandler(mImageListPosition).getImagesCacheFolderName();
    }


    /**
     * There are three start paths. A fresh launch creates a new handler and starts the capture. A
     * restore with an empty static list does the same, because the handlers are gone. A restore
     * with handlers reuses the saved one and rebuilds the screen right away.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        ASContext.register(getApplicationContext());
        // The native library must be loaded before initComponents calls createMagicCleanManager.
        System.loadLibrary("camtopdf");

//      Register the broadcast receiver that finishes this activity when the single image activity fails.
        IntentFilter mFilter = new IntentFilter(FINISH_ACTIVITY_ACTION);
        mSingleEnhanceActivityFinishedReceiver = new ActivityFinishReceiver();
        // A local broadcast from the edit screen reaches ActivityFinishReceiver and discards the
        // document.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mSingleEnhanceActivityFinishedReceiver, mFilter);

        mTotalImagesAdded = 0;

        sPdfName = getResources().getString(R.string.New_Form);

        mBgColor = Color.parseColor("#2175C8");
        
        String timeStamp;
        File cacheDir;
        if (savedInstanceState == null)
        {
            // The folder is named by date and time to the second, with hyphens in the time part.
            timeStamp = new SimpleDateFormat("yyyyMMdd_HH-mm-ss").format(new Date());
            cacheDir = new File(ASImageHandler.getCacheDir(), timeStamp);

//          Create a new ASImageHandler for storing the images added to the new PDF
            ASImageHandler ImageHandler = new ASImageHandler(mImageHandlerList.size() + 1, this);
            mImageHandlerList.add(ImageHandler);
            mImageListPosition = mImageHandlerList.size();

//      Set the image added interface
            mImageAddedInteface = new ASImageAddedInterface()
            {
                @Override
                public void imageAdded()
                {

                    notifyChanges();
                }
            };
            getImageHandler(mImageListPosition).setImageAddedInterface(mImageAddedInteface);
            initializeActionBar("");
            checkGalleryOrCameraActivityToBeInvoked();
            // The capture is launched before this folder is created; the folder becomes the
            // handler's cache folder only if it did not already exist and creation succeeded,
            // otherwise just an error is logged.
            if (!cacheDir.exists())
            {
                try
                {
                    ASCamToPDFUtils.createDirectory(cacheDir.getCanonicalPath());
                    getImageHandler(mImageListPosition).setImagesCacheFolder(timeStamp);
                }
                catch (IOException e)
                {
                    BBLogUtils.logError("Could not create temporary cache directory for camera to PDF at path: " + cacheDir.getAbsolutePath());
                }
            }
        }
        else
        {
            // The saved index is used only when handlers survived; in the empty-list branch it is
            // overwritten by the new handler's position.
            mImageListPosition = savedInstanceState.getInt(INDEX);
            if(mImageHandlerList.size() == 0)
            {
                timeStamp = new SimpleDateFormat("yyyyMMdd_HH-mm-ss").format(new Date());
                cacheDir = new File(ASImageHandler.getCacheDir(), timeStamp);

//          Create a new ASImageHandler for storing the images added to the new PDF
                ASImageHandler ImageHandler = new ASImageHandler(mImageHandlerList.size() + 1, this);
                mImageHandlerList.add(ImageHandler);
                mImageListPosition = mImageHandlerList.size();

//      Set the image added interface
                mImageAddedInteface = new ASImageAddedInterface()
                {
                    @Override
                    public void imageAdded()
                    {

                        notifyChanges();
                    }
                };
                getImageHandler(mImageListPosition).setImageAddedInterface(mImageAddedInteface);
                initializeActionBar("");
                checkGalleryOrCameraActivityToBeInvoked();
                if (!cacheDir.exists())
                {
                    try
                    {
                        ASCamToPDFUtils.createDirectory(cacheDir.getCanonicalPath());
                        getImageHandler(mImageListPosition).setImagesCacheFolder(timeStamp);
                    }
                    catch (IOException e)
                    {
                        BBLogUtils.logError("Could not create temporary cache directory for camera to PDF at path: " + cacheDir.getAbsolutePath());
                    }
                }
                return;

            }
            else
            {
                // Reuses the listener stored on the handler, so image-added callbacks still reach
                // notifyChanges after the screen is rebuilt.
                mImageAddedInteface = getImageHandler(mImageListPosition).getImageAddedInterface();
                setContentView(R.layout.image_preview_multiple);
                initComponents();
                setListeners();

                mSinglePageImageView.setCurrentItem(mSinglePageImageViewCurrentItem);

                // finish() only schedules the close, so the loop below still runs on an empty list
                // and does nothing.
                if(getImageHandler(mImageListPosition).getimageCount() == 0)
                {
                    setResult(Activity.RESULT_CANCELED, getIntent());
                    getImageHandler(mImageListPosition).clearAll();
                    finish();
                }

                // Images with no processed thumbnail that are not queued get their enhance flag
                // set; they are not put back into the processing queue here.
                for(ASImage image : getImageHandler(mImageListPosition).getImageList())
                {
                    if(image.getProcessedThumbnailBitmap() == null && !image.IsWaitingProcessing())
                    {
                        image.setAutoEnhanced(true);
                    }
                }

                return;
            }
        }
    }


//  This function is used for invoking the Activity to show all the images from gallery and also get the image from Camera.
    void checkGalleryOrCameraActivityToBeInvoked()
    {
        // Get the caller name.

        Intent intent = getIntent();
        if (intent != null)
        {
            // The Type extra picks the source; for TYPE_OPENN the handler is emptied, so the batch
            // starts at index 0.
            String type = intent.getStringExtra(CALLER_NAME_KEY);

//      Code to show the images from the gallery
            if (type.equals(TYPE_GALLERY))
            {
                AnalyticsWrapper.logEvent("Open:New",
                        "Open:New:FromCameraRoll",
                        "Open:New:FromCameraRoll", null);
                startGalleryActivityForResult();
            }
//      Code to get the image from Camera
            else if (type.equals(TYPE_CAMERA))
            {
                AnalyticsWrapper.logEvent("Open:New",
                        "Open:New:TakePicture",
                        "Open:New:TakePicture", null);
                startCameraActivityForResult();
            }
            else if(type.equals(TYPE_OPENN))
            {
                // Clear the ImageHandler

                getImageHandler(mImageListPosition).clearAll();

                // The count is 0 after clearAll, so the image read from the file becomes page 0
                // and is processed by addImageToQueue.
                mSinglePageImageViewCurrentItem = getImageHandler(mImageListPosition).getimageCount();
                showProgress();

                // The File comes in as a serializable extra; its MIME type is looked up through
                // the content resolver on a file URI.
                File imageFile = (File) intent.getExtras().get(CALLER_FILE);
                new ASRetrieveImageFromFileBrowser(Uri.fromFile(imageFile), getContentResolver().getType(Uri.fromFile(imageFile)), imageFile.getName(), getApplicationContext(), this, mImageListPosition, mImageAddedInteface).taskExecute();
            }
        }
    }

    /**
     * Marks one image as waiting for processing; the pager and crop button check this flag.
     */
    private void showProgress(ASImage image)
    {
        if(!image.IsWaitingProcessing())
        {
            image.setIsWaitingProcessing(true);
            mNumberOfImagesInProcess++;
        }
    }

    /**
     * The progress view is created and shown only if none exists, so nested calls share a single
     * spinner.
     */
    private void showProgress()
    {
        if (mProgressDialog == null)
        {
            mProgressDialog = new BBProgressView(this, null);
            mProgressDialog.show();
        }
    }

    /**
     * Does nothing unless a view is showing and the gate is open. Passing any argument keeps the
     * pager's current shown index; otherwise it is reset to -1 and the pager refreshes. A non-null
     * grid adapter means initComponents has run and also built the pager adapter.
     */
    private void dismissProgress(boolean... dontChangeCurrentShownValue)
    {
        if (mProgressDialog != null && mProgressDialog.isShowing() && mDismissProgressBarBeingShown)
        {
            mProgressDialog.dismiss();
            if(mImageViewAdapter != null && dontChangeCurrentShownValue.length == 0)
            {
                mImageViewSinglePageAdapter.setCurrentShownIndex(-1);
                mImageViewSinglePageAdapter.notifyDataSetChanged();
            }

            mProgressDialog = null;
        }
    }

    /**
     * Clears an image's waiting flag and the count, only if the flag was set.
     */
    private void dismissProgress(ASImage image)
    {
        if(image.IsWaitingProcessing())
        {
            image.setIsWaitingProcessing(false);
            mNumberOfImagesInProcess--;
        }
    }


    private void trackEnhancement()
    {
    }

    /**
     * Takes the number of images just stored in the handler, adds it to the running total and
     * rebuilds the whole screen. With none present the activity cancels and finishes; otherwise
     * each new image from mSinglePageImageViewCurrentItem to the end is marked auto-enhanced and
     * queued.
     */
    public void addImageToQueue(int numberOfImagesToBeAdded)
    {
        mImagesAddedCounter = 0;
        mNumberOfImagesAdded = numberOfImagesToBeAdded;

        // Add the number of images selected to the total number of images already present.
        mTotalImagesAdded += mNumberOfImagesAdded;

        // Runs for every batch, so the layout, adapters, queue and listeners are rebuilt each time
        // images are added.
        setContentView(R.layout.image_preview_multiple);
        initComponents();
        setListeners();
        mDismissProgressBarBeingShown = true;
        mSinglePageImageView.setCurrentItem(mSinglePageImageViewCurrentItem);

        // Check if the camera was not successfully launched
        if(getImageHandler(mImageListPosition).getimageCount() == 0)
        {
            setResult(Activity.RESULT_CANCELED, getIntent());
            getImageHandler(mImageListPosition).clearAll();
            finish();
            return;
        }


        // Example: 3 old and 2 new images give indices 3 and 4; mNotifyTobeCalled is set so
        // notifyChanges refreshes the adapters as results arrive.
        for (int i = mSinglePageImageViewCurrentItem; i < getImageHandler(mImageListPosition).getImageList().size(); i++)
        {
            ASImage image = getImageHandler(mImageListPosition).getImageList().get(i);
            image.setAutoEnhanced(true);
            mNotifyTobeCalled = true;
            addImageToProcessingQueue(image);
        }

        // The enhance button follows the flag of the page the pager now shows.
        toggleEnhanceButtonView(getImageHandler(mImageListPosition).getImageAt(mSinglePageImageViewCurrentItem).isAutoEnhanced());
    }
    
    /**
     * Runs native cleanup for one image on the parallel executor and stores the result on the
     * image, then removes it from the queue and starts the next.
     */
    private class ProcessImageAsyncTask extends BBAsyncTask<Void, Void, Void>
    {
        private Point[] mCropPoints;
        private Bitmap mOriginalBitmap;
        private Bitmap mProcessedBitmap;
        private ASTypes.ARSize mSize;
        private boolean mIsEnhanced;
        private boolean mDoOnlyCrop = false;
        private ASImage mImage;

        /**
         * doOnlyCrop is read only for its presence: any argument sets mDoOnlyCrop.
         */
        public ProcessImageAsyncTask(Point[] sourceCropPoints, boolean isAutoEnhanced, ASImage image, boolean... doOnlyCrop)
        {
            super(EXECUTOR_TYPE.PARALLEL);

            mIsEnhanced = isAutoEnhanced;
            mCropPoints = sourceCropPoints;
            mImage = image;
            mOriginalBitmap = image.getImageBitmap();

            // A null or zero-sized bitmap cancels the task before it runs, so doInBackground never
            // sees a missing mSize.
            if (mOriginalBitmap != null)
            {
                if (mOriginalBitmap.getHeight() <= 0 || mOriginalBitmap.getWidth() <= 0)
                {
                    cancel(true);
                }
                else
                {
                    mSize = new ASTypes.ARSize(mOriginalBitmap.getWidth(), mOriginalBitmap.getHeight());
                    if (doOnlyCrop.length <= 0)
                    {
                        mDoOnlyCrop = false;
                    }
                    else
                    {
                        mDoOnlyCrop = true;
                    }
                }
            }
            else
            {
                cancel(true);
            }
        }

        /**
         * Flags the image as waiting before the background work starts, so the crop button ignores
         * it meanwhile.
         */
        @Override
        protected void onPreExecute()
        {
            showProgress(mImage);
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            // A direct buffer is allocated because native code reads its memory address. The size
            // assumes 4 bytes per pixel; a 1000 x 1500 bitmap needs 6,000,000 bytes.
            mBuffer = ByteBuffer.allocateDirect(mSize.width * mSize.height * ARGB_NUM_BYTES_PER_PIXEL);
            mOriginalBitmap.copyPixelsToBuffer(mBuffer);
            long startTime = System.currentTimeMillis();
            // The native call returns a new buffer, or null, which replaces the input; the
            // processed size may differ and is read back from the native side.
            mBuffer = processImage(mMagicCleanManager, mCropPoints, mBuffer, mSize.width,
                    mSize.height, mIsEnhanced);
            long totalTimeForProcessingMillisecs = System.currentTimeMillis() - startTime;
            BBLogUtils.logFlow("camToPDF: Time taken for image processing - " + totalTimeForProcessingMillisecs + " (in millisecs)");
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
            // A null result keeps the original pixels so the image still gets a bitmap and leaves
            // the queue.
            if (mBuffer == null)
            {
                mProcessedBitmap = mOriginalBitmap;
                BBLogUtils.logError("camToPDF: processed buffer is null");
            }
            else
            {
                // The native side reports the output size; a non-positive width or height also
                // falls back to the original.
                final ASTypes.ARSize processedBitmapSize = getUpdatedImageSize(mMagicCleanManager);
                if (processedBitmapSize.width <= 0 || processedBitmapSize.height <= 0)
                {
                    mProcessedBitmap = mOriginalBitmap;
                }
                else
                {
                    // The new bitmap is ARGB_8888 at the reported size, and the buffer must hold
                    // its width * height * 4 bytes.
                    mProcessedBitmap = Bitmap.createBitmap(processedBitmapSize.width, processedBitmapSize.height, Bitmap.Config.ARGB_8888);
                    mProcessedBitmap.copyPixelsFromBuffer(mBuffer);
                    // With no crop points passed, the native side chose edges itself. For a 1000 x
                    // 1000 image the first point must be within x ≤ 200 and y ≤ 200, the second at
                    // x ≥ 800 and y ≤ 200, the third at x ≥ 800 and y ≥ 800, and the fourth
                    // point's x must be ≤ 200. Otherwise the processed result is dropped.
                    if (mCropPoints == null)
                    {
                        Point[] updatedCropPoints = getUpdatedCropPoints(mMagicCleanManager);
                        // A null point array keeps the processed bitmap and leaves the stored edge
                        // points unchanged.
                        if(updatedCropPoints != null)
                        {
                            // Keep the detected edges only when they lie near the image corners
                            if (updatedCropPoints[0].x <= (0.2 * mSize.width) && updatedCropPoints[0].y <= (0.2 * mSize.height) &&
                                    updatedCropPoints[1].x >= (0.8 * mSize.width) && updatedCropPoints[1].y <= (0.2 * mSize.height) &&
                                    updatedCropPoints[2].x >= (0.8 * mSize.width) && updatedCropPoints[2].y >= (0.8 * mSize.height) &&
                                    updatedCropPoints[3].x <= (0.2 * mSize.width) && updatedCropPoints[2].y >= (0.8 * mSize.height))
                            {
                                mImage.getImageGrabberHandler().updateImageEdgePoints(updatedCropPoints);
                            }
                            else
                            {
                                mProcessedBitmap = mOriginalBitmap;
                            }
                        }
                    }
                }
            }

            // The waiting flag is cleared before the bitmap is stored, and the image is removed
            // from the queue only after that, so while it was processing it stayed at the head and
            // blocked new starts.
            dismissProgress(mImage);
            mImage.setProcessedBitmap(mProcessedBitmap, mImageAddedInteface);
            mQueueImagesToProcess.remove(mImage);
            // The handle is recreated after every image while the activity lives; after onDestroy
            // the last finishing task frees it, since onDestroy skips the free while the queue is
            // not empty.
            if (mIsActivityAlive)
            {
                reCreateMagicCleanObject();
            }
            else
            {
                destroy(mMagicCleanManager);
                mMagicCleanManager = 0;
            }
            // peek leaves the next image in the queue; it is removed by its own task when done.
            if (mIsActivityAlive && !mQueueImagesToProcess.isEmpty())
            {
                ASImage nextImage = mQueueImagesToProcess.peek();
                if(nextImage != null)
                {
                    startProcessing(nextImage);
                }
            }
        }
    }

    /**
     * Frees the old native object before creating a new one; destroy is also called when the
     * handle is 0.
     */
    private void reCreateMagicCleanObject()
    {
        destroy(mMagicCleanManager);
        mMagicCleanManager = 0;
        mMagicCleanManager = createMagicCleanManager();
    }

    /**
     * Requires initComponents first: it uses the buttons and views found there and looks up the
     * rotate button itself.
     */
    private void setListeners()
    {
        mButtonRotate = (ImageButton) findViewById(R.id.buttonRotate);
        mButtonRotate.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // These flags make the next notifyChanges refresh the adapters and dismiss the
                // progress view that rotateImage shows.
                mNotifyTobeCalled = true;
                mToolButtonPressed = true;
                AnalyticsWrapper.logEvent("TakePicture:Tools",
                        "TakePicture:Tools",
                        "TakePicture:Tools:Rotate", null);
                rotateImage();
            }
        });

        // Long presses show a tooltip toast; returning false leaves the long press unconsumed.
        mButtonRotate.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                showToolTip(v, getResources().getString(R.string.TOOLTIP_ROTATE_STR));
                return false;
            }
        });
        // Shared listener that dims a button to 80% opacity while pressed and restores it on
        // release or cancel; returning false keeps clicks working.
        mButtonRotate.setOnTouchListener(mOnTouchListener);

        // The click goes to the container view, while the two image buttons inside only switch
        // visibility to show the state.
        mEnhanceButtonView.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                mToolButtonPressed = true;
                mNotifyTobeCalled = true;
                enhanceSelectedImage();
            }
        });

        mEnhanceButtonView.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                // The tooltip text follows mEnhanceOn, not the flag of the current image.
                if (!mEnhanceOn)
                {
                    showToolTip(v, getResources().getString(R.string.TOOLTIP_ENHANCE_OFF_STR));
                }
                else
                {
                    showToolTip(v, getResources().getString(R.string.TOOLTIP_ENHANCE_ON_STR));
                }
                return false;
            }

        });

        // Press dimming is on the inner image buttons, while the click is on the enhance
        // container.
        mButtonEnhanceOn.setOnTouchListener(mOnTouchListener);
        mButtonEnhanceOff.setOnTouchListener(mOnTouchListener);

        mButtonDelete.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                mToolButtonPressed = true;
                AnalyticsWrapper.logEvent("TakePicture:Tools",
                        "TakePicture:Tools",
                        "TakePicture:Tools:Delete", null);
                mNotifyTobeCalled = true;
                deleteSelectedImage();
            }
        });

        mButtonDelete.setOnTouchListener(mOnTouchListener);
        mButtonDelete.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                final CharSequence toolTipText = getResources().getString(R.string.TOOLTIP_DELETE_STR);
                showToolTip(v, toolTipText);
                return false;
            }
        });

        mButtonSave.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                mToolButtonPressed = true;


                // Saving waits until no image is queued or processing, so every page has a
                // processed file on disk before the PDF is built.
                if (mQueueImagesToProcess.isEmpty() == false)
                {
                    Toast.makeText(ASMultipleImagePreviewActivity.this, "Image processing in progress", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    AnalyticsWrapper.logEvent("TakePicture:3-Cleanup:Completed",
                            "TakePicture:3-Cleanup:Done",
                            "TakePicture:3-Cleanup:Done", null);
                    new createPDFAsyncTask().taskExecute();
                }

            }
        });

        mButtonSave.setOnTouchListener(mOnTouchListener);
        mButtonSave.setOnLongClickListener(new View.OnLongClickListener()
        {

            @Override
            public boolean onLongClick(View v)
            {
                final CharSequence toolTipText = getResources().getString(R.string.TOOLTIP_SAVE_AS_PDF_STR);
                showToolTip(v, toolTipText);
                return false;
            }
        });

        // The edit screen opens for the page the pager shows, unless that image is still waiting
        // for processing.
        mButtonCrop.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                mToolButtonPressed = true;
                mNotifyTobeCalled = true;

                int pos = mSinglePageImageView.getCurrentItem();
                ASImage image = getImageHandler(mImageListPosition).getImageAt(pos);

                if(image != null && !image.IsWaitingProcessing())
                {
                    startImageEditActivity(pos);
                }
            }
        });

        mButtonCrop.setOnTouchListener(mOnTouchListener);
        mButtonCrop.setOnLongClickListener(new View.OnLongClickListener()
        {

            @Override
            public boolean onLongClick(View v)
            {
                final CharSequence toolTipText = getResources().getString(R.string.TOOLTIP_CROP_STR);
                showToolTip(v, toolTipText);
                return false;
            }

        });
        
        mButtonAddImage.setOnTouchListener(mOnTouchListener);

        mButtonAddImage.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                final CharSequence toolTipText = getResources().getString(R.string.TOOLTIP_ADD_IMAGE_STR);
                showToolTip(v, toolTipText);
                return false;
            }
        });

        mButtonAddImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Limit the max number of images for a PDF.
                if (mTotalImagesAdded >= MAX_IMAGES_ALLOWED)
                {
                    // With 15 images already counted, an error dialog is shown and nothing is
                    // added; the remaining count is also used to limit gallery picks.
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ASMultipleImagePreviewActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

                    dialogBuilder.setTitle(R.string.IDS_ERROR_TITLE_STR);
                    dialogBuilder.setMessage(R.string.MAX_FIFTEEN_IMAGES_ALLOWED).setCancelable(true).setOnCancelListener(new DialogInterface.OnCancelListener()
                    {
                        public void onCancel(DialogInterface dialog)
                        {
                            // Both buttons and cancel just dismiss this dialog; the document stays
                            // as it is.
                            if (mMaximumImageErrorDialog != null)
                                mMaximumImageErrorDialog.dismiss();
                        }
                    });
                    dialogBuilder.setPositiveButton(getApplicationContext().getString(R.string.IDS_OK_STR), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            if (mMaximumImageErrorDialog != null)
                                mMaximumImageErrorDialog.dismiss();
                        }
                    });
                    mMaximumImageErrorDialog = dialogBuilder.create();
                    mMaximumImageErrorDialog.show();
                    return;
                }

                // Refreshes from image callbacks are held back until addImageToQueue turns them on
                // for the next batch.
                mNotifyTobeCalled = false;


                // Dialog pops up showing the options for adding an image from camera capture or from gallery.
                mImageSelectionDialog = new Dialog(ASMultipleImagePreviewActivity.this);

                mImageSelectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                // A transparent window background lets the layout's own shape show; the layout
                // params get centre gravity.
                mWindow = mImageSelectionDialog.getWindow();
                mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                WindowManager.LayoutParams wlp = mWindow.getAttributes();
                wlp.gravity = Gravity.CENTER;


                mImageSelectionDialog.setCanceledOnTouchOutside(true);
                mImageSelectionDialog.setContentView(R.layout.image_add_layout);

                Button camera = (Button) mImageSelectionDialog.findViewById(R.id.buttonCamera);
                camera.setText(R.string.IDS_SHOW_CAMERA);
                camera.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        AnalyticsWrapper.logEvent("TakePicture:Cleanup:AddPage",
                                "TakePicture:Cleanup:AddPage:TakePick",
                                "TakePicture:Cleanup:AddPage:TakePick:Next", null);
                        // The picker dialog is cancelled before the capture starts, so it is not
                        // left open behind the camera or gallery.
                        mImageSelectionDialog.cancel();
                        startCameraActivityForResult();
                    }
                });

                Button gallery = (Button) mImageSelectionDialog.findViewById(R.id.buttonGallery);
                gallery.setText(R.string.IDS_SHOW_GALLERY);
                gallery.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        AnalyticsWrapper.logEvent("TakePicture:Cleanup:AddPage",
                                "TakePicture:Cleanup:AddPage:CamRoll",
                                "TakePicture:Cleanup:AddPage:CamRoll:Next", null);
                        mImageSelectionDialog.cancel();
                        startGalleryActivityForResult();
                    }
                });
                mImageSelectionDialog.show();
            }
        });


        mSinglePageImageView.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            // The title shows position + 1, so page 0 reads as 1 against the image count, and the
            // enhance button follows that image's flag.
            @Override
            public void onPageSelected(int position)
            {
                String numPages = String.format(getString(R.string.NUMBER_OF_PAGES), position + 1, getImageHandler(mImageListPosition).getimageCount());
                getActionBar().setTitle(numPages);
                toggleEnhanceButtonView(getImageHandler(mImageListPosition).getImageAt(position).isAutoEnhanced());
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });

        setGridListeners();
    }

    /**
     * Wires drag reordering and taps for the grid. Dropping clears the highlight, leaves edit mode
     * and refreshes the pager.
     */
    private void setGridListeners()
    {
        mGridView.setOnDropListener(new DynamicGridView.OnDropListener()
        {
            @Override
            public void onActionDrop()
            {
                if (mImageBackGroundView != null)
                    mImageBackGroundView.setBackgroundColor(Color.TRANSPARENT);

                mGridView.stopEditMode();
                mImageViewSinglePageAdapter.notifyDataSetChanged();
            }
        });
        mGridView.setOnDragListener(new DynamicGridView.OnDragListener()
        {
            @Override
            public void onDragStarted(int position)
            {

            }

            @Override
            public void onDragPositionsChanged(int oldPosition, int newPosition)
            {

            }
        });

        // A long press starts drag mode at that cell and remembers its background so onActionDrop
        // can reset it.
        mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
            {
                mGridView.startEditMode(position);
                mImageBackGroundView = view.findViewById(R.id.gridViewImageLayout);
                return false;

            }
        });

        // Tapping a thumbnail moves the pager to that page and switches back to the single-page
        // view.
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                mSinglePageImageView.setCurrentItem(position);
                toggleImagesShowView();
            }
        });
    }

    /**
     * Marks the image as waiting, starts it at once only when nothing is queued, then appends it.
     * Example: empty queue, add A, A starts, queue [A]; add B, queue [A, B]; A finishes, is
     * removed, and B is started with peek. doOnlyCrop only matters when the image starts right
     * away.
     */
    private void addImageToProcessingQueue(ASImage image, boolean... doOnlyCrop)
    {
        showProgress(image);
        if (mQueueImagesToProcess.isEmpty())
        {
            startProcessing(image, doOnlyCrop);
        }
        mQueueImagesToProcess.add(image);
    }

    /**
     * Reprocesses the current page with the opposite of the shown enhance state, passing a
     * crop-only marker, then flips mEnhanceOn and the buttons. Example: with mEnhanceOn true the
     * image gets enhance off and the button shows off.
     */
    private void enhanceSelectedImage()
    {
        ASImage image = getImageHandler(mImageListPosition).getImageList().get(mSinglePageImageView.getCurrentItem());

        image.setAutoEnhanced(!mEnhanceOn);
        showProgress();

        // The full-screen progress view is also shown; the flag set by the enhance click makes
        // notifyChanges dismiss it when the result is stored.
        addImageToProcessingQueue(image, true);
        trackEnhancement();
        mEnhanceOn = !mEnhanceOn;
        toggleEnhanceButtonView(mEnhanceOn);
        if (!mEnhanceOn)
        {
            AnalyticsWrapper.logEvent("TakePicture:Tools",
                    "TakePicture:Tools",
                    "TakePicture:Tools:MagicWand:Off", null);
        }
        else
        {
            AnalyticsWrapper.logEvent("TakePicture:Tools",
                    "TakePicture:Tools",
                    "TakePicture:Tools:MagicWand:On", null);
        }
    }

    /**
     * Removes the page the pager shows and lowers the total so another image can be added. When
     * the last page goes, the result is RESULT_CANCELED, and the activity finishes unless a camera
     * error dialog is handling that.
     */
    private void deleteSelectedImage()
    {
        int pos = mSinglePageImageView.getCurrentItem();
        ASImage imageToDelete = getImageHandler(mImageListPosition).getImageList().get(pos);
        getImageHandler(mImageListPosition).deleteImage(imageToDelete);
        mTotalImagesAdded --;
        // The title is rebuilt from the pager's current item and the new count.
        if (getImageHandler(mImageListPosition).getimageCount() != 0)
        {
            getActionBar().setTitle(String.format(getString(R.string.NUMBER_OF_PAGES), (mSinglePageImageView.getCurrentItem() + 1), getImageHandler(mImageListPosition).getimageCount()));

        }
        else
        {
            setResult(Activity.RESULT_CANCELED, getIntent());

            if (mCameraError == false)
            {
                getImageHandler(mImageListPosition).clearAll();
                finish();
            }
        }
    }

    /**
     * Rotates both the original and processed bitmaps by 90 degrees. The processed copy is stored
     * right away; the original is saved to the cache in the background, and only then are the
     * spinner and the rotation lock released.
     */
    private void rotateImage()
    {
        if (!mRotationBeingDone)
        {
            mRotationBeingDone = true;
            showProgress();
            ASImage image = getImageHandler(mImageListPosition).getImageAt(mSinglePageImageView.getCurrentItem());
            Bitmap rotatedBitmap = ASCamToPDFUtils.rotateImage(image.getImageBitmap(), 90);
            image.setRotationDegree(90);
            // Rotating the stored processed bitmap avoids a new native pass for a rotation.
            final Bitmap rotatedProcessedBitmap = ASCamToPDFUtils.rotateImage(image.getProcessedBitmap(PDF_SAMPLE_SIZE), 90);
            image.setProcessedBitmap(rotatedProcessedBitmap, mImageAddedInteface);
            new ASSaveImageInCacheAsyncTask(rotatedBitmap, image.getImageName(), mImageAddedInteface, mImageListPosition)
            {
                @Override
                protected void onPostExecute(Void result)
                {
                    super.onPostExecute(result);
                    dismissProgress();
                    mRotationBeingDone = false;
                }
            }.taskExecute();
        }
    }

    /**
     * Reached through the image-added interface each time an image result is stored. Refreshes the
     * adapters when allowed, counts arrivals and dismisses the spinner at the end of a batch or
     * after a tool action.
     */
    public void notifyChanges()
    {
        if (mNotifyTobeCalled)
        {
            if (mImageViewAdapter != null)
            {
                mImageViewAdapter.notifyDataSetChanged();
            }

            if (mImageViewSinglePageAdapter != null)
                mImageViewSinglePageAdapter.notifyDataSetChanged();
        }

        // addImageToQueue resets the counter, so equality is hit once per batch. Example: 2 images
        // added, and the second call makes it 2, which equals 2 and dismisses. The dismiss still
        // needs the gate to be open.
        mImagesAddedCounter ++;

        if(mImagesAddedCounter == mNumberOfImagesAdded)
        {
            dismissProgress();
        }
        if (mToolButtonPressed)
        {
            dismissProgress();
            mToolButtonPressed = false;
        }

    }

    /**
     * Builds one PDF page per image of the document in the cache's PDF folder. A failing page sets
     * mPdfFailed but the loop goes on; on success the image cache is deleted and the PDF is
     * returned through a content URI.
     */
    private class createPDFAsyncTask extends BBAsyncTask<Void, Void, Void>
    {
        private String mFileTitle = null;
        private boolean mPdfFailed = false;

        public createPDFAsyncTask()
        {
            super(EXECUTOR_TYPE.PARALLEL);
        }

        @Override
        protected void onPreExecute()
        {
            showProgress();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            // Proceeds if the folder exists or was just created; otherwise the task reports
            // failure.
            File pdfDir = new File(ASImageHandler.getCacheDir(), FAS_PDF_DIR);
            if (pdfDir.exists() || pdfDir.mkdirs())
            {
                File pdfFile = new File(pdfDir, sPdfName);
                PDF pdf = null;
                float aspectRatio;
                FileOutputStream fos = null;
                // If the stream or PDF cannot be opened, pdf stays null; the page and flush calls
                // below then throw, are caught, and keep mPdfFailed set.
                try
                {
                    fos = new FileOutputStream(pdfFile);
                    pdf = new PDF(fos);
                }
                catch (Exception e)
                {
                    BBLogUtils.logException("Error creating PDF", e);
                    mPdfFailed = true;
                }

                for (ASImage imageToBeAdded : getImageHandler(mImageListPosition).getImageList())
                {
                    try
                    {
                        // Page content comes from the processed file in the handler's cache
                        // folder, while the page size comes from the in-memory processed bitmap.
                        InputStream ins = new FileInputStream(getImagesFolder() + File.separator + imageToBeAdded.getProcessedImageName());
                        Image pdfImage = new Image(pdf, ins, 0);
                        Bitmap exportPdfBitmap = imageToBeAdded.getProcessedBitmap(PDF_SAMPLE_SIZE);
                        float[] pageSize = new float[2];
                        pageSize[0] = exportPdfBitmap.getWidth();
 
                        pageSize[1] = exportPdfBitmap.getHeight();
                        float width = pageSize[0], height = pageSize[1];

                        aspectRatio = width / height;

                        // Capping uses the aspect ratio. Example: 3000 x 4000 gives ratio 0.75,
                        // height 2200, width 1650. 3000 x 3000 falls to the width branch and gives
                        // 2200 x 2200, and 1600 x 2000 is kept as is.
                        if (height > width && height > CAP_SIZE)
                        {
                            height = CAP_SIZE;
                            width = aspectRatio * height;
                        }
                        else if (width > CAP_SIZE)
                        {
                            width = CAP_SIZE;
                            height = width / aspectRatio;
                        }
                        pageSize[0] = width;
                        pageSize[1] = height;
                        Page page = new Page(pdf, pageSize);

                        pdfImage.setPosition(0, 0);
                        // Scales by page width over bitmap width, for example 1650 / 3000 = 0.55,
                        // so the drawn image fills the page when the file and bitmap have the same
                        // dimensions.
                        pdfImage.scaleBy(width / exportPdfBitmap.getWidth());
                        pdfImage.drawOn(page);
                        
                        ins.close();
                    }
                    catch (Exception e)
                    {
                        BBLogUtils.logException("Error creating PDF", e);
                        mPdfFailed = true;
                    }
                }
                // flush writes the PDF out before the PDF and file stream are closed; the file
                // size is logged once it is complete.
                try
                {
                    pdf.flush();
                    pdf.close();
                    fos.close();
                    BBLogUtils.logFlow("Size of PDF: " + pdfFile.length());
                }
                catch (Exception e)
                {
                    BBLogUtils.logException("Error in generating PDF", e);
                    mPdfFailed = true;
                }
            }
            else
            {
                mPdfFailed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            if (mPdfFailed)
            {
                // The images and their cache are kept so the document can be saved again.
                dismissProgress();
                Toast.makeText(ASMultipleImagePreviewActivity.this, "Could not create PDF", Toast.LENGTH_SHORT).show();
                super.onPostExecute(result);
                return;
            }
            // File.delete cannot remove a folder that still has files in it, so its files are
            // deleted first; only one level is removed.
            File cacheDirectory = getImagesFolder();
            if(cacheDirectory != null)
            {
                if (cacheDirectory.isDirectory())
                {
                    String[] children = cacheDirectory.list();
                    for (int i = 0; i < children.length; i++)
                    {
                        new File(cacheDirectory, children[i]).delete();
                    }
                }
                cacheDirectory.delete();
            }

            // Cache PDF location for displaying it
            File pdfDir = new File(ASImageHandler.getCacheDir(), FAS_PDF_DIR);
            File pdfFile = new File(pdfDir, sPdfName);

            // Passing an argument keeps the pager index, because the activity is about to finish.
            dismissProgress(true);
            Intent intentToDisplay = new Intent();
            // The result carries the content URI as data and in document_uri, the absolute path,
            // the title and a display action, so the caller can open the PDF.
            Uri uri = FileProvider.getUriForFile(getApplicationContext(), FILEPROVIDER_AUTHORITY, pdfFile);
            intentToDisplay.putExtra(ASMultipleImagePreviewActivity.PDF_FILE_PATH, pdfFile.getAbsolutePath());
            intentToDisplay.setData(uri);
            intentToDisplay.putExtra("document_title", sPdfName);
            intentToDisplay.putExtra("document_uri", uri);
            intentToDisplay.setAction("com.adobe.scan.ACTION_DISPLAY_PDF");

            setResult(Activity.RESULT_OK, intentToDisplay);
            super.onPostExecute(result);
            // The handler is cleared after the result is set and before finish.
            getImageHandler(mImageListPosition).clearAll();
            finish();
        }
    }

    /**
     * Shows the on image button when enhancing is on and the off one when it is off; the two are
     * never visible together.
     */
    private void toggleEnhanceButtonView(boolean enhanceOn)
    {
        if (enhanceOn == false)
        {
            mButtonEnhanceOn.setVisibility(View.INVISIBLE);
            mButtonEnhanceOff.setVisibility(View.VISIBLE);
        }
        else
        {
            mButtonEnhanceOn.setVisibility(View.VISIBLE);
            mButtonEnhanceOff.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Opens the crop and enhance screen for one page. The page index is kept in
     * mEditedImagePosition so the result can reprocess that image.
     */
    private void startImageEditActivity(int position)
    {
        Intent editIntent = new Intent(this, ASSingleImageEnhanceActivity.class);
        editIntent.putExtra(CALLER_NAME_KEY, CALLER_ACTIVITY_VALUE);
        editIntent.putExtra(IMAGE_INDEX_KEY, position);
        editIntent.putExtra(IMAGE_LIST_INDEX_KEY, mImageListPosition);
        editIntent.putExtra(IMAGE_LIST_FILE, getImagesFolderName());
        mEditedImagePosition = position;
        startActivityForResult(editIntent, IMAGE_EDIT_ACTIVITY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent returnIntent)
    {
        switch (requestCode)
        {
            // Camera view results need no handling; photo capture comes back under
            // CHOOSE_CAMERA_RESULT.
            case CAMERA_VIEW_ACTIVITY:
            {
                break;
            }
            case IMAGE_EDIT_ACTIVITY:
            {
                if (resultCode == RESULT_OK)
                {
                    // finish() only schedules the close, so the extras below are still checked.
                    if(getImageHandler(mImageListPosition).getimageCount() == 0)
                    {
                        setResult(Activity.RESULT_CANCELED, getIntent());
                        getImageHandler(mImageListPosition).clearAll();
                        finish();
                    }

                    if(returnIntent.getExtras() != null)
                    {
                        // Both keys must be present; the image is queued for processing again when
                        // it changed or was rotated.
                        if (returnIntent.getExtras().containsKey("Change")
                                && returnIntent.getExtras().containsKey("Rotation"))
                        {
                            boolean bChange = returnIntent.getExtras().getBoolean("Change");
                            boolean rotation = returnIntent.getExtras().getBoolean("Rotation");
                            
                            if (bChange || rotation)
                            {
                                // ASSingleImageEnhanceActivity activity just exited
                                mImageEdited = true;
                                ASImage image = getImageHandler(mImageListPosition).getImageAt(mEditedImagePosition);

                                showProgress();
                                addImageToProcessingQueue(image);
                            }
                        }
                    }
                }
                else
                {
                    handleSingleImageActivityFailure();
                }
                break;

            }
            // A gallery result starts a multi-image retrieval limited to the free slots, for
            // example 15 - 12 = 3 images.
            case CHOOSE_PICTURE_RESULT:
                // do something with the image
                if (resultCode == Activity.RESULT_OK)
                {
                    new ASRetrieveMultipleImagesAsyncTask(returnIntent, getApplicationContext(), this, mImageListPosition, mImageAddedInteface, MAX_IMAGES_ALLOWED - mTotalImagesAdded).taskExecute();
                }
                else
                {
                    // A cancelled pick opens the gate so the spinner closes; with no images yet
                    // the whole document is cancelled.
                    mDismissProgressBarBeingShown = true;
                    dismissProgress();
                    if(getImageHandler(mImageListPosition).getimageCount() == 0)
                    {
                        setResult(Activity.RESULT_CANCELED, getIntent());
                        getImageHandler(mImageListPosition).clearAll();
                        finish();
                    }
                }

                break;
            case CHOOSE_CAMERA_RESULT:
                // do something with the image
                switch (resultCode)
                {
                    case Activity.RESULT_OK:
                        // The camera writes to mImageFile through the URI given with EXTRA_OUTPUT,
                        // so success is judged by the file existing rather than by the returned
                        // intent.
                        if (mImageFile != null && mImageFile.exists())
                        {
                            // Makes the new photo known to the media scanner before it is read
                            // into the document.
                            new ASCamToPDFUtils.SingleMediaScanner(this, mImageFile);

                            AnalyticsWrapper.logView("AddFromCamera",
                                    "AddFromCamera:Take",
                                    "AddFromCamera:Take:UseOrRetake", null);

                            AnalyticsWrapper.logEvent("TakePicture:1-SnapPic:UsePhoto",
                                    "TakePicture:1-SnapPic:UsePhoto",
                                    "TakePicture:1-SnapPic:UsePhoto", null);

                            AnalyticsWrapper.logEvent("TakePicture:2-SnapPic:Completed",
                                    "TakePicture:2-SnapPic:DoneTaking",
                                    "TakePicture:2-SnapPic:DoneTaking", null);

                            new ASRetrieveImageFromCamera(Uri.fromFile(mImageFile), getContentResolver().getType(Uri.fromFile(mImageFile)), mImageFile.getName(), getApplicationContext(), this, mImageListPosition, mImageAddedInteface).taskExecute();
                        }
                        else
                        {
                            Toast.makeText(this, "file not saved", Toast.LENGTH_LONG).show();
                            mDismissProgressBarBeingShown = true;
                            dismissProgress();
                            if(getImageHandler(mImageListPosition).getimageCount() == 0)
                            {
                                setResult(Activity.RESULT_CANCELED, getIntent());
                                getImageHandler(mImageListPosition).clearAll();
                                finish();
                            }
                        }
                        break;

                    // Cancelling the camera with no images present cancels the document, unless a
                    // camera error dialog will finish it.
                    case Activity.RESULT_CANCELED:
                        // User cancelled the image capture
                        mDismissProgressBarBeingShown = true;
                        dismissProgress();

                        AnalyticsWrapper.logEvent("TakePicture:3-Cleanup:Completed",
                                "TakePicture:SnapPic:Cancel",
                                "TakePicture:SnapPic:Cancel", null);

                        if(getImageHandler(mImageListPosition).getimageCount() == 0)
                        {
                            setResult(Activity.RESULT_CANCELED, getIntent());
                            if(mCameraError == false)
                            {
                                getImageHandler(mImageListPosition).clearAll();
                                finish();
                            }
                        }
                        break;
                }
                break;

            default:
                break;
        }
        // The superclass call runs after every case, including those that called finish().
        super.onActivityResult(requestCode, resultCode, returnIntent);
    }

    /**
     * A refused permission finishes the activity after PermissionsHandler's check; a granted one
     * repeats the camera or gallery launch that asked for it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
	
        switch (requestCode)
        {
            case CAMERA_PERMITTED:
                if (!PermissionsHandler.checkPermissionGranted(this, permissions, grantResults, R.string.IDS_CAMERA_RESET_PERMISSIONS))
                {
                    finish();
                }
                else
                {
                    startCameraActivityForResult();
                }
                
                break;
            // This case falls through into default, which only breaks.
            case STORAGE_PERMITTED:
                if (!PermissionsHandler.checkPermissionGranted(this, permissions, grantResults, R.string.IDS_STORAGE_RESET_PERMISSIONS))
                {
                    finish();
                }
                else
                {
                    startGalleryActivityForResult();
                }
            default:
                break;
        }
    }
    
    /**
     * Below API 23 permissions are granted at install, so it returns true. Otherwise the launch
     * waits on ensurePermissions and is repeated from onRequestPermissionsResult under the
     * CAMERA_PERMITTED code.
     */
    private boolean checkCameraPermissions()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PermissionsHandler.ensurePermissions(this, cameraPermissions, 0, CAMERA_PERMITTED) : true;
    }
    
    private boolean checkGalleryPermissions()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PermissionsHandler.ensurePermissions(this, galleryPermissions, 0, STORAGE_PERMITTED) : true;
    }

    /**
     * Checks whether the camera can be opened by opening and releasing it. A RuntimeException
     * marks a camera error, shows the error dialog and returns true; Camera.open can return null
     * when there is no back-facing camera, and that case returns false.
     */
    public boolean isCameraInUse()
    {
        Camera c = null;
        try
        {
            c = Camera.open(); // attempt to get a Camera instance
        }
        catch (RuntimeException e)
        {
            mCameraError = true;
            showCameraError(this, getResources().getString(R.string.IDS_CAMERA_UNAVAILABLE_MESSAGE_STR));
            return true;
        }

        if (c != null)
        {
            c.release(); // release the camera for other applications
        }

        return false;
    }

    /**
     * Returns a file in the public Pictures folder's CAMERA_IMAGE_DIR subfolder named "Camera"
     * plus a timestamp and ".jpg", or null if the folder cannot be created. The file itself is not
     * created here.
     */
    private File getOutputFromCamera()
    {
        File dir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), CAMERA_IMAGE_DIR);
        // Create the storage directory if it does not exist
        if (!dir.exists() && !dir.mkdirs())
        {
            return null;
        }

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HH-mm-ss")
                .format(new Date());
        String imageFileName = TYPE_CAMERA + timeStamp + ".jpg";

        File outputFile = new File(dir.getPath() + File.separator
                + imageFileName);

        return outputFile;
    }

    private void startCameraActivityForResult()
    {
        if (checkCameraPermissions())
        {
            // The current count marks where the new photo will land, for addImageToQueue.
            mSinglePageImageViewCurrentItem = getImageHandler(mImageListPosition).getimageCount();
            // Closing the gate keeps the spinner up while the camera app is open; the early
            // returns below leave it up as well.
            mDismissProgressBarBeingShown = false;

            try
            {
                showProgress();
                mCameraError = false;

                // When the camera is busy the error dialog is already up, and its OK button ends
                // the activity.
                if (isCameraInUse())
                {
                    return;
                }

                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                mImageFile = getOutputFromCamera();

                if(mImageFile == null)
                {
                    return;
                }
                
                Uri uriForFile = FileProvider.getUriForFile(getApplicationContext(),
                        FILEPROVIDER_AUTHORITY, mImageFile);
                // The camera app is granted read and write on the content URI, so it can write to
                // the private file path.
                cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uriForFile);
                AnalyticsWrapper.logView("AddFromCamera",
                        "AddFromCamera:Take",
                        "AddFromCamera:Take:SnapPicture", null);

                startActivityForResult(cameraIntent, CHOOSE_CAMERA_RESULT);
            }
            catch (Exception anfe)
            {
                // Any failure here, including no app to handle the capture intent, shows the
                // camera error dialog.
                mCameraError = true;
                showCameraError(this, getResources().getString(R.string.IDS_CAMERA_UNAVAILABLE_MESSAGE_STR));
            }
        }
        
    }

    /**
     * Opens a multi-select document picker for images. The gate is closed and the start index
     * recorded, just as for the camera.
     */
    public void startGalleryActivityForResult()
    {
        if (checkGalleryPermissions())
        {
            mDismissProgressBarBeingShown = false;
            mSinglePageImageViewCurrentItem = getImageHandler(mImageListPosition).getimageCount();
            showProgress();
            
            Intent galleryIntent = new Intent(
                    Intent.ACTION_GET_CONTENT);

            galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
            galleryIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            
            try
            {
                String manufacturer = Build.MANUFACTURER;
                if (manufacturer != null && manufacturer.toLowerCase().equals("samsung"))
                {
                    galleryIntent.setType("*/*");
                }
                else
                {
                    galleryIntent.setType("image/*");
                    galleryIntent.putExtra(Intent.EXTRA_MIME_TYPES,
                            new String[]{"image/jpeg", "image/png", "image/bmp", "image/x-ms-bmp", "image/x-bmp", "image/x-bitmap",
                                    "image/x-xbitmap", "image/x-win-bitmap", "image/x-windows-bmp", "image/ms-bmp", "image/x-win-bitmap",
                                    "application/bmp", "application/x-bmp", "application/x-win-bitmap"});
                }
            }
            catch (ActivityNotFoundException anfe)
            {
                galleryIntent.setType("*/*");
            }
            startActivityForResult(galleryIntent, CHOOSE_PICTURE_RESULT);
        }
    }

    /**
     * Dialogs are kept in fields so dismissAllDialogs can close any still showing when the
     * activity is destroyed.
     */
    private AlertDialog mCameraErrorDialog = null;
    private AlertDialog mMaximumImageErrorDialog = null;
    private AlertDialog mDiscardDialog = null;

    /**
     * Dialog button handler that closes the dialog, clears the document's images and finishes the
     * given activity.
     */
    private class cameraPermissionsOnClickListener implements DialogInterface.OnClickListener
    {

        Activity mActivity = null;

        public cameraPermissionsOnClickListener (Activity activity)
        {
            this.mActivity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            dialog.dismiss();
            getImageHandler(mImageListPosition).clearAll();
            mActivity.finish();
        }
    }
    /**
     * Shows an error with one OK button that clears the document and finishes; the dialog is
     * stored so onDestroy can dismiss it.
     */
    public void showCameraError(Context context, String message)
    {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

        dialogBuilder.setTitle(context.getString(R.string.IDS_ERROR_TITLE_STR));
        dialogBuilder.setMessage(message);
        dialogBuilder.setPositiveButton(context.getString(R.string.IDS_OK_STR), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                getImageHandler(mImageListPosition).clearAll();
                finish();
            }
        });

        mCameraErrorDialog = dialogBuilder.show();
    }

    /**
     * Closes each tracked dialog that is still showing.
     */
    private void dismissAllDialogs()
    {
        if(mCameraErrorDialog != null && mCameraErrorDialog.isShowing())
        {
            mCameraErrorDialog.dismiss();
        }
        if(mMaximumImageErrorDialog != null && mMaximumImageErrorDialog.isShowing())
        {
            mMaximumImageErrorDialog.dismiss();
        }
        if(mDiscardDialog != null && mDiscardDialog.isShowing())
        {
            mDiscardDialog.dismiss();
        }
        if(mImageSelectionDialog != null && mImageSelectionDialog.isShowing())
        {
            mImageSelectionDialog.dismiss();
        }
    }

    /**
     * Refreshes both adapters when the handler reports a list change; either may still be null
     * before initComponents runs.
     */
    @Override
    public void onListChanged()
    {
        if(mImageViewSinglePageAdapter != null)
        {
            mImageViewSinglePageAdapter.notifyDataSetChanged();
        }
        if(mImageViewAdapter != null)
        {
            mImageViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The native handle is freed here only when no image is queued; otherwise the running task
     * frees it after seeing mIsActivityAlive false. The gate is opened so the spinner really
     * closes.
     */
    @Override
    protected void onDestroy()
    {
        if (mQueueImagesToProcess == null || mQueueImagesToProcess.isEmpty())
        {
            destroy(mMagicCleanManager);
            mMagicCleanManager = 0;
        }
        mIsActivityAlive = false;
        mDismissProgressBarBeingShown = true;
        dismissProgress();
        dismissAllDialogs();

//      Suggest to the Garbage collector to begin garbage collection.
        System.gc();

        // Unregistered with the same application-context manager used to register it in onCreate.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mSingleEnhanceActivityFinishedReceiver);
        super.onDestroy();
    }

    /**
     * Any local broadcast with FINISH_ACTIVITY_ACTION discards the document and ends this activity
     * as cancelled.
     */
    public class ActivityFinishReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            handleSingleImageActivityFailure();
        }
    }

    /**
     * Only the 1-based handler index is saved; onCreate reuses the handler if the static list
     * still holds it.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putInt(INDEX, mImageListPosition);
    }

    /**
     * From the pager, back asks to discard the scan; from the grid, it returns to the pager.
     */
    public void onBackPressed()
    {
        if(mSinglePageVisibility)
        {
            showDiscardConfirmation();
        }
        else {
            toggleImagesShowView();
        }
    }

    /**
     * Confirming deletes the cached image files and their folder, clears the handler and finishes
     * with RESULT_CANCELED; cancel leaves everything as it is.
     */
    private void showDiscardConfirmation()
    {
        mDiscardDialog = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setTitle(getResources().getString(R.string.IDS_DISCARD_SCAN_TITLE_STR))
                .setMessage(getResources().getString(R.string.IDS_DISCARD_SCAN_MESSAGE_STR))
                .setPositiveButton(getResources().getString(R.string.IDS_DISCARD_IMAGE_STR), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Files go before the folder, since a folder with files in it cannot be
                        // deleted.
                        File cacheDirectory = getImagesFolder();
                        if(cacheDirectory != null)
                        {
                            if (cacheDirectory.isDirectory())
                            {
                                String[] children = cacheDirectory.list();
                                for (int i = 0; i < children.length; i++) {
                                    new File(cacheDirectory, children[i]).delete();
                                }
                            }
                            cacheDirectory.delete();
                        }

                        setResult(RESULT_CANCELED, getIntent());
                        getImageHandler(mImageListPosition).clearAll();
                        finish();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.IDS_CANCEL_STR), null)
                .show();
    }

    /**
     * Each toggle calls invalidateOptionsMenu, and this method then flips the flag. After a switch
     * to the pager the flag reads true with the thumbnail menu, and after a switch to the grid it
     * reads false with the grid menu.
     */
    public boolean onCreateOptionsMenu(Menu menu)
    {
        if(!mSinglePageVisibility)
        {
            MenuInflater mInflater = getMenuInflater();
            mInflater.inflate(R.menu.image_thumbnail_menu, menu);
            mSinglePageVisibility = !mSinglePageVisibility;
            return super.onCreateOptionsMenu(menu);
        }

        MenuInflater mInflater = getMenuInflater();
        mInflater.inflate(R.menu.image_thumbnail_menu_grid_view, menu);
        mSinglePageVisibility = !mSinglePageVisibility;
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Switches between pager and grid based on mSinglePageVisibility before the menu rebuild flips
     * it; the pager shows the bottom tool bar and page title, the grid hides the bar and enables
     * home.
     */
    private void toggleImagesShowView()
    {
        if(!mSinglePageVisibility)
        {

            mFirstTimeGridViewShown = false;
            mGridView.setVisibility(View.INVISIBLE);
            mSinglePageImageView.setVisibility(View.VISIBLE);

            mBottomBar.setVisibility(View.VISIBLE);
            getActionBar().setDisplayHomeAsUpEnabled(false);
            getActionBar().setDisplayShowHomeEnabled(false);
            getActionBar().setHomeButtonEnabled(false);
            getActionBar().setTitle(String.format(getString(R.string.NUMBER_OF_PAGES), (mSinglePageImageView.getCurrentItem() + 1), getImageHandler(mImageListPosition).getimageCount()));
        }
        else
        {
            mGridView.setVisibility(View.VISIBLE);
            mSinglePageImageView.setVisibility(View.INVISIBLE);
            mBottomBar.setVisibility(View.GONE);
            getActionBar().setDisplayHomeAsUpEnabled(false);
            getActionBar().setDisplayShowHomeEnabled(true);
            getActionBar().setHomeButtonEnabled(true);
            getActionBar().setTitle("  " + getResources().getString(R.string.IDS_PREVIEW_SCREEN_GRID_VIEW_TITLE));
        }
        // Rebuilding the menu is what flips mSinglePageVisibility, so this call must stay at the
        // end.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        int itemId = menuItem.getItemId();
        if (itemId == R.id.toggleImageView)
        {
            toggleImagesShowView();
        }
        else if (itemId == android.R.id.home)
        {
            // Home returns from grid to pager; in the pager it asks to discard, as back does.
            if(!mSinglePageVisibility)
            {
                toggleImagesShowView();
            }
            else {
                showDiscardConfirmation();
            }
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }


//  This function is used to show the tool tip when any of the buttons is long clicked

    private boolean showToolTip(View v, CharSequence charSequence)
    {
        // Empty text shows nothing and returns false.
        if (TextUtils.isEmpty(charSequence))
            return false;

        int[] mLocationOnScreen = new int[2];
        Rect displayFrame = new Rect();

        v.getLocationOnScreen(mLocationOnScreen);

        v.getWindowVisibleDisplayFrame(displayFrame);

        final Context context = v.getContext();
        final int width = v.getWidth();
        final int height = v.getHeight();
        // Horizontal offsets are measured from the screen centre because the toast uses
        // CENTER_HORIZONTAL gravity.
        final int xMiddle = mLocationOnScreen[0] + width / 2;

        final int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Example: 48 dips at density 2.0 gives 96 px; a view whose top is above that on screen
        // takes the second placement.
        final int estimatedToastHeight = (int) (ESTIMATED_TOAST_HEIGHT_DIPS
                * context.getResources().getDisplayMetrics().density);

        // Initiate a custom layout for displaying the tool tip
        View customView = getLayoutInflater().inflate(R.layout.custom_toast, (ViewGroup) findViewById(R.id.toast_layout_root));
        TextView toastText = (TextView) customView.findViewById(R.id.custom_toast_text);
        toastText.setText(charSequence);

//  Set the toast and add view to it.
        Toast toast = Toast.makeText(context, charSequence, Toast.LENGTH_SHORT);

//  Set the custom layout
        toast.setView(customView);
        // In both cases the toast sits just below the view: view top minus the visible frame top
        // plus the view height, so 1700 - 50 + 100 = 1750.
        boolean showArrow = (mLocationOnScreen[1] < estimatedToastHeight);

        if (!showArrow)
        {
            // Example: a 100 px wide view at x = 900 on a 1080 px screen has middle 950; this
            // branch offsets 950 - 540 - 100 = 310, the other one 410.
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                    xMiddle - screenWidth / 2 - width, mLocationOnScreen[1] - displayFrame.top + height);
        }
        else
        {
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                    xMiddle - screenWidth / 2, mLocationOnScreen[1] - displayFrame.top + height);
        }
        toast.show();
        return true;
    }
}
