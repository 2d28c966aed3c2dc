/*
 * Works out which Camera1 (android.hardware.Camera) features the device offers and caches them for
 * the scan screens: the number of cameras, the chosen camera id, each camera's facing and image
 * orientation, and the picture sizes, preview sizes, zoom, focus and flash support of the chosen
 * camera. init first tries to restore everything from a JSON file in the app's files directory.
 * Only if that fails does it open the camera to query it, and then it writes the JSON file on an
 * AsyncTask so later runs skip opening the camera. The file is written by hand with a
 * StringBuilder using the quoted key constants and read back with org.json using the plain key
 * constants, so the two key sets must always stay aligned. The getters read the shared fields
 * directly and return defaults until init has filled them.
 */
package com.adobe.dcmscan;

import android.content.Context;

import android.hardware.Camera;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Size;

import com.adobe.dcmscan.util.Helper;
import com.adobe.dcmscan.util.JSONUtils;
import com.adobe.dcmscan.util.ScanLog;
import com.adobe.dcmscan.util.SimpleTimer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every init path appends to the lists rather than replacing them, so each instance expects a
 * single init call.
 */
public class Camera1Capabilities {
    private static final String LOG_TAG = Camera1Capabilities.class.getSimpleName();

    private static final String JSON_FILE_NAME = "camera1capabilities.json";
    /**
     * A cached file is used only if its fileVersion equals this value, so raising it makes every
     * existing cache miss and fall back to querying the camera.
     */
    private static final int JSON_FILE_VERSION = 1;

    /**
     * mNumCameras bounds the ids accepted by the per-camera getters, which index mCamera1InfoArray
     * by camera id.
     */
    private int mNumCameras = 0;
    /**
     * Only this camera is opened, so the sizes, zoom, focus and flash fields below describe it
     * alone.
     */
    private int mCameraId = 0;
    private final ArrayList<Camera1Info> mCamera1InfoArray = new ArrayList<>();

    /**
     * Both size lists are stored as android.util.Size so the camera path and the JSON path fill
     * them the same way.
     */
    private final ArrayList<Size> mSupportedPictureSizes = new ArrayList<>();
    private final ArrayList<Size> mSupportedPreviewSizes = new ArrayList<>();

    /**
     * When filled from the camera this follows CaptureActivity.mFlashOrdering; when restored from
     * JSON it keeps the stored order, which is that same ordering.
     */
    private final ArrayList<String> mSupportedFlashModes = new ArrayList<>();

    /**
     * These flags keep their false/0 defaults if neither init path sets them.
     */
    private boolean mZoomSupported = false;
    private int mMaxZoom = 0;
    private boolean mAutoFocusSupported = false;
    private boolean mContinuousFocusSupported = false;
    private boolean mFlashSupported = false;
    private boolean mTorchSupported = false;

    // names of JSON elements
    private static final String NAME_JSON_FILE_VERSION = "fileVersion";
    /**
     * Keys read by org.json; each must match the quoted form written by saveToJSONFile.
     */
    private static final String NAME_NUMBER_OF_CAMERAS = "numberOfCameras";
    private static final String NAME_CAMERA_ID = "cameraId";
    private static final String NAME_CAMERA1_INFO_ARRAY = "camera1InfoArray";
    private static final String NAME_CAMERA_FACING = "cameraFacing";
    private static final String NAME_IMAGE_ORIENTATION = "imageOrientation";
    private static final String NAME_SUPPORTED_PICTURE_SIZES = "supportedPictureSizes";
    private static final String NAME_SUPPORTED_PREVIEW_SIZES = "supportedPreviewSizes";
    private static final String NAME_WIDTH = "width";
    private static final String NAME_HEIGHT = "height";
    private static final String NAME_ZOOM_SUPPORTED = "zoomSupported";
    private static final String NAME_MAX_ZOOM = "maxZoom";
    private static final String NAME_AUTO_FOCUS_SUPPORTED = "autoFocusSupported";
    private static final String NAME_CONTINUOUS_FOCUS_SUPPORTED = "continuousFocusSupported";
    private static final String NAME_FLASH_SUPPORTED = "flashSupported";
    private static final String NAME_TORCH_SUPPORTED = "torchSupported";
    private static final String NAME_SUPPORTED_FLASH_MODES = "supportedFlashModes";

