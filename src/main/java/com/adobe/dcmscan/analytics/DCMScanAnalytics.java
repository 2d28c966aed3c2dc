/*
 * Collects scan-session analytics events and forwards them to a single DCMAnalytics sink that is
 * installed through setSharedAnalytics. Callers reach one lazily created instance through
 * getInstance, and every track method funnels into trackEvent. trackEvent adds the
 * crop-in-capture, experiment-group and document-tracking attributes, which live in instance
 * fields that setExperimentValues fills from a ScanConfiguration. Static helpers turn Page and
 * Document state into attribute maps: per-page save and delete info, document classification data,
 * lifecycle page counts and capture-type labels. Events sent before a sink is installed are not
 * forwarded, and the shared attributes carry whatever setExperimentValues last stored.
 */
package com.adobe.dcmscan.analytics;

import android.text.TextUtils;

import com.adobe.dcmanalytics.DCMAnalytics;
import com.adobe.dcmscan.BaseCameraPreview;
import com.adobe.dcmscan.ScanConfiguration;
import com.adobe.dcmscan.document.Crop;
import com.adobe.dcmscan.document.Document;
import com.adobe.dcmscan.document.Page;
import com.adobe.dcmscan.util.Helper;
import com.adobe.dcmscan.util.ScanLog;
import com.adobe.magic_clean.CCornersInfo;
import com.adobe.magic_clean.DocClassificationAnalytics;
import com.adobe.magic_clean.DocClassificationUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * The analytics module that keeps track of different scan analytics events
 * This module also stores context data for each event
 */
public final class DCMScanAnalytics {
    // Lifecycle
    private static final String LIFECYCLE_EVENT_START = "DCMScan:Lifecycle:Start";
    /**
     * The public ATTRIBUTE_ strings are context-data keys and the VALUE_ strings are values placed
     * under them. Callers build attribute maps with these same constants, so changing any text
     * changes what the installed DCMAnalytics sink receives for every event that uses it.
     */
    public static final String ATTRIBUTE_FROM_SCREEN = "adb.event.context.from_screen";
    public static final String VALUE_FROM_SCREEN_CAPTURE = "Capture";
    public static final String VALUE_FROM_SCREEN_CONFIRM_CANCEL = "Confirm Cancel";
    public static final String VALUE_FROM_SCREEN_REVIEW = "Review";
    public static final String ATTRIBUTE_LAST_ACTION = "adb.event.context.last_action";
    public static final String ATTRIBUTE_DOCUMENTS_DETECTED = "adb.event.context.number_of_documents_detected";
    public static final String VALUE_WHITE_BOARD = "WhiteBoard";
    public static final String VALUE_TORCH = "Torch";
    public static final String VALUE_REVIEW_SCAN = "Review Scan";
    public static final String VALUE_RETAKE_PHOTO = "Retake Photo";
    public static final String VALUE_CONTINUE = "Continue";
    public static final String VALUE_SYSTEM_BACK = "System Back";
    public static final String VALUE_GRAY_SCALE = "GrayScale";
    public static final String VALUE_ORIGINAL = "Original";
    public static final String VALUE_AUTO_COLOR = "AutoColor";
    private static final String LIFECYCLE_EVENT_RESTORE_SCAN_SESSION = "DCMScan:Lifecycle:Restore Scan Session";
    private static final String LIFECYCLE_EVENT_ERROR = "DCMScan:Lifecycle:Error";
    private static final String LIFECYCLE_EVENT_CANCEL = "DCMScan:Lifecycle:Cancel";
    private static final String LIFECYCLE_EVENT_SAVE = "DCMScan:Lifecycle:Save";
    /**
     * Filled by getWorkflowTypeContextData with VALUE_WORKFLOW_TYPE_MODIFY when the document is
     * being modified, and with VALUE_WORKFLOW_TYPE_NEW otherwise.
     */
    public static final String ATTRIBUTE_WORKFLOW_TYPE = "adb.event.context.workflow_type";
    public static final String VALUE_WORKFLOW_TYPE_NEW = "New";
    public static final String VALUE_WORKFLOW_TYPE_MODIFY = "Modify";
    public static final String ATTRIBUTE_TIMESPAN = "adb.event.context.timespan";
    public static final String ATTRIBUTE_NUMBER_PHOTOS_TAKEN = "adb.event.context.number_photos_taken";
    public static final String ATTRIBUTE_GRAND_AVG_MILLIS = "adb.event.context.grand_avg_millis";
    public static final String ATTRIBUTE_SAVE_PAGES = "adb.event.context.pages";
    public static final String VALUE_AUTO = "Auto";

    // Workflow
    private static final String WORKFLOW_EVENT_REVIEW = "DCMScan:Workflow:Review";
    private static final String WORKFLOW_EVENT_REORDER_STARTED = "DCMScan:Workflow:Reorder Started";
    private static final String WORKFLOW_EVENT_CROP_STARTED = "DCMScan:Workflow:Crop Started";
    private static final String WORKFLOW_EVENT_ADD_FROM_CAMERA = "DCMScan:Workflow:Add from Camera";
    private static final String WORKFLOW_EVENT_ADD_FROM_DOCUMENT_DETECTION = "DCMScan:Workflow:Add from Document Detection";
    private static final String WORKFLOW_EVENT_TOGGLE_DOCUMENTS_ONLY = "DCMScan:Workflow:Toggle Documents Only";
    private static final String WORKFLOW_EVENT_ADD_FROM_LIBRARY = "DCMScan:Workflow:Add from Library";
    private static final String WORKFLOW_EVENT_START_REVIEW_EDIT_NAME = "DCMScan:Workflow:Start Review Edit Name";
    private static final String WORKFLOW_EVENT_MANUAL_SHUTTER_PRESS = "DCMScan:Workflow:Manual Shutter Press";
    public static final String ATTRIBUTE_AUTO_CAPTURE_TOGGLE = "adb.event.context.auto_capture_toggle";
    private static final String WORKFLOW_EVENT_TOGGLE_AUTO_CAPTURE = "DCMScan:Workflow:Toggle Auto Capture";
    private static final String WORKFLOW_EVENT_TOGGLE_FLASH = "DCMScan:Workflow:Toggle Flash";
    public static final String ATTRIBUTE_FLASH_TOGGLE = "adb.event.context.flash_toggle";
    public static final String ATTRIBUTE_APPLY_TO_ALL_PAGES = "adb.event.context.apply_to_all_pages";
    private static final String WORKFLOW_EVENT_TOGGLE_APPLY_CLEAN_OPTION = "DCMScan:Workflow:Toggle Apply Clean Option";
    private static final String WORKFLOW_EVENT_START_CANCEL_FROM_REVIEW = "DCMScan:Workflow:Start Cancel from Review";
    private static final String WORKFLOW_EVENT_START_CANCEL_FROM_CAPTURE = "DCMScan:Workflow:Start Cancel from Capture";
    private static final String WORKFLOW_EVENT_CROP_TO_AUTO_DETECT = "DCMScan:Workflow:Crop to Auto Detect";
    private static final String WORKFLOW_EVENT_CROP_TO_NO_CROP = "DCMScan:Workflow:Crop to No Crop";
    private static final String WORKFLOW_EVENT_CROP_SCREEN_ROTATE = "DCMScan:Workflow:Crop Screen Rotate";
    private static final String WORKFLOW_EVENT_START_DELETE_FROM_CAPTURE = "DCMScan:Workflow:Start Delete from Capture";
    private static final String WORKFLOW_EVENT_COLLAPSE_DELETE_FROM_CAPTURE = "DCMScan:Workflow:Collapse Delete from Capture";
    /**
     * trackCropInCaptureDismissed fills these two keys: the button title passes through as given,
     * and the modified flag becomes VALUE_YES or VALUE_NO.
     */
    public static final String ATTRIBUTE_BUTTON_SELECTED = "adb.event.context.button_selected";
    public static final String ATTRIBUTE_MODIFIED = "adb.event.context.modified";
    public static final String VALUE_YES = "Yes";
    public static final String VALUE_NO = "No";
    public static final String VALUE_OFF = "Off";
    public static final String VALUE_ON = "On";
    private static final String WORKFLOW_EVENT_DISMISS_ADJUST_BORDERS_DIALOG = "DCMScan:Workflow:Dismiss Adjust Borders Dialog";
    public static final String ATTRIBUTE_ADJUST_BORDERS = "adb.event.context.adjust_borders";
    /**
     * ATTRIBUTE_AUTO_CAPTURE_USED is Yes when a deleted page holds live-edge corner info. The
     * ratio and cleaning-options keys receive the comma-separated counts that setLifecyclePageInfo
     * builds.
     */
    public static final String ATTRIBUTE_AUTO_CAPTURE_USED = "adb.event.context.auto_capture_used";
    public static final String ATTRIBUTE_AUTO_CAPTURE_RATIO = "adb.event.context.auto_capture_ratio";
    /**
     * The singular key holds one page's label from cleanValueFromCleanLevel. The plural key holds
     * the four-count string from setLifecyclePageInfo.
     */
    public static final String ATTRIBUTE_CLEANING_OPTION = "adb.event.context.cleaning_option";
    public static final String ATTRIBUTE_CLEANING_OPTIONS = "adb.event.context.cleaning_options";
    private static final String WORKFLOW_EVENT_TAP_EMPTY_THUMBNAIL = "DCMScan:Workflow:Tap Empty Thumbnail";
    private static final String WORKFLOW_EVENT_INACTIVE_THUMBNAIL_COACHMARK_SHOWN = "DCMScan:Workflow:Inactive Thumbnail Coachmark Shown";
    private static final String CAPTURE_EVENT_DOCUMENT_DETECTION = "DCMScan:Capture:Document Detection";
    private static final String CAPTURE_EVENT_CAMERA = "DCMScan:Capture:Camera";
    private static final String CAPTURE_EVENT_CAMERA_INFO = "DCMScan:Capture:Camera Info";
    private static final String CLEAN_EVENT_MANUAL_CLEAN = "DCMScan:Clean:Manual Clean";

    // Capture
    private static final String CAPTURE_EVENT_LIBRARY = "DCMScan:Capture:Library";
    private static final String CAPTURE_EVENT_CROP_IN_CAPTURE_SHOWN = "DCMScan:Capture:Crop In Capture Shown";
    private static final String CAPTURE_EVENT_CROP_IN_CAPTURE_DISMISSED = "DCMScan:Capture:Crop In Capture Dismissed";
    public static final String VALUE_IN_CAPTURE = "In Capture";
    public static final String VALUE_IN_REVIEW = "In Review";
    public static final String ATTRIBUTE_ALL_FILES = "adb.event.context.all_files";
    public static final String ATTRIBUTE_DOC_FILES = "adb.event.context.doc_files";
    public static final String ATTRIBUTE_SCANNED_FILES = "adb.event.context.scanned_files";
    public static final String ATTRIBUTE_SCANNED_AVG_MILLIS = "adb.event.context.scanned_avg_millis";
    public static final String ATTRIBUTE_MC_SMALL_DETECTION_FILES = "adb.event.context.mc_small_detection_files";
    public static final String ATTRIBUTE_MC_SMALL_DETECTION_AVG_MILLIS = "adb.event.context.mc_small_detection_avg_millis";
    public static final String ATTRIBUTE_MC_SMALL_DETECTION_MILLIS = "adb.event.context.mc_small_detection_millis";
    public static final String ATTRIBUTE_MC_FIRST_DETECTION_FILES = "adb.event.context.mc_first_detection_files";
    public static final String ATTRIBUTE_MC_FIRST_DETECTION_AVG_MILLIS = "adb.event.context.mc_first_detection_avg_millis";
    public static final String ATTRIBUTE_MC_FIRST_DETECTION_MILLIS = "adb.event.context.mc_first_detection_millis";
    public static final String ATTRIBUTE_MC_FULL_DETECTION_FILES = "adb.event.context.mc_full_detection_files";
    public static final String ATTRIBUTE_MC_FULL_DETECTION_AVG_MILLIS = "adb.event.context.mc_full_detection_avg_millis";
    public static final String ATTRIBUTE_MC_FULL_DETECTION_MILLIS = "adb.event.context.mc_full_detection_millis";
    public static final String ATTRIBUTE_MC_DETECTION_MILLIS = "adb.event.context.mc_detection_millis";
    public static final String ATTRIBUTE_CANCEL_CAPTURE_IMMEDIATELY_AFTER_LAUNCH = "adb.event.context.cancel_capture_immediately_after_launch";
    public static final String ATTRIBUTE_AUTO_LAUNCHED = "adb.event.context.auto_launched";
    public static final String ATTRIBUTE_DETECTED_DOCS = "adb.event.context.detected_docs";
    public static final String ATTRIBUTE_CAMERA_TORCH_SUPPORTED = "adb.event.context.torch_supported";
    public static final String ATTRIBUTE_CAMERA_FLASH_SUPPORTED = "adb.event.context.flash_supported";
    public static final String ATTRIBUTE_CAMERA_CONTINUOUS_FOCUS_SUPPORTED = "adb.event.context.continuous_focus_supported";
    public static final String ATTRIBUTE_CAMERA_ZOOM_SUPPORTED = "adb.event.context.zoom_supported";
    public static final String ATTRIBUTE_CAMERA_RESOLUTION_HEIGHT = "adb.event.context.resolution_height";
    public static final String ATTRIBUTE_CAMERA_RESOLUTION_WIDTH = "adb.event.context.resolution_width";
    public static final String ATTRIBUTE_CAMERA_ZOOM = "adb.event.context.zoom";
    public static final String ATTRIBUTE_CAMERA_CONTRAST_LEVEL = "adb.event.context.contrast_level";
    public static final String ATTRIBUTE_CAMERA_EDGES_DETECTED = "adb.event.context.edges_detected";
    public static final String ATTRIBUTE_CAMERA_LIVE_EDGE = "adb.event.context.live_edge";
    public static final String ATTRIBUTE_CAMERA_LIVE_EDGE_DETECTED = "adb.event.context.live_edge_detected";
    public static final String ATTRIBUTE_CAMERA_CROPPED_DOCUMENT_RATIO = "adb.event.context.cropped_document_ratio";
    public static final String ATTRIBUTE_CAMERA_IMAGE_CLEANED = "adb.event.context.image_cleaned";
    public static final String ATTRIBUTE_CAMERA_NUMBER_OF_CONTRAST_MODE_SWITCHES = "adb.event.context.number_of_contrast_mode_switches";
    public static final String ATTRIBUTE_CAMERA_NUMBER_OF_INVALID_DETECTIONS = "adb.event.context.number_of_invalid_detections";
    public static final String ATTRIBUTE_CAMERA_ORIENTATION = "adb.event.context.orientation";
    public static final String ATTRIBUTE_CAMERA_FLASH = "adb.event.context.flash";
    public static final String ATTRIBUTE_CAMERA_RUNNING_CAMERA2 = "adb.event.context.running_camera2";
    public static final String ATTRIBUTE_CAMERA_CAN_DO_CAMERA2 = "adb.event.context.can_do_camera2";
    public static final String ATTRIBUTE_CV_DOCUMENT_TRACKING = "adb.event.context.cv_document_tracking";
    public static final String ATTRIBUTE_DOCUMENT_STATUS = "adb.event.context.document_status";
    public static final String VALUE_DOCUMENT_STATUS_UNMODIFIED = "Unmodified";
    public static final String VALUE_DOCUMENT_STATUS_MODIFIED = "Modified";
    public static final String VALUE_DOCUMENT_STATUS_NON_EMPTY = "Non-empty";
    public static final String VALUE_DOCUMENT_STATUS_EMPTY = "Empty";
    /**
     * Both quad keys hold the eight-field string from getQuadString, built from the page's
     * live-edge corners and from its post-capture corners. A key is set only when the matching
     * corners exist.
     */
    public static final String ATTRIBUTE_QUAD_LIVE_BOUNDARY = "adb.event.context.detected_quadrilateral_info_live_boundary";
    public static final String ATTRIBUTE_QUAD_POST_CAPTURE = "adb.event.context.detected_quadrilateral_info_post_capture";
    /**
     * The area ratio and the two center-bias keys hold integers: addCropRelatedContextData
     * multiplies a fraction by 100 and rounds it, so an area of 0.456 is stored as 46.
     */
    public static final String ATTRIBUTE_FINAL_CROPPED_AREA_RATIO = "adb.event.context.final_cropped_area_ratio";
    public static final String ATTRIBUTE_USER_CROP_DIRECTION = "adb.event.context.user_crop_direction";
    public static final String VALUE_CROP_DIRECTION_FINE_TUNE = "Fine Tune";
    public static final String VALUE_CROP_DIRECTION_IN = "Crop In";
    public static final String VALUE_CROP_DIRECTION_OUT = "Crop Out";
    public static final String VALUE_CROP_DIRECTION_OTHER = "Other";
    public static final String ATTRIBUTE_CROP_AREA_CENTER_X_BIAS = "adb.event.context.crop_area_center_x_bias";
    public static final String ATTRIBUTE_CROP_AREA_CENTER_Y_BIAS = "adb.event.context.crop_area_center_y_bias";
    /**
     * Holds the eight coordinates from getManualCropPoints, and is present only for manually
     * cropped pages.
     */
    public static final String ATTRIBUTE_MANUAL_CROP_POINTS = "adb.event.context.detected_manual_crop_points";
    public static final String ATTRIBUTE_DEVICE_ROTATION_OFFSET = "adb.event.context.device_rotation_offset";
    /**
     * The first key holds a bucket label from getCleaningDuration, and the second holds the raw
     * millisecond count from Page.getCleanDuration.
     */
    public static final String ATTRIBUTE_CLEANING_DURATION = "adb.event.context.cleaning_duration";
    public static final String ATTRIBUTE_CLEANING_DURATION_ACTUAL = "adb.event.context.cleaning_duration_actual";
    public static final String ATTRIBUTE_NUMBER_OF_LIVE_EDGE_RESTART_DUE_TO_MOVEMENT = "adb.event.context.number_of_live_edge_restart_due_to_movement";
    public static final String ATTRIBUTE_PREVIOUS_AUTO_CAPTURE_STATUS = "adb.event.context.previous_auto_capture_status";
    public static final String ATTRIBUTE_TOGGLE_ON = "adb.event.context.toggle_on";
    public static final String ATTRIBUTE_ELAPSED_MILLIS = "adb.event.context.elapsed_millis";
    public static final String ATTRIBUTE_MANUAL_SHUTTER_PRESS = "adb.event.context.manual_shutter_press";