    // quoted versions of JSON element names
    private static final String QUOTED_JSON_FILE_VERSION = "\"" + NAME_JSON_FILE_VERSION + "\"";
    /**
     * Used only by the hand-built writer; changing a NAME_ constant changes both writer and reader
     * together because each quoted form is derived from it.
     */
    private static final String QUOTED_NUMBER_OF_CAMERAS = "\"" + NAME_NUMBER_OF_CAMERAS + "\"";
    private static final String QUOTED_CAMERA_ID = "\"" + NAME_CAMERA_ID + "\"";
    private static final String QUOTED_CAMERA1_INFO_ARRAY = "\"" + NAME_CAMERA1_INFO_ARRAY + "\"";
    private static final String QUOTED_CAMERA_FACING = "\"" + NAME_CAMERA_FACING + "\"";
    private static final String QUOTED_IMAGE_ORIENTATION = "\"" + NAME_IMAGE_ORIENTATION + "\"";
    private static final String QUOTED_SUPPORTED_PICTURE_SIZES = "\"" + NAME_SUPPORTED_PICTURE_SIZES + "\"";
    private static final String QUOTED_SUPPORTED_PREVIEW_SIZES = "\"" + NAME_SUPPORTED_PREVIEW_SIZES + "\"";
    private static final String QUOTED_WIDTH = "\"" + NAME_WIDTH + "\"";
    private static final String QUOTED_HEIGHT = "\"" + NAME_HEIGHT + "\"";
    private static final String QUOTED_ZOOM_SUPPORTED = "\"" + NAME_ZOOM_SUPPORTED + "\"";
    private static final String QUOTED_MAX_ZOOM = "\"" + NAME_MAX_ZOOM + "\"";
    private static final String QUOTED_AUTO_FOCUS_SUPPORTED = "\"" + NAME_AUTO_FOCUS_SUPPORTED + "\"";
    private static final String QUOTED_CONTINUOUS_FOCUS_SUPPORTED = "\"" + NAME_CONTINUOUS_FOCUS_SUPPORTED + "\"";
    private static final String QUOTED_FLASH_SUPPORTED = "\"" + NAME_FLASH_SUPPORTED + "\"";
    private static final String QUOTED_TORCH_SUPPORTED = "\"" + NAME_TORCH_SUPPORTED + "\"";
    private static final String QUOTED_SUPPORTED_FLASH_MODES = "\"" + NAME_SUPPORTED_FLASH_MODES + "\"";

    /**
     * The cache is read first, so the camera is opened only on a cache miss or a bad cache. The
     * save is not awaited and its failure is only logged, so a later init simply queries the
     * camera again.
     */
    public void init(BaseSingleDocumentActivity activity) {
        // first attempt to init from the JSON file
        boolean result = initFromJSONFile();
        if (!result) {
            // if JSON load was unsuccessful, init from the Camera, then save the JSON file for next load
            result = initFromCamera(activity);
            if (result) {
                new LocalSaveToJSONFile(this).execute();
            }
        }
    }

    public int getNumCameras() {
        return mNumCameras;
    }

    public int getCameraId() {
        return mCameraId;
    }

    public int getImageOrientation(int cameraId) {
        // Example: with two cameras, ids 0 and 1 return the stored orientation, while ids -1 and 2
        // return 0.
        if (0 <= cameraId && mNumCameras > cameraId) {
            return mCamera1InfoArray.get(cameraId).mImageOrientation;
        } else {
            return 0;
        }
    }

    public int getImageOrientation() {
        // Uses the camera chosen during init.
        return getImageOrientation(mCameraId);
    }

    public int getCameraFacing(int cameraId) {
        // Out-of-range ids fall back to back-facing rather than throwing.
        if (0 <= cameraId && mNumCameras > cameraId) {
            return mCamera1InfoArray.get(cameraId).mCameraFacing;
        } else {
            return Camera.CameraInfo.CAMERA_FACING_BACK;
        }
    }

    public int getCameraFacing() {
        return getCameraFacing(mCameraId);
    }

    public List<Size> getSupportedPictureSizes() {
        // Returns the internal list itself, so a caller that changes it changes the cached
        // capabilities.
        return mSupportedPictureSizes;
    }

    public List<Size> getSupportedPreviewSizes() {
        return mSupportedPreviewSizes;
    }

    public boolean isZoomSupported() {
        return mZoomSupported;
    }

    public int getMaxZoom() {
        return mMaxZoom;
    }

    public boolean isAutoFocusSupported() {
        return mAutoFocusSupported;
    }

    public boolean isContinuousFocusSupported() {
        return mContinuousFocusSupported;
    }