    /**
     * Labels that captureTypeValueFromCaptureType returns for each Page.CaptureMode; any mode
     * without its own case maps to VALUE_CAPTURE_TYPE_DOCUMENT.
     */
    public static final String VALUE_CAPTURE_TYPE_BUSINESS_CARD = "Business Card";
    public static final String VALUE_CAPTURE_TYPE_DOCUMENT = "Document";
    public static final String VALUE_CAPTURE_TYPE_WHITEBOARD = "Whiteboard";
    public static final String VALUE_CAPTURE_TYPE_FORM = "Form";
    public static final String VALUE_HIGH = "High";
    public static final String VALUE_LOW = "Low";
    /**
     * Labels that classifierEnumToValue returns for the classifier enum; any classification
     * without a case maps to VALUE_DOCUMENT_TYPE_OTHER.
     */
    public static final String VALUE_DOCUMENT_TYPE_WHITE_BOARD = "White Board";
    public static final String VALUE_DOCUMENT_TYPE_BUSINESS_CARD = "Business Card";
    public static final String VALUE_DOCUMENT_TYPE_OTHER = "Other";
    public static final String VALUE_DOCUMENT_TYPE_RECEIPT = "Receipt";
    public static final String VALUE_DOCUMENT_TYPE_FORM = "Form";
    /**
     * Bucket labels chosen by getCleaningDuration. Each upper bound is inclusive, so exactly 500
     * ms falls in the 250–500 bucket and 501 ms falls in the 500–1000 bucket.
     */
    public static final String VALUE_LESS_THAN_250MS = "Less than 250ms";
    public static final String VALUE_BETWEEN_250MS_AND_500MS = "Between 250ms and 500ms";
    public static final String VALUE_BETWEEN_500MS_AND_1000MS = "Between 500ms and 1000ms";
    public static final String VALUE_BETWEEN_1000MS_AND_1500MS = "Between 1000ms and 1500ms";
    public static final String VALUE_BETWEEN_1500MS_AND_2000MS = "Between 1500ms and 2000ms";
    public static final String VALUE_BETWEEN_2000MS_AND_2500MS = "Between 2000ms and 2500ms";
    public static final String VALUE_BETWEEN_2500MS_AND_3000MS = "Between 2500ms and 3000ms";
    public static final String VALUE_BETWEEN_3000MS_AND_3500MS = "Between 3000ms and 3500ms";
    public static final String VALUE_BETWEEN_3500MS_AND_4000MS = "Between 3500ms and 4000ms";
    public static final String VALUE_BETWEEN_4000MS_AND_4500MS = "Between 4000ms and 4500ms";
    public static final String VALUE_BETWEEN_4500MS_AND_5000MS = "Between 4500ms and 5000ms";
    public static final String VALUE_MORE_THAN_5000MS = "More than 5000ms";
    public static final String VALUE_LANDSCAPE = "Landscape";
    public static final String VALUE_PORTRAIT = "Portrait";
    public static final String VALUE_LAST_CROP_ACTION_NO_CROP = "No Crop";
    public static final String VALUE_LAST_CROP_ACTION_AUTO_DETECT = "Auto Detect";
    public static final String VALUE_LAST_CROP_ACTION_MANUAL_ONLY = "Manual Only";
    public static final String VALUE_LAST_CROP_ACTION_NO_CROP_THEN_MANUAL = "No Crop then Manual";
    public static final String VALUE_LAST_CROP_ACTION_AUTO_DETECT_THEN_MANUAL = "Auto Detect then Manual";

    // Operation
    private static final String OPERATION_EVENT_CANCEL_SCAN = "DCMScan:Operation:Cancel Scan";
    /**
     * The crop-in-capture keys, the experiment group key and ATTRIBUTE_CV_DOCUMENT_TRACKING are
     * written into every event by addCommonContextData, not by individual callers.
     */
    public static final String ATTRIBUTE_CONFIDENT_CROP = "adb.event.context.confident_crop";
    public static final String ATTRIBUTE_CROP_EXPERIMENT_GROUP_NAME = "adb.event.context.experiment_crop_in_capture_group";
    public static final String ATTRIBUTE_CROP_IN_CAPTURE_ENABLED = "adb.event.context.crop_in_capture_enabled";
    public static final String ATTRIBUTE_CROP_IN_CAPTURE_TYPE = "adb.event.context.crop_in_capture_type";
    private static final String OPERATION_EVENT_CROP_FAILURE = "DCMScan:Operation:MC Crop Failed";
    private static final String OPERATION_CLEAN_EVENT_FAILURE = "DCMScan:Operation:MC Clean Failed";
    private static final String OPERATION_EVENT_ROTATE = "DCMScan:Operation:Rotate";
    public static final String ATTRIBUTE_ROTATION = "adb.event.context.rotation";
    private static final String OPERATION_EVENT_REORDER = "DCMScan:Operation:Reorder";
    private static final String OPERATION_EVENT_DELETE = "DCMScan:Operation:Delete";
    private static final String OPERATION_EVENT_DELETE_PAGE_INFO = "DCMScan:Operation:Delete Page Info";
    private static final String OPERATION_EVENT_SAVE_PAGE_INFO = "DCMScan:Operation:Save Page Info";
    private static final String OPERATION_EVENT_CROP = "DCMScan:Operation:Crop";
    private static final String OPERATION_EVENT_RENAME_FROM_REVIEW = "DCMScan:Operation:Rename from Review";
    private static final String OPERATION_EVENT_DETECTION = "DCMScan:Operation:Doc Detect";
    private static final String OPERATION_EVENT_DETECTION_IMPORT = "DCMScan:Operation:Doc Detect Import";
    private static final String OPERATION_EVENT_REVIEW_AND_SAVE_SCANS = "DCMScan:Operation:Review and Save Scans";
    private static final String OPERATION_EVENT_IMAGE_CLASSIFIED = "DCMScan:Operation:Image Classified";
    public static final String ATTRIBUTE_CAPTURE_TYPE = "adb.event.context.capture_type";
    public static final String ATTRIBUTE_DOCUMENT_TYPE = "adb.event.context.document_type";
    /**
     * Passed to the DocClassificationAnalytics constructor in docClassificationAnalytics; that
     * object then supplies the event name and the context data.
     */
    private static final String DOC_CLASSIFICATION_APP_ID = "Scan";