    public boolean isFlashSupported() {
        return mFlashSupported;
    }

    public boolean isTorchSupported() {
        return mTorchSupported;
    }

    public List<String> getSupportedFlashModes() {
        return mSupportedFlashModes;
    }

    /**
     * Maps the scan configuration to a Camera facing constant; any value other than
     * CAMERA_FACING_FRONT asks for the back camera. Ids are scanned in ascending order and the
     * first camera whose facing matches wins. Example: camera 0 faces back and camera 1 faces
     * front, so a front request gives 1. On a device with only a back camera, a front request
     * finds nothing and gives 0.
     */
    private int determineCameraId(BaseSingleDocumentActivity activity) {
        // determine to use front or back facing camera based on current configuration
        int desiredFacingCamera;
        switch (activity.getScanConfiguration().cameraFacingType()) {
            case CAMERA_FACING_FRONT:
                desiredFacingCamera = Camera.CameraInfo.CAMERA_FACING_FRONT;
                break;
            default:
                desiredFacingCamera = Camera.CameraInfo.CAMERA_FACING_BACK;
                break;
        }

        // -1 marks "no match" because every real camera id is 0 or greater.
        int cameraId = -1;
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int ii = 0; ii < numberOfCameras; ++ii) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(ii, info);
            if (info.facing == desiredFacingCamera) {
                cameraId = ii;
                break;
            }
        }

        // if we couldn't find it, default to the first one
        return -1 != cameraId ? cameraId : 0;
    }

    /**
     * Converts Camera.Size entries into android.util.Size. If the camera reports a null list, the
     * for-each throws a NullPointerException, which the catch in initFromCamera handles.
     */
    private void cameraSizeListToSizeList(List<Size> supportedSizes, List<Camera.Size> cameraSizes) {
        for (Camera.Size size : cameraSizes) {
            supportedSizes.add(new Size(size.width, size.height));
        }
    }

    /**
     * Entries are added in id order, so list index equals camera id. The first failure returns
     * false, but entries already added stay in the list.
     */
    private boolean initCamera1InfoArray(int numCameras) {
        // get the facing and image orientation for all cameras
        for (int cameraId = 0; cameraId < numCameras; ++cameraId) {
            try {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(cameraId, info);
                mCamera1InfoArray.add(new Camera1Info(info.facing, info.orientation));
            }
            catch (Exception ee) {
                ScanLog.e(LOG_TAG, Log.getStackTraceString(ee));
                return false;
            }
        }

        return true;
    }

    private void initFocusModes(Camera.Parameters cameraParams) {
        // Both flags are reset first so the scan below alone decides them.
        mAutoFocusSupported = false;
        mContinuousFocusSupported = false;

        List<String> supportedFocusModes = cameraParams.getSupportedFocusModes();
        if (null != supportedFocusModes) {
            for (String focusMode : supportedFocusModes) {
                if (Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE.equals(focusMode)) {
                    mContinuousFocusSupported = true;
                }
                else if (Camera.Parameters.FOCUS_MODE_AUTO.equals(focusMode)) {
                    mAutoFocusSupported = true;
                }
            }
        }

        // continuous focus mode will only be permitted if auto focus mode is also supported
        if (!mAutoFocusSupported) {
            mContinuousFocusSupported = false;
        }
    }

    private void initFlashModes(Camera.Parameters cameraParams) {
        List<String> supportedFlashModes = cameraParams.getSupportedFlashModes();
        if (null != supportedFlashModes) {
            // get the flash modes in a consistent ordering
            for (String flashMode : CaptureActivity.mFlashOrdering) {
                if (supportedFlashModes.contains(flashMode)) {
                    mSupportedFlashModes.add(flashMode);
                }
            }

            // flash is supported if there is more than one supported flash mode
            mFlashSupported = 1 < mSupportedFlashModes.size();

            // torch mode is supported if one of the camera flash modes supports it
            mTorchSupported = supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_TORCH);
        }
    }

    /**
     * Returns true only after the chosen camera is opened and its parameters are read. With zero
     * cameras it returns false and leaves mNumCameras at 0.
     */
    private boolean initFromCamera(BaseSingleDocumentActivity activity) {
        boolean result = false;

        SimpleTimer elapsedTime = new SimpleTimer();
        elapsedTime.start();

        // Set before the checks below, so it stays set even when a later step fails.
        mNumCameras = Camera.getNumberOfCameras();
        if (mNumCameras > 0) {
            // get the facing and image orientation for all cameras
            if (!initCamera1InfoArray(mNumCameras)) {
                return false;
            }

            Camera camera = null;
            // pick the camera to open
            mCameraId = determineCameraId(activity);
            try {
                // Only the chosen camera is opened; the other cameras contribute only facing and
                // orientation through Camera.getCameraInfo.
                camera = Camera.open(mCameraId);

                Camera.Parameters cameraParams = camera.getParameters();
                if (null != cameraParams) {
                    // get the supported picture and preview sizes
                    cameraSizeListToSizeList(mSupportedPictureSizes,
                            cameraParams.getSupportedPictureSizes());
                    cameraSizeListToSizeList(mSupportedPreviewSizes,
                            cameraParams.getSupportedPreviewSizes());

                    mZoomSupported = cameraParams.isZoomSupported();
                    // When zoom is unsupported, maxZoom is stored as 0 and getMaxZoom is not
                    // called.
                    mMaxZoom = mZoomSupported ? cameraParams.getMaxZoom() : 0;
                    initFocusModes(cameraParams);
                    initFlashModes(cameraParams);

                    result = true;
                }
                else {
                    ScanLog.e(LOG_TAG, "initFromCamera encountered invalid Camera.Parameters");
                }
            }
            catch (Exception ee) {
                ScanLog.e(LOG_TAG, Log.getStackTraceString(ee));
            }
            finally {
                // The release happens in finally so the camera is freed on success, on a
                // null-parameters result, and on any exception.
                if (camera != null) {
                    camera.release();
                }
            }
        }

        // Elapsed time is logged only on success.
        if (result) {
            ScanLog.d(LOG_TAG, "initFromCamera elapsed " + elapsedTime.end() + " ms");
        }

        return result;
    }

    /**
     * Keeps the cache in the app's internal files directory of the Context that ScanContext
     * returns, under a fixed name.
     */
    private static File getJsonFile() {
        Context context = ScanContext.get();
        File filesDir = context.getFilesDir();

        return new File(filesDir, JSON_FILE_NAME);
    }

    private boolean initFromJSONFile() {
        SimpleTimer elapsedTime = new SimpleTimer();
        elapsedTime.start();
        // Starts true; the version-mismatch branch and the catch turn it false.
        boolean result = true;

        try {
            JSONObject jsonObject = JSONUtils.readJSONObject(getJsonFile());
            // A file that is missing fileVersion makes getInt throw, which lands in the catch
            // rather than the else branch.
            if ((null != jsonObject) && (JSON_FILE_VERSION == jsonObject.getInt(NAME_JSON_FILE_VERSION))) {
                JSONArray jsonCamera1InfoArray = jsonObject.getJSONArray(NAME_CAMERA1_INFO_ARRAY);
                // In org.json, getJSONArray throws on a missing key, so missing arrays also end in
                // the catch. An empty array returns false here. These early returns come before
                // any field is assigned, so nothing needs resetting.
                if (null == jsonCamera1InfoArray || 0 == jsonCamera1InfoArray.length()) {
                    ScanLog.e(LOG_TAG, "initFromJSONFile encountered invalid Camera1InfoArray");
                    return false;
                }

                JSONArray jsonPictureSizes = jsonObject.getJSONArray(NAME_SUPPORTED_PICTURE_SIZES);
                if (null == jsonPictureSizes || 0 == jsonPictureSizes.length()) {
                    ScanLog.e(LOG_TAG, "initFromJSONFile encountered invalid supported picture sizes");
                    return false;
                }

                JSONArray jsonPreviewSizes = jsonObject.getJSONArray(NAME_SUPPORTED_PREVIEW_SIZES);
                if (null == jsonPreviewSizes || 0 == jsonPreviewSizes.length()) {
                    ScanLog.e(LOG_TAG, "initFromJSONFile encountered invalid supported preview sizes");
                    return false;
                }

                // Flash modes get no length check because a camera with no flash modes is saved as
                // an empty array.
                JSONArray jsonFlashModes = jsonObject.getJSONArray(NAME_SUPPORTED_FLASH_MODES);

                // The camera count and the id are restored as written, independent of the info
                // array's length.
                mNumCameras = jsonObject.getInt(NAME_NUMBER_OF_CAMERAS);
                mCameraId = jsonObject.getInt(NAME_CAMERA_ID);

                // restore the camera1 info array
                final int numCameraInfo = jsonCamera1InfoArray.length();
                for (int ii = 0; ii < numCameraInfo; ++ii) {
                    JSONObject jsonObject2 = jsonCamera1InfoArray.getJSONObject(ii);
                    mCamera1InfoArray.add(new Camera1Info(jsonObject2.getInt(NAME_CAMERA_FACING),
                            jsonObject2.getInt(NAME_IMAGE_ORIENTATION)));
                }

                // restore the supported picture sizes
                final int numPictureSizes = jsonPictureSizes.length();
                for (int ii = 0; ii < numPictureSizes; ++ii) {
                    JSONObject jsonObject2 = jsonPictureSizes.getJSONObject(ii);
                    mSupportedPictureSizes.add(new Size(jsonObject2.getInt(NAME_WIDTH),
                        jsonObject2.getInt(NAME_HEIGHT)));
                }

                // restore the supported preview sizes
                final int numPreviewSizes = jsonPreviewSizes.length();
                for (int ii = 0; ii < numPreviewSizes; ++ii) {
                    JSONObject jsonObject2 = jsonPreviewSizes.getJSONObject(ii);
                    mSupportedPreviewSizes.add(new Size(jsonObject2.getInt(NAME_WIDTH),
                        jsonObject2.getInt(NAME_HEIGHT)));
                }

                // restore the supported flash modes
                final int numFlashModes = jsonFlashModes.length();
                for (int ii = 0; ii < numFlashModes; ++ii) {
                    // A non-string element makes this cast throw, which is handled by the catch.
                    String flashMode = (String)jsonFlashModes.get(ii);
                    mSupportedFlashModes.add(flashMode);
                }

                mZoomSupported = jsonObject.getBoolean(NAME_ZOOM_SUPPORTED);
                mMaxZoom = jsonObject.getInt(NAME_MAX_ZOOM);

                mAutoFocusSupported = jsonObject.getBoolean(NAME_AUTO_FOCUS_SUPPORTED);
                mContinuousFocusSupported = jsonObject.getBoolean(NAME_CONTINUOUS_FOCUS_SUPPORTED);

                mFlashSupported = jsonObject.getBoolean(NAME_FLASH_SUPPORTED);
                mTorchSupported = jsonObject.getBoolean(NAME_TORCH_SUPPORTED);
            } else {
                result = false;
            }
        }
        catch (Exception ee) {
            result = false;
            ScanLog.e(LOG_TAG, Log.getStackTraceString(ee));

            mNumCameras = 0;
            mCameraId = 0;
            mCamera1InfoArray.clear();
            mSupportedPictureSizes.clear();
            mSupportedPreviewSizes.clear();
            mSupportedFlashModes.clear();
        }

        if (result) {
            ScanLog.d(LOG_TAG, "initFromJSONFile elapsed " + elapsedTime.end() + " ms");
        }

        return result;
    }

    /**
     * Static and given the instance explicitly so the AsyncTask can call it; it runs on the task's
     * background thread and reads the fields directly. Keys are written in a fixed order, but the
     * reader looks them up by name, so the order itself does not matter.
     */
    private static void saveToJSONFile(Camera1Capabilities camera1Capabilities) {
        try {
            StringBuilder sb = new StringBuilder();

            sb.append('{');
            sb.append(QUOTED_JSON_FILE_VERSION).append(':').append(JSON_FILE_VERSION).append(',');
            sb.append(QUOTED_NUMBER_OF_CAMERAS).append(':').append(camera1Capabilities.mNumCameras).append(',');
            sb.append(QUOTED_CAMERA_ID).append(':').append(camera1Capabilities.mCameraId).append(',');

            // camera 1 info array
            sb.append(QUOTED_CAMERA1_INFO_ARRAY).append(":[");
            // Loops up to mNumCameras and reads mCamera1InfoArray by the same index, relying on
            // one entry per camera id.
            for (int ii = 0; ii < camera1Capabilities.mNumCameras; ++ii) {
                int cameraFacing = camera1Capabilities.mCamera1InfoArray.get(ii).mCameraFacing;
                int imageOrientation = camera1Capabilities.mCamera1InfoArray.get(ii).mImageOrientation;
                // A comma is placed before every element after the first, so no trailing comma
                // appears. Example: two cameras produce [{...},{...}].
                if (ii > 0) {
                    sb.append(',');
                }
                sb.append('{');
                sb.append(QUOTED_CAMERA_FACING).append(':').append(cameraFacing).append(',');
                sb.append(QUOTED_IMAGE_ORIENTATION).append(':').append(imageOrientation);
                sb.append('}');
            }
            // The trailing comma is needed because another key always follows.
            sb.append(']').append(',');

            // supported picture sizes
            sb.append(QUOTED_SUPPORTED_PICTURE_SIZES).append(":[");
            int numPictureSizes = camera1Capabilities.mSupportedPictureSizes.size();
            for (int ii = 0; ii < numPictureSizes; ++ii) {
                int width = camera1Capabilities.mSupportedPictureSizes.get(ii).getWidth();
                int height = camera1Capabilities.mSupportedPictureSizes.get(ii).getHeight();
                if (ii > 0) {
                    sb.append(',');
                }
                sb.append('{');
                sb.append(QUOTED_WIDTH).append(':').append(width).append(',');
                sb.append(QUOTED_HEIGHT).append(':').append(height);
                sb.append('}');
            }
            sb.append(']').append(',');

            // supported preview sizes
            sb.append(QUOTED_SUPPORTED_PREVIEW_SIZES).append(":[");
            int numPreviewSizes = camera1Capabilities.mSupportedPreviewSizes.size();
            for (int ii = 0; ii < numPreviewSizes; ++ii) {
                int width = camera1Capabilities.mSupportedPreviewSizes.get(ii).getWidth();
                int height = camera1Capabilities.mSupportedPreviewSizes.get(ii).getHeight();
                if (ii > 0) {
                    sb.append(',');
                }
                sb.append('{');
                sb.append(QUOTED_WIDTH).append(':').append(width).append(',');
                sb.append(QUOTED_HEIGHT).append(':').append(height);
                sb.append('}');
            }
            sb.append(']').append(',');

            // StringBuilder appends booleans as true/false, which are valid JSON literals and are
            // read back with getBoolean.
            sb.append(QUOTED_ZOOM_SUPPORTED).append(':').append(camera1Capabilities.mZoomSupported).append(',');
            sb.append(QUOTED_MAX_ZOOM).append(':').append(camera1Capabilities.mMaxZoom).append(',');

            sb.append(QUOTED_AUTO_FOCUS_SUPPORTED).append(':').append(camera1Capabilities.mAutoFocusSupported).append(',');
            sb.append(QUOTED_CONTINUOUS_FOCUS_SUPPORTED).append(':').append(camera1Capabilities.mContinuousFocusSupported).append(',');
            sb.append(QUOTED_FLASH_SUPPORTED).append(':').append(camera1Capabilities.mFlashSupported).append(',');
            sb.append(QUOTED_TORCH_SUPPORTED).append(':').append(camera1Capabilities.mTorchSupported).append(',');

            // supported flash modes
            sb.append(QUOTED_SUPPORTED_FLASH_MODES).append(":[");
            int numFlashModes = camera1Capabilities.mSupportedFlashModes.size();
            for (int ii = 0; ii < numFlashModes; ++ii) {
                if (ii > 0) {
                    sb.append(',');
                }
                // Each mode is written between quotes as a JSON string and read back with get plus
                // a String cast.
                sb.append('"').append(camera1Capabilities.mSupportedFlashModes.get(ii)).append('"');
            }
            // Flash modes are the last key, so the object closes right after them with no trailing
            // comma.
            sb.append(']').append('}');

            Helper.writeStringBuilderToFile(getJsonFile(), sb);
        }
        catch (Exception ee) {
            ScanLog.e(LOG_TAG, Log.getStackTraceString(ee));
        }
    }

    // stores the image orientation and camera facing used in the Camera1 API
    static class Camera1Info {
        Camera1Info(int cameraFacing, int imageOrientation) {
            mCameraFacing = cameraFacing;
            mImageOrientation = imageOrientation;
        }

        int mCameraFacing;
        int mImageOrientation;
    }

    /**
     * Runs the JSON write off the calling thread. It is a static nested class that holds its
     * Camera1Capabilities through an explicit field rather than an implicit outer reference.
     */
    static class LocalSaveToJSONFile extends AsyncTask<Void, Void, Void> {
        private Camera1Capabilities mCamera1Capabilities = null;

        LocalSaveToJSONFile(Camera1Capabilities camera1Capabilities) {
            mCamera1Capabilities = camera1Capabilities;
        }

        @Override
        protected Void doInBackground(Void... params) {
            Camera1Capabilities.saveToJSONFile(mCamera1Capabilities);
            return null;
        }
    }
}