    private static final String OPERATION_EVENT_TURN_OFF_AUTO_CAPTURE = "DCMScan:Operation:Turn Off Auto Capture";

    private static final String OPERATION_EVENT_RESUME_CAPTURE_FROM_CANCEL = "DCMScan:Operation:Resume Capture from Cancel";

    private static final String OPERATION_EVENT_CAPTURE_TYPE_SELECTOR_INTERACTED = "DCMScan:Operation:Capture Type Selector Interacted";

    /**
     * Created on the first getInstance call and kept for the rest of the process, so the
     * experiment fields below persist across scan sessions.
     */
    private static DCMScanAnalytics sInstance;

    /**
     * Experiment state copied from the ScanConfiguration in setExperimentValues and attached to
     * every event by addCommonContextData. Before that call these fields hold null or false, so
     * events carry null experiment values and Off flags.
     */
    private String mCropExperimentGroup = null;

    /**
     * Whether cropping in the capture screen is enabled or not.
     */
    private boolean mCropInCaptureEnabled = false;
    /**
     * Holds a label from cropTypeToString: Enabled, Single Page Optimized or Disabled.
     */
    private String mCropInCaptureType = null;
    /**
     * Reported under ATTRIBUTE_CV_DOCUMENT_TRACKING as On when true and Off when false.
     */
    private boolean mIsDocumentTrackingEnabled = false;

    // Shared analytics instance that receives all tracked events
    private static DCMAnalytics sSharedAnalyticsInstance;

    /**
     * Retrieve an instance of the analytics module
     * @return the analytics module instance
     */
    public synchronized static DCMScanAnalytics getInstance() {
        // Because the method is synchronized, two threads making the first call at the same time
        // still create only one instance.
        if (sInstance == null) {
            sInstance = new DCMScanAnalytics();
        }

        return sInstance;
    }

    /**
     * Stores the sink that trackEvent forwards to. Passing null stops forwarding, and trackEvent
     * then neither sends nor logs anything.
     */
    public synchronized static void setSharedAnalytics(DCMAnalytics sharedAnalyticsInstance){
        sSharedAnalyticsInstance = sharedAnalyticsInstance;
    }

    /**
     * Send the start lifecycle analytics
     * @param mapParam the extra values to send with the analytics system
     */
    public void trackLifecycleStart(HashMap<String, Object> mapParam) {
        // The caller's map is handed on as-is, and addCommonContextData writes the shared
        // attributes into that same map object.
        trackEvent(LIFECYCLE_EVENT_START, mapParam);
    }

    /**
     * Send the restore scan session lifecycle analytics
     */
    public void trackLifecycleRestoreScanSession() {
        // Passing null is allowed: addCommonContextData replaces it with a fresh map, so this
        // event still carries the four shared attributes.
        trackEvent(LIFECYCLE_EVENT_RESTORE_SCAN_SESSION, null);
    }

    /**
     * Send the error lifecycle analytics
     */
    public void trackLifecycleError() {
        trackEvent(LIFECYCLE_EVENT_ERROR,null);
    }

    /**
     * Send the cancel lifecycle analytics
     * @param mapParam Key value pair of attributes to send along with the event
     */
    public void trackLifecycleCancel(HashMap<String, Object> mapParam) {
        trackEvent(LIFECYCLE_EVENT_CANCEL, mapParam);
    }

    /**
     * Send the save lifecycle analytics
     * @param mapParam Key value pair of attributes to send along with the event
     */
    public void trackLifecycleSave(HashMap<String, Object> mapParam) {
        trackEvent(LIFECYCLE_EVENT_SAVE, mapParam);
    }

    /**
     * Send the review workflow analytics
     * @param mapParam Key value pairs of attributes to send along with the event
     */
    public void trackWorkflowReview(HashMap<String, Object> mapParam) {
        trackEvent(WORKFLOW_EVENT_REVIEW, mapParam);
    }

    /**
     * Send the start reorder workflow analytics
     */
    public void trackWorkflowReorderStarted() {
        trackEvent(WORKFLOW_EVENT_REORDER_STARTED, null);
    }

    /**
     * Send the crop started workflow analytics
     */
    public void trackWorkflowCropStarted() {
        trackEvent(WORKFLOW_EVENT_CROP_STARTED, null);
    }

    /**
     * Send the add from camera workflow analytics
     */
    public void trackWorkflowAddFromCamera() {
        trackEvent(WORKFLOW_EVENT_ADD_FROM_CAMERA, null);
    }

    /**
     * Send the add from static document detection workflow analytics
     */
    public void trackWorkflowAddFromDocumentDetection() {
        trackEvent(WORKFLOW_EVENT_ADD_FROM_DOCUMENT_DETECTION, null);
    }

    /**
     * Send the toggle documents only workflow analytics
     * @param mapParam Key value pairs of attributes
     */
    public void trackWorkflowToggleDocumentsOnly(HashMap<String, Object> mapParam) {
        trackEvent(WORKFLOW_EVENT_TOGGLE_DOCUMENTS_ONLY, mapParam);
    }

    /**
     * Send the add from library workflow analytics
     * @param mapParam Key value pairs of attributes to send along with the event
     */
    public void trackWorkflowAddFromLibrary(HashMap<String, Object> mapParam) {
        trackEvent(WORKFLOW_EVENT_ADD_FROM_LIBRARY, mapParam);
    }

    /**
     * Send the start review edit name workflow analytics
     */
    public void trackWorkflowStartReviewEditName() {
        trackEvent(WORKFLOW_EVENT_START_REVIEW_EDIT_NAME, null);
    }

    /**
     * Send the manual shutter press workflow analytics
     */
    public void trackWorkflowManualShutterPress() {
        trackEvent(WORKFLOW_EVENT_MANUAL_SHUTTER_PRESS, null);
    }

    /**
     * Send the auto capture toggle workflow analytics
     * @param  mapParam Key value pair of attributes to send along with the event
     */
    public void trackWorkflowToggleAutoCapture(HashMap<String, Object> mapParam) {
        // The caller is expected to fill the map with keys such as ATTRIBUTE_AUTO_CAPTURE_TOGGLE;
        // this method adds nothing of its own.
        trackEvent(WORKFLOW_EVENT_TOGGLE_AUTO_CAPTURE, mapParam);
    }

    /**
     * Send the toggle flash workflow analytics
     * @param mapParam Key value pairs of attributes to send along with the event
     */
    public void trackWorkflowToggleFlash(HashMap<String, Object> mapParam) {
        trackEvent(WORKFLOW_EVENT_TOGGLE_FLASH, mapParam);
    }

    /**
     * Send the toggle apply clean option workflow analytics
     * @param mapParam Key value pairs of attributes to send along with the event
     */
    public void trackWorkflowToggleApplyCleanOption(HashMap<String, Object> mapParam) {
        trackEvent(WORKFLOW_EVENT_TOGGLE_APPLY_CLEAN_OPTION, mapParam);
    }

    /**
     * Send the cancel from review workflow analytics
     * @param mapParam Key value pairs of attributes to send along with the event
     */
    public void trackWorkflowStartCancelFromReview(HashMap<String, Object> mapParam) {
        trackEvent(WORKFLOW_EVENT_START_CANCEL_FROM_REVIEW, mapParam);
    }

    /**
     * Send the cancel from capture workflow analytics
     * @param mapParam Key value pairs of attributes to send along with the event
     */
    public void trackWorkflowStartCancelFromCapture(HashMap<String, Object> mapParam) {
        trackEvent(WORKFLOW_EVENT_START_CANCEL_FROM_CAPTURE, mapParam);
    }

    /**
     * Send the crop to auto detect workflow analytics
     */
    public void trackWorkflowCropToAutoDetect() {
        trackEvent(WORKFLOW_EVENT_CROP_TO_AUTO_DETECT, null);
    }

    /**
     * Sends the crop-to-no-crop workflow event, carrying only the shared context attributes.
     */
    public void trackWorkflowCropToNoCrop() {
        trackEvent(WORKFLOW_EVENT_CROP_TO_NO_CROP, null);
    }

    /**
     * Send the crop screen rotate workflow analytics
     */
    public void trackWorkflowCropScreenRotate() {
        trackEvent(WORKFLOW_EVENT_CROP_SCREEN_ROTATE, null);
    }

    /**
     * Send the delete from capture workflow analytics
     * @param mapParam Key value pairs of attributes to send along with the event
     */
    public void trackWorkflowStartDeleteFromCapture(HashMap<String, Object> mapParam) {
        trackEvent(WORKFLOW_EVENT_START_DELETE_FROM_CAPTURE, mapParam);
    }

    /**
     * Send the collapse delete from capture workflow analytics
     * @param mapParam Key value pairs of attributes to send along with the event
     */
    public void trackWorkflowCollapseDeleteFromCapture(HashMap<String, Object> mapParam) {
        trackEvent(WORKFLOW_EVENT_COLLAPSE_DELETE_FROM_CAPTURE, mapParam);
    }

    /**
     * Send the crop operation analytics
     * @param mapParam Key value pairs of attributes to send along with the event
     */
    public void trackOperationCrop(HashMap<String, Object> mapParam) {
        trackEvent(OPERATION_EVENT_CROP, mapParam);
    }

    /**
     * Send the delete operation analytics
     * @param mapParam Key value pairs of attributes to send along with the event
     */
    public void trackOperationDelete(HashMap<String, Object> mapParam) {
        trackEvent(OPERATION_EVENT_DELETE, mapParam);
    }

    /**
     * Send the delete page operation analytics
     * @param mapParam Key value pairs of attributes to send along with the event
     */
    public void trackOperationDeletePageInfo(HashMap<String, Object> mapParam) {
        trackEvent(OPERATION_EVENT_DELETE_PAGE_INFO, mapParam);
    }

    /**
     * Send the save page operation analytics
     * @param mapParam Key value pairs of attributes to send along with the event
     */
    public void trackOperationSavePageInfo(HashMap<String, Object> mapParam) {
        trackEvent(OPERATION_EVENT_SAVE_PAGE_INFO, mapParam);
    }

    /**
     * Send the crop failure operation analytics
     */
    public void trackOperationCropFailure() {
        trackEvent(OPERATION_EVENT_CROP_FAILURE, null);
    }

    /**
     * Send the clean failure operation analytics
     */
    public void trackOperationCleanFailure() {
        trackEvent(OPERATION_CLEAN_EVENT_FAILURE, null);
    }

    /**
     * Send the rotate operation analytics
     */
    public void trackOperationRotate() {
        trackEvent(OPERATION_EVENT_ROTATE, null);
    }

    /**
     * Send the reorder operation analytics
     */
    public void trackOperationReorder() {
        trackEvent(OPERATION_EVENT_REORDER, null);
    }

    /**
     * Send the rename from review operation analytics
     */
    public void trackOperationRenameFromReview() {
        trackEvent(OPERATION_EVENT_RENAME_FROM_REVIEW, null);
    }

    /**
     * Send the cancel scan operation analytics
     * @param mapParam Key value pairs of attributes to send along with the event
     */
    public void trackOperationCancelScan(HashMap<String, Object> mapParam) {
        trackEvent(OPERATION_EVENT_CANCEL_SCAN, mapParam);
    }

    /**
     * Send the static document detection operation analytics
     * @param mapParam Key value pairs of attributes to send along with the event
     */
    public void trackOperationDocumentDetection(HashMap<String, Object> mapParam) {
        trackEvent(OPERATION_EVENT_DETECTION, mapParam);
    }

    /**
     * Send the static document detection import operation analytics
     * @param mapParam Key value pairs of attributes to send along with the event
     */
    public void trackOperationDocumentDetectionImport(HashMap<String, Object> mapParam) {
        trackEvent(OPERATION_EVENT_DETECTION_IMPORT, mapParam);
    }

    /**
     * Send the review and save operation analytics
     */
    public void trackOperationReviewAndSaveScans() {
        trackEvent(OPERATION_EVENT_REVIEW_AND_SAVE_SCANS, null);
    }

    /**
     * Send the library capture analytics
     */
    public void trackCaptureLibrary() {
        trackEvent(CAPTURE_EVENT_LIBRARY, null);
    }

    /**
     * Send the capture crop in capture analytics
     * @param fromScreen the name of the screen where the crop in capture notification was shown
     */
    public void trackCropInCaptureShown(String fromScreen) {
        // A fresh map is built on each call, so no state carries over between crop-in-capture
        // events.
        HashMap<String, Object> mapParam = new HashMap<>();
        mapParam.put(ATTRIBUTE_FROM_SCREEN, fromScreen);
        trackEvent(CAPTURE_EVENT_CROP_IN_CAPTURE_SHOWN, mapParam);
    }

    /**
     * Send the dismiss crop in capture analytics
     * @param buttonSelected the title of the button selected while dismissing
     * @param modified whether the document is modified or not
     * @param fromScreen the name of the screen where the crop in capture notification was shown
     */
    public void trackCropInCaptureDismissed(String buttonSelected, boolean modified, String fromScreen) {
        HashMap<String, Object> mapParam = new HashMap<>();
        mapParam.put(ATTRIBUTE_BUTTON_SELECTED, buttonSelected);
        // The boolean is recorded as the Yes/No strings rather than as a Boolean, matching how the
        // other flags in this class are sent.
        mapParam.put(ATTRIBUTE_MODIFIED, modified ? VALUE_YES : VALUE_NO);
        mapParam.put(ATTRIBUTE_FROM_SCREEN, fromScreen);
        trackEvent(CAPTURE_EVENT_CROP_IN_CAPTURE_DISMISSED, mapParam);
    }

    /**
     * Send the dismiss adjust borders dialog workflow analytics
     * @param adjustBorders the answer selected in the dialog
     */
    public void trackDismissAdjustBordersDialog(String adjustBorders) {
        HashMap<String, Object> mapParam = new HashMap<>();
        // The answer string is passed through unchanged under ATTRIBUTE_ADJUST_BORDERS.
        mapParam.put(ATTRIBUTE_ADJUST_BORDERS, adjustBorders);
        trackEvent(WORKFLOW_EVENT_DISMISS_ADJUST_BORDERS_DIALOG, mapParam);
    }

    /**
     * Send the tap empty thumbnail workflow analytics
     */
    public void trackTapEmptyThumbnail() {
        trackEvent(WORKFLOW_EVENT_TAP_EMPTY_THUMBNAIL, null);
    }

    /**
     * Send the inactive thumbnail coach mark shown workflow analytics
     */
    public void trackInactiveThumbnailCoachmarkShown() {
        trackEvent(WORKFLOW_EVENT_INACTIVE_THUMBNAIL_COACHMARK_SHOWN, null);
    }

    /**
     * Send the document detection capture analytics
     * @param mapParam Key value pairs of attributes to send along with the event
     */
    public void trackCaptureDocumentDetection(HashMap<String, Object> mapParam) {
        trackEvent(CAPTURE_EVENT_DOCUMENT_DETECTION, mapParam);
    }

    /**
     * Send the camera capture analytics
     * @param mapParam Key value pairs of attributes to send along with the event
     */
    public void trackCaptureCamera(HashMap<String, Object> mapParam) {
        trackEvent(CAPTURE_EVENT_CAMERA, mapParam);
    }

    /**
     * Send the camera info capture analytics
     * @param mapParam Key value pairs of attributes to send along with the event
     */
    public void trackCameraInfo(HashMap<String, Object> mapParam) {
        trackEvent(CAPTURE_EVENT_CAMERA_INFO, mapParam);
    }

    /**
     * Send the manual clean analytics
     * @param mapParam Key value pairs of attributes to send along with the event
     */
    public void trackCleanManualClean(HashMap<String, Object> mapParam) {
        trackEvent(CLEAN_EVENT_MANUAL_CLEAN, mapParam);
    }

    /**
     * Send the analytics event to the analytics engine with optional attributes and actions
     * @param event The name of the event
     * @param mapParam Key value pairs of attributes send along with the event
     */
    public void trackEvent(String event, HashMap<String, Object> mapParam) {
        // Reads the static field once into a local, so the null check and the call below use the
        // same reference even if setSharedAnalytics runs at the same moment.
        DCMAnalytics sharedAnalytics = sSharedAnalyticsInstance;
        if (sharedAnalytics != null) {
            // The map that reaches the sink is the caller's map, now holding the common
            // attributes, or a new map when the caller passed null.
            sharedAnalytics.trackEvent(event, addCommonContextData(mapParam));

            // The log line is written only when an event is actually forwarded, so a missing log
            // entry means no sink was installed.
            ScanLog.d("analytics", "Logging analytics event: " + event);
        }
    }

    private HashMap<String, Object> addCommonContextData(HashMap<String, Object> attributes) {
        // Track methods without attributes pass null here, so a new map is needed before the
        // shared keys can be added.
        if (attributes == null) {
            attributes = new HashMap<>();
        }
        // These puts overwrite any caller value under the same keys, and they always add all four
        // keys, even when the type or group value is null.
        attributes.put(ATTRIBUTE_CROP_IN_CAPTURE_ENABLED, mCropInCaptureEnabled ? VALUE_ON : VALUE_OFF);
        attributes.put(ATTRIBUTE_CROP_IN_CAPTURE_TYPE, mCropInCaptureType);
        attributes.put(ATTRIBUTE_CROP_EXPERIMENT_GROUP_NAME, mCropExperimentGroup);
        // The flag is reported as Off when document tracking is disabled and On when it is
        // enabled.
        attributes.put(ATTRIBUTE_CV_DOCUMENT_TRACKING, !mIsDocumentTrackingEnabled ? VALUE_OFF : VALUE_ON);
        return attributes;
    }

    /**
     * Set experiment values in the analytics that gets shared between all events.
     * @param configuration a ScanConfiguration object as defined in the client app
     */
    public static void setExperimentValues(ScanConfiguration configuration) {
        // The null check on analytics below is paired with a configuration check; only a null
        // configuration skips the update and keeps the previously stored values.
        DCMScanAnalytics analytics = DCMScanAnalytics.getInstance();
        if (analytics != null && configuration != null) {
            analytics.mCropExperimentGroup = configuration.cropExperimentName();
            // The On/Off flag comes from Helper.shouldShowAdjustBordersAlways applied to the
            // configuration value, not from the raw configuration value itself.
            analytics.mCropInCaptureEnabled = Helper.shouldShowAdjustBordersAlways(configuration.cropInCaptureEnabled());
            analytics.mCropInCaptureType = cropTypeToString(configuration.cropInCaptureType());
            analytics.mIsDocumentTrackingEnabled = configuration.useOpenCVTracking();

        }
    }

    /**
     * Sends one Save Page Info event per page, in the order the document returns its pages. A null
     * document sends nothing.
     */
    public static void saveAllPagesAnalytics(Document document) {
        if (document != null) {
            for (Page page : document.getPages()) {
                savePageAnalytics(page);
            }
        }
    }

    private static void savePageAnalytics(Page page) {
        // Each page gets its own map, so optional keys from one page cannot leak into the next
        // page's event.
        HashMap<String, Object> attributes = new HashMap();

        // The quad strings and the manual crop points are added only when their helper returns a
        // value, so pages without live-edge corners, post-capture corners or a manual crop omit
        // those keys.
        String liveQuad = getLiveEdgeQuad(page);
        if (liveQuad != null) {
            attributes.put(ATTRIBUTE_QUAD_LIVE_BOUNDARY, liveQuad);
        }
        String postQuad = getPostCaptureQuad(page);
        if (postQuad != null) {
            attributes.put(ATTRIBUTE_QUAD_POST_CAPTURE, postQuad);
        }
        String manualCropPoints = getManualCropPoints(page);
        if (manualCropPoints != null) {
            attributes.put(ATTRIBUTE_MANUAL_CROP_POINTS, manualCropPoints);
        }
        String cleaningDuration = getCleaningDuration(page);
        if (cleaningDuration != null) {
            attributes.put(ATTRIBUTE_CLEANING_DURATION, cleaningDuration);
        }
        // The raw duration is always added, next to the bucket label above, so both the coarse and
        // the exact value are reported.
        attributes.put(ATTRIBUTE_CLEANING_DURATION_ACTUAL, page.getCleanDuration());

        attributes.put(ATTRIBUTE_CLEANING_OPTION, cleanValueFromCleanLevel(page.getCleanLevel()));
        // Crop attributes depend on capture metadata being present, and the capture type is
        // skipped when the page has no capture mode; both helpers write into this same map.
        addCropRelatedContextData(attributes, page);
        addCaptureTypeContextData(attributes, page.getCaptureMode());

        DCMScanAnalytics.getInstance().trackOperationSavePageInfo(attributes);
    }

    /**
     * Passes true for each page, so only the Delete Page Info event is sent per page, attributed
     * to the review screen, and the separate Delete operation event is skipped.
     */
    public static void deleteAllPagesAnalytics(Document document) {
        if (document != null) {
            for (Page page : document.getPages()) {
                deletePageAnalytics(page, true, VALUE_FROM_SCREEN_REVIEW);
            }
        }
    }

    public static void deletePageAnalytics(Page page, boolean deleteAllPagesFromReview, String fromScreen) {
        // For a single-page delete, a Delete operation event with its own small attribute map is
        // sent first, then the page-info event below.
        if (!deleteAllPagesFromReview) {
            HashMap<String, Object> deleteOperationAttributes = new HashMap();
            // A page counts as auto-captured when it holds live-edge corner info;
            // setLifecyclePageInfo uses the same test.
            boolean autoCaptureUsed = page.getLiveEdgeCornersInfo() != null;
            deleteOperationAttributes.put(ATTRIBUTE_AUTO_CAPTURE_USED, autoCaptureUsed ? VALUE_YES : VALUE_NO);
            int cleanLevel = page.getCleanLevel();
            String cleanValue = cleanValueFromCleanLevel(cleanLevel);
            deleteOperationAttributes.put(ATTRIBUTE_CLEANING_OPTION, cleanValue);
            deleteOperationAttributes.put(ATTRIBUTE_FROM_SCREEN, fromScreen);
            DCMScanAnalytics.getInstance().trackOperationDelete(deleteOperationAttributes);
        }

        // Builds the same attribute set as savePageAnalytics, sent under the Delete Page Info
        // event instead of Save Page Info.
        HashMap<String, Object> attributes = new HashMap();
        String liveQuad = getLiveEdgeQuad(page);
        if (liveQuad != null) {
            attributes.put(ATTRIBUTE_QUAD_LIVE_BOUNDARY, liveQuad);
        }
        String postQuad = getPostCaptureQuad(page);
        if (postQuad != null) {
            attributes.put(ATTRIBUTE_QUAD_POST_CAPTURE, postQuad);
        }
        String manualCropPoints = getManualCropPoints(page);
        if (manualCropPoints != null) {
            attributes.put(ATTRIBUTE_MANUAL_CROP_POINTS, manualCropPoints);
        }
        String cleaningDuration = getCleaningDuration(page);
        if (cleaningDuration != null) {
            attributes.put(ATTRIBUTE_CLEANING_DURATION, cleaningDuration);
        }
        attributes.put(ATTRIBUTE_CLEANING_DURATION_ACTUAL, page.getCleanDuration());

        attributes.put(ATTRIBUTE_CLEANING_OPTION, cleanValueFromCleanLevel(page.getCleanLevel()));
        addCropRelatedContextData(attributes, page);
        addCaptureTypeContextData(attributes, page.getCaptureMode());

        DCMScanAnalytics.getInstance().trackOperationDeletePageInfo(attributes);
    }

    private static void addCropRelatedContextData(HashMap<String, Object> attributes, Page page) {
        // Without capture metadata no crop attributes are added, including the area ratio and the
        // center biases.
        BaseCameraPreview.CaptureMetadata metaData = page.getCaptureMetadata();
        if (metaData != null) {
            // ATTRIBUTE_FINAL_CROPPED_AREA_RATIO
            Helper.JQuadInfo info = getFinalCropQuad(page);
            // For example, a final quad area of 0.8349 is stored as the integer 83.
            attributes.put(ATTRIBUTE_FINAL_CROPPED_AREA_RATIO, (int)Math.round(info.area * 100.));

            // ATTRIBUTE_USER_CROP_DIRECTION
            boolean isManuallyCropped = page.isManualCrop();
            // A direction is reported only for manual crops, comparing the crop the code produced
            // with the crop the user chose.
            if (isManuallyCropped) {
                Crop nonUserCrop = page.getNonUserCrop();
                Crop desiredCrop = page.getCrop();

                // Helper classifies the change between the automatic crop and the user's crop. The
                // switch below turns that result into a label.
                Helper.CropDirection dir = Helper.findUserCropDirection(nonUserCrop, desiredCrop);

                String attributeString;
                switch (dir) {
                    case FINE_TUNE: {
                        attributeString = VALUE_CROP_DIRECTION_FINE_TUNE;
                        break;
                    }
                    case CROP_IN: {
                        attributeString = VALUE_CROP_DIRECTION_IN;
                        break;
                    }
                    case CROP_OUT: {
                        attributeString = VALUE_CROP_DIRECTION_OUT;
                        break;
                    }
                    // Any direction without its own case, including any value added to
                    // Helper.CropDirection later, is reported as Other.
                    default: {
                        attributeString = VALUE_CROP_DIRECTION_OTHER;
                    }
                }

                attributes.put(ATTRIBUTE_USER_CROP_DIRECTION, attributeString);
            }

            // ATTRIBUTE_CROP_AREA_CENTER_X_BIAS / ATTRIBUTE_CROP_AREA_CENTER_Y_BIAS
            int offset = metaData.sensorOffset;
            double xBias = info.centerBiasX;
            double yBias = info.centerBiasY;
            // For 90: x becomes 1 − y and y becomes the old x, so a bias of (0.2, 0.3) becomes
            // (0.7, 0.2) and is reported as 70 and 20.
            if (offset == 90) {
                double temp = xBias;
                xBias = 1.0 - yBias;
                yBias = temp;
            } else if (offset == 180) {
                xBias = 1.0 - xBias;
                yBias = 1.0 - yBias;
            } else if (offset == 270) {
                double temp = xBias;
                xBias = yBias;
                yBias = 1.0 - temp;
            }
            // Scaled by 100 and rounded, so 0.705 is reported as 71.
            attributes.put(ATTRIBUTE_CROP_AREA_CENTER_X_BIAS, (int) Math.round(xBias * 100.));
            attributes.put(ATTRIBUTE_CROP_AREA_CENTER_Y_BIAS, (int) Math.round(yBias * 100.));

            // ATTRIBUTE_DEVICE_ROTATION_OFFSET
            attributes.put(ATTRIBUTE_DEVICE_ROTATION_OFFSET, metaData.deviceRotationOffset);

            // ATTRIBUTE_NUMBER_OF_LIVE_EDGE_RESTART_DUE_TO_MOVEMENT
            attributes.put(ATTRIBUTE_NUMBER_OF_LIVE_EDGE_RESTART_DUE_TO_MOVEMENT, metaData.liveEdgeRestarts);
        }
    }

    /**
     * Switching on a null enum throws, so callers must pass a non-null value;
     * trackOperationImageClassified checks for null before calling this.
     */
    private static String classifierEnumToValue(DocClassificationUtils.DocClassification classifierEnum) {
        switch (classifierEnum) {
            case kDocClassificationBusinessCard:
                return VALUE_DOCUMENT_TYPE_BUSINESS_CARD;
            case kDocClassificationForm:
                return VALUE_DOCUMENT_TYPE_FORM;
            case kDocClassificationReceipt:
                return VALUE_DOCUMENT_TYPE_RECEIPT;
            case kDocClassificationWhiteBoard:
                return VALUE_DOCUMENT_TYPE_WHITE_BOARD;
            default:
                return VALUE_DOCUMENT_TYPE_OTHER;
        }
    }

    /**
     * A null classification sends nothing. Otherwise exactly one attribute, the document type
     * label, is sent along with the shared attributes.
     */
    public void trackOperationImageClassified(DocClassificationUtils.DocClassification classifier) {
        if (classifier != null) {
            HashMap<String, Object> attributes = new HashMap();
            String value = classifierEnumToValue(classifier);
            attributes.put(ATTRIBUTE_DOCUMENT_TYPE, value);
            trackEvent(OPERATION_EVENT_IMAGE_CLASSIFIED, attributes);
        }
    }

    /**
     * Forwards the caller's map unchanged under the turn-off-auto-capture operation event.
     */
    public void trackOperationTurnOffAutoCapture(HashMap<String, Object> mapParam) {
        trackEvent(OPERATION_EVENT_TURN_OFF_AUTO_CAPTURE, mapParam);
    }

    /**
     * Sends the resume-capture-from-cancel event with only the shared context attributes.
     */
    public void trackOperationResumeCaptureFromCancel() {
        trackEvent(OPERATION_EVENT_RESUME_CAPTURE_FROM_CANCEL, null);
    }

    /**
     * Forwards the caller's map under the capture-type-selector event; the caller decides what it
     * holds.
     */
    public void trackOperationCaptureTypeSelectorInteracted(HashMap<String, Object> mapParam) {
        trackEvent(OPERATION_EVENT_CAPTURE_TYPE_SELECTOR_INTERACTED, mapParam);
    }

    /**
     * Adds each classified page to one DocClassificationAnalytics aggregate and sends a single
     * event built from it. The first page also triggers a separate image-classified event.
     */
    public static void docClassificationAnalytics(Document document) {
        if (document != null) {
            DocClassificationAnalytics docClassificationAnalytics = new DocClassificationAnalytics(DOC_CLASSIFICATION_APP_ID);
            for (Page page : document.getPages()) {
                DocClassificationUtils.DocClassificationOutput docClassification = page.getDocClassification();
                // Pages that the document cannot place (index −1) and pages without classification
                // output are skipped, so the aggregate covers only pages with both.
                int pageNum = document.getPageNum(page);
                if (docClassification != null && -1 != pageNum) {
                    docClassificationAnalytics.addPage(pageNum, docClassification);
                    if (pageNum == 0) {
                        // the first page is also tracked as its own classification event
                        DCMScanAnalytics.getInstance().trackOperationImageClassified(docClassification.mDocClassification);
                    }
                }
            }
            // The aggregate returns a TreeMap while trackEvent takes a HashMap, so the entries are
            // copied. A null or empty result sends no event.
            TreeMap<String, Object> treeMap = docClassificationAnalytics.buildContextData();
            if (treeMap != null && !treeMap.isEmpty()) {
                DCMScanAnalytics.getInstance().trackEvent(docClassificationAnalytics.getEventName(), new HashMap<>(treeMap));
            }
        }
    }

    /**
     * Writes two count strings into the caller's map. A null document or a null map leaves
     * everything untouched.
     */
    public static void setLifecyclePageInfo(Document document, HashMap<String, Object> attributes) {
        if (document != null && attributes != null) {
            int pagesWithAutoCaptureCount = 0;
            int pagesWithoutAutoCaptureCount = 0;
            int totalPagesCount = 0;

            int numOriginalPages = 0;
            int numAutoColorPages = 0;
            int numGrayScalePages = 0;
            int numWhiteBoardPages = 0;
            for (Page page : document.getPages()) {
                // Pages with live-edge corners count as auto-captured; every other page counts as
                // manual, so the first two counts always add up to the total.
                CCornersInfo corners = page.getLiveEdgeCornersInfo();
                if (corners != null) {
                    pagesWithAutoCaptureCount = pagesWithAutoCaptureCount + 1;
                } else {
                    pagesWithoutAutoCaptureCount = pagesWithoutAutoCaptureCount + 1;
                }
                totalPagesCount = totalPagesCount + 1;

                int cleanLevel = page.getCleanLevel();
                // Any clean level other than AUTO, GRAYSCALE or WHITEBOARD is counted as Original,
                // matching the fallback in cleanValueFromCleanLevel.
                switch (cleanLevel) {
                    case Page.CleanLevel.AUTO:
                        numAutoColorPages += 1;
                        break;
                    case Page.CleanLevel.GRAYSCALE:
                        numGrayScalePages += 1;
                        break;
                    case Page.CleanLevel.WHITEBOARD:
                        numWhiteBoardPages += 1;
                        break;
                    default:
                        numOriginalPages += 1;
                        break;
                }
            }
            // Uses the order with, without, total. For example, two auto-captured pages and one
            // manual page give "2,1,3". Locale.US keeps the digits ASCII.
            String autoCaptureString = String.format(Locale.US,"%d,%d,%d",
                    pagesWithAutoCaptureCount, pagesWithoutAutoCaptureCount, totalPagesCount);
            attributes.put(ATTRIBUTE_AUTO_CAPTURE_RATIO, autoCaptureString);

            // Uses the order Original, AutoColor, GrayScale, WhiteBoard. For example, one original
            // page and two auto-color pages give "1,2,0,0".
            String cleaningOptionsString = String.format(Locale.US,"%d,%d,%d,%d", numOriginalPages, numAutoColorPages, numGrayScalePages, numWhiteBoardPages);
            attributes.put(ATTRIBUTE_CLEANING_OPTIONS, cleaningOptionsString);
        }
    }

    /**
     * Returns null for a null mode. Any mode other than WHITEBOARD, BUSINESS_CARD or FORM is
     * labelled Document.
     */
    private static String captureTypeValueFromCaptureType(Page.CaptureMode captureType) {
        String value = null;
        if (captureType != null) {
            switch (captureType) {
                case WHITEBOARD:
                    value = VALUE_CAPTURE_TYPE_WHITEBOARD;
                    break;
                case BUSINESS_CARD:
                    value = VALUE_CAPTURE_TYPE_BUSINESS_CARD;
                    break;
                case FORM:
                    value = VALUE_CAPTURE_TYPE_FORM;
                    break;
                default:
                    value = VALUE_CAPTURE_TYPE_DOCUMENT;
                    break;
            }
        }
        return value;
    }

    /**
     * The map must be non-null. When the capture mode is null, no key is added, because
     * TextUtils.isEmpty treats null as empty.
     */
    public static void addCaptureTypeContextData(HashMap<String, Object> attributes, Page.CaptureMode captureType) {
        String value = captureTypeValueFromCaptureType(captureType);
        if (!TextUtils.isEmpty(value)) {
            attributes.put(ATTRIBUTE_CAPTURE_TYPE, value);
        }
    }

    /**
     * Returns null when there are no corners. Otherwise it formats the top, right, bottom and left
     * side lengths from Helper's quad info, followed by four 0 values.
     */
    private static String getQuadString(CCornersInfo cornersInfo) {
        String quadString = null;
        if (cornersInfo != null) {
            Helper.JQuadInfo info = Helper.getQuadInfoFromCCorners(cornersInfo);
            // Locale.US forces a dot as the decimal separator, so the commas that separate fields
            // stay unambiguous in every device locale.
            quadString = String.format(Locale.US, "%f,%f,%f,%f,%f,%f,%f,%f",
                    info.topLineLength, info.rightLineLength, info.bottomLineLength, info.leftLineLength,
                    0., 0., 0., 0.);
        }
        return quadString;
    }

    /**
     * Null when the page was not captured with live edge detection, which drops the live-boundary
     * key.
     */
    private static String getLiveEdgeQuad(Page page) {
        return getQuadString(page.getLiveEdgeCornersInfo());
    }

    private static String getPostCaptureQuad(Page page) {
        return getQuadString(page.getPostCaptureCornersInfo());
    }

    /**
     * Wraps the crop's points in a CCornersInfo of type None so that Helper can measure the area
     * and the center bias of the final crop.
     */
    private static Helper.JQuadInfo getFinalCropQuad(Page page) {
        Crop crop = page.getCrop();
        CCornersInfo cCornersInfo = new CCornersInfo(CCornersInfo.CCornersInfoType.kCCornersInfoTypeNone, crop.points);
        return Helper.getQuadInfoFromCCorners(cCornersInfo);
    }

    /**
     * Null unless the page was cropped manually. Otherwise it reads points 0 to 3, so a manual
     * crop must hold at least four points.
     */
    private static String getManualCropPoints(Page page) {
        String info = null;
        if (page.isManualCrop()) {
            Crop crop = page.getCrop();
            // Writes x,y for each point in index order, giving eight comma-separated decimals with
            // a dot separator.
            info = String.format(Locale.US, "%f,%f,%f,%f,%f,%f,%f,%f",
                    crop.points[0].x, crop.points[0].y,
                    crop.points[1].x, crop.points[1].y,
                    crop.points[2].x, crop.points[2].y,
                    crop.points[3].x, crop.points[3].y);
        }
        return info;
    }

    /**
     * Maps the page's clean duration to a label. Zero and negative durations fall in the lowest
     * bucket; for example, 1200 ms gives "Between 1000ms and 1500ms".
     */
    private static String getCleaningDuration(Page page) {
        long durationMS = page.getCleanDuration();
        String duration = null;
        if (durationMS <= 250) {
            duration = VALUE_LESS_THAN_250MS;
        } else if (durationMS <= 500) {
            duration = VALUE_BETWEEN_250MS_AND_500MS;
        } else if (durationMS <= 1000) {
            duration = VALUE_BETWEEN_500MS_AND_1000MS;
        } else if (durationMS <= 1500) {
            duration = VALUE_BETWEEN_1000MS_AND_1500MS;
        } else if (durationMS <= 2000) {
            duration = VALUE_BETWEEN_1500MS_AND_2000MS;
        } else if (durationMS <= 2500) {
            duration = VALUE_BETWEEN_2000MS_AND_2500MS;
        } else if (durationMS <= 3000) {
            duration = VALUE_BETWEEN_2500MS_AND_3000MS;
        } else if (durationMS <= 3500) {
            duration = VALUE_BETWEEN_3000MS_AND_3500MS;
        } else if (durationMS <= 4000) {
            duration = VALUE_BETWEEN_3500MS_AND_4000MS;
        } else if (durationMS <= 4500) {
            duration = VALUE_BETWEEN_4000MS_AND_4500MS;
        } else if (durationMS <= 5000) {
            duration = VALUE_BETWEEN_4500MS_AND_5000MS;
        } else if (durationMS > 5000) {
            duration = VALUE_MORE_THAN_5000MS;
        }
        return duration;
    }

    /**
     * Returns a new map with only the entries whose values are Serializable; the input map is not
     * changed. The input must be non-null.
     */
    public static HashMap<String, Object> ensureSerializable(HashMap<String, Object> attributes) {
        HashMap<String, Object> serializableAttributes = new HashMap<>();
        for (Map.Entry<String, Object> entry: attributes.entrySet()) {
            // A null value fails instanceof, so entries with null values are also left out and
            // logged.
            if (entry.getValue() instanceof  Serializable) {
                String key = entry.getKey();
                Object object = entry.getValue();
                serializableAttributes.put(key, object);
            } else {
                // String.valueOf prints null values as "null", so the log line is still built for
                // them.
                ScanLog.e("Non Serializable Object: ", entry.getKey().toString() + " " + String.valueOf(entry.getValue()));
            }
        }
        return  serializableAttributes;
    }

    /**
     * Adds the workflow type to the given map, or to a new one when it is null, and returns that
     * same map so calls can be chained.
     */
    public static HashMap<String, Object> getWorkflowTypeContextData(HashMap<String, Object> attributes, boolean isDocumentModify) {
        if (attributes == null) {
            attributes = new HashMap<>();
        }

        attributes.put(ATTRIBUTE_WORKFLOW_TYPE, isDocumentModify ? VALUE_WORKFLOW_TYPE_MODIFY : VALUE_WORKFLOW_TYPE_NEW);
        return attributes;
    }

    /**
     * AUTO, GRAYSCALE and WHITEBOARD get their own labels; every other level, including any
     * unknown value, is reported as Original.
     */
    private static String cleanValueFromCleanLevel(int cleanLevel) {
        switch (cleanLevel) {
            case Page.CleanLevel.AUTO:
                return VALUE_AUTO_COLOR;
            case Page.CleanLevel.GRAYSCALE:
                return VALUE_GRAY_SCALE;
            case Page.CleanLevel.WHITEBOARD:
                return VALUE_WHITE_BOARD;
            default:
                break;
        }
        return VALUE_ORIGINAL;
    }
    /**
     * Turns the crop-in-capture type into the label stored in mCropInCaptureType. Any value other
     * than ENABLED or SINGLE_PAGE_OPTIMIZED becomes "Disabled".
     */
    private static String cropTypeToString(int cropType) {
        switch (cropType) {
            case ScanConfiguration.CropInCaptureType.ENABLED:
                return "Enabled";
            case ScanConfiguration.CropInCaptureType.SINGLE_PAGE_OPTIMIZED:
                return "Single Page Optimized";
            default:
                break;
        }
        return "Disabled";
    }
}
