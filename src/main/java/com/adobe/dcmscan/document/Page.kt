/*
 * Models one scanned page: it owns the original image file and a set of derived ImageRendition
 * objects (screen-resolution, processed, previous processed and per-clean-level thumbnails), the
 * user-adjustable crop, rotation, clean level and capture mode, and pre-built JSON fragments that
 * mirror those settings for the document metadata file. Processing runs through three task queues
 * shared by all pages: a crop task detects or validates corners, its success queues a clean task,
 * and a finished clean queues a downsample of the result. Task IDs embed the page identifier, so
 * one page's work can be cancelled or prioritized on its own. PageMetadataExtractor reads the same
 * JSON keys back, and document classification runs separately under a global limit on running
 * tasks.
 */
package com.adobe.dcmscan.document

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Point
import android.graphics.PointF
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.util.Size
import android.view.WindowManager

import androidx.annotation.IntDef
import androidx.core.util.Pair
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.adobe.dcmscan.BaseCameraPreview
import com.adobe.dcmscan.R
import com.adobe.dcmscan.ScanConfiguration
import com.adobe.dcmscan.ScanContext
import com.adobe.dcmscan.algorithms.IEdgeDetection
import com.adobe.dcmscan.algorithms.MagicCleanEdgeDetection
import com.adobe.dcmscan.util.AsyncTaskEx
import com.adobe.dcmscan.util.AsyncTaskQueue
import com.adobe.dcmscan.util.AsyncTaskWrapper
import com.adobe.dcmscan.util.BitmapTransform
import com.adobe.dcmscan.util.DocClassificationAsyncTask
import com.adobe.dcmscan.util.DocumentClassification
import com.adobe.dcmscan.util.Helper
import com.adobe.dcmscan.util.ImageFileHelper
import com.adobe.dcmscan.util.JSONUtils
import com.adobe.dcmscan.util.ScanLog
import com.adobe.magic_clean.CCornersInfo
import com.adobe.magic_clean.CameraCleanUtils
import com.adobe.magic_clean.DocClassificationUtils

import java.io.File
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.Locale
import java.util.Vector
import java.util.concurrent.atomic.AtomicInteger

import org.json.JSONObject

@SuppressLint("RestrictedApi")
class Page {

    /**
     * Creates a page for an existing image file; both trailing parameters have defaults, so Java
     * callers get the one-, two- and three-argument overloads, and post-capture edge detection
     * stays enabled.
     */
    @JvmOverloads
    constructor(originalImage: File, rotation: Int = 0, importPhotoLibrary: Boolean = false) {
        InitPage(originalImage, null, rotation, importPhotoLibrary, null, null)
    }

    /**
     * Camera-capture constructor: the post-capture detection flag is recorded before InitPage
     * runs, and the capture mode passes through the captureMode setter, which also writes the
     * capture-mode metadata fragment and resolves an AUTO page size.
     */
    constructor(originalImage: File, capturedBitmap: Bitmap?, rotation: Int, doPostCaptureDetection: Boolean, captureMetadata: BaseCameraPreview.CaptureMetadata, captureMode: CaptureMode) {
        setDoEdgeDetection(doPostCaptureDetection)
        InitPage(originalImage, capturedBitmap, rotation, false, captureMetadata, captureMode)
    }

    /* Page for an imported image; it is marked imported when a uri is given. */
    constructor(originalImage: File, rotation: Int, importedImageUri: Uri?, importJobId: Int, importOrder: Int): this(originalImage, rotation, true) {
        // Passing true for importPhotoLibrary alone does not make isImageImported true; that also
        // needs importedImageInfo, which is set only here when a uri is supplied, so a null uri
        // leaves the page counted as not imported.
        importedImageUri?.let {
            markImageImported(importedImageUri, importJobId, importOrder)
        }
    }

    /**
     * Taken from a process-wide AtomicInteger, so the first page created gets 1 and each later
     * page a larger, unique value even across threads; equals and hashCode use only this, so two
     * pages built on the same file are still different.
     */
    val identifier = sIdentifierGenerator.incrementAndGet()
    /**
     * Every rendering task ID built here ends with this suffix, e.g. ":7" for page 7, and the
     * cancel and prioritize methods hand it to the shared queues; the classification key is built
     * from the file path instead, which is why it is cancelled separately.
     */
    val identifierSuffix = ":${identifier}"

    /**
     * The only rendition created with false; deleteRenditions resets every rendition but this one,
     * so the captured image file survives when derived images are discarded.
     */
    val originalImageRendition = ImageRendition(false)
    /**
     * Holds the cropped and cleaned full-size result; cropAndCleanWithMagicCleanAsync moves it
     * into the previous rendition before reprocessing, and recoverCropAndClean can move it back
     * when a clean fails.
     */
    private val mProcessedOriginalImageRendition = ImageRendition(true)
    /**
     * Downsampled copy of the original, filled on first request by getScreenResBitmap and
     * afterwards decoded from its own file instead of the full image.
     */
    private val mScreenResImageRendition = ImageRendition(true)
    internal val mProcessedScreenResImageRendition = ImageRendition(true)
    /**
     * The previous pair keeps the last processed result while a new crop or clean runs, so it can
     * still be shown and a failed clean can be undone.
     */
    private val mPreviousProcessedOriginalImageRendition = ImageRendition(true)
    private val mPreviousProcessedScreenResImageRendition = ImageRendition(true)
    /**
     * One cached thumbnail per clean level, filled by cleanImageWithMagicClean and all cleared
     * when the crop changes; lazy, so they are created only when a level's thumbnail is requested
     * or deleteRenditions lists them.
     */
    private val mOriginalThumbImageRendition by lazy { ImageRendition(true) }
    private val mAutoThumbImageRendition by lazy { ImageRendition(true) }
    private val mGrayscaleThumbImageRendition by lazy { ImageRendition(true) }
    private val mWhiteboardThumbImageRendition by lazy { ImageRendition(true) }

    val originalImageFilePath: String?
        get() {
            val originalImageFile = getOriginalImageFile()
            if (originalImageFile != null) {
                return originalImageFile.absolutePath
            } else {
                return null
            }
        }

    fun getOriginalImageFile(): File? = originalImageRendition.file

    /**
     * Reports the rendition's stored size without calling validateOriginalDimensions, so it can
     * read 0x0 until that has run.
     */
    fun getOriginalImageSize(): Size = Size(originalImageRendition.width, originalImageRendition.height)

    /* BaseCameraPreview data. */
    var captureMetadata: BaseCameraPreview.CaptureMetadata? = null
    val liveEdgeCornersInfo: CCornersInfo?
        get() = captureMetadata?.cornersInfo

    /**
     * True while this page has a crop task or a crop-and-clean task in the shared queues;
     * getNumTasks is given this page's IDs, so other pages' work does not count.
     */
    val isProcessingBitmap: Boolean
        get() {
            return (serialTaskQueue.getNumTasks(cropAndCleanWithMagicCleanID) > 0) ||
                    (cropTaskQueue.getNumTasks(cropWithMagicCleanID) > 0)
        }

    /**
     * Key for this page's classification task in the serial queue, built from the original file's
     * absolute path rather than the identifier; null, with an error logged, before a file is set,
     * in which case cancelDocClassificationTasks does nothing.
     */
    private val docClassificationKey : String?
        get() {
            val file = originalImageRendition.file
            if(file!=null) {
                return "DocClassification:${file.absolutePath}"
            } else ScanLog.e(LOG_TAG, "getDocClassificationKey cannot find a valid key")
            return null
        }

    val isImageImported: Boolean
        get() = mImportPhotoLibrary && importedImageInfo !=null

    override fun equals(other: Any?): Boolean {
        return (other is Page) && (identifier == other.identifier)
    }

    override fun hashCode(): Int = identifier

    /* Primary initialization method. */
    private fun InitPage(originalImage: File, capturedBitmap: Bitmap?, rotation: Int, importPhotoLibrary: Boolean, metadata: BaseCameraPreview.CaptureMetadata?, mode: CaptureMode?) {
        // The file and path fragment are set before encoding, so the metadata names the input file
        // at once; encode may then replace the file.
        originalImageRendition.file = originalImage
        var path = originalImage.absolutePath
        setMetadataPathString(path)
        // When encoding succeeds and leaves the rendition pointing at a different file, the
        // metadata path switches to that file, the last accessed document is marked dirty and
        // saved so its JSON follows, and only then is the input file deleted. An unchanged file or
        // a failed encode leaves everything as it was.
        originalImageRendition.encode(object : ImageRendition.IEncodingCompleted {
            override fun onEncodingCompleted(success: Boolean) {
                if (success) {
                    originalImageRendition.file?.let {
                        if (originalImage != it) {
                            val path = it.absolutePath
                            setMetadataPathString(path)
                            // Update the metadata file JSON
                            Document.getLastAccessedDocument()?.let {
                                if (!it.isDirty()) {
                                    it.makeDirty(true)
                                }
                                Helper.saveDocumentMetadata(it)
                            }
                            originalImage.delete()
                        }
                    }
                }
            }
        })
        mImportPhotoLibrary = importPhotoLibrary
        // Runs before any size-dependent work; if width or height is still zero it falls back to
        // originalImageRendition.validate().
        validateOriginalDimensions()
        // This is the first assignment, so the rotation setter sees -1 as its previous value and
        // does not save document metadata.
        this.rotation = rotation
        crop = Crop()
        captureMetadata = metadata
        captureMode = mode
        // Starting at INVALID lets startInitialCropAndCleanAsync pick AUTO or WHITEBOARD later,
        // and writes the "invalid" clean-level fragment.
        cleanLevel = CleanLevel.INVALID
        // Clears all processed renditions and records the default crop with clean level INVALID as
        // applied, so the first crop-and-clean request sees a clean-level change and runs.
        updateCropAndClean(null, 0)
    }

    /**
     * When no processed rendition exists this processes the page synchronously on the calling
     * thread (decode, crop, clean and encode); the rendition is returned even when processing
     * failed and it is still empty.
     */
    fun getFinalImageRendition(scanConfiguration: ScanConfiguration?): ImageRendition {
        if (mProcessedOriginalImageRendition.isEmpty) {
            getProcessedOriginalBitmap(scanConfiguration)
        }
        return mProcessedOriginalImageRendition
    }

    /**
     * Classification and rendering tasks are cancelled first, then every rendition except the
     * original is reset. Listing the lazy thumbnail renditions in the array creates any that were
     * never used.
     */
    fun deleteRenditions() {
        val renditions = arrayOf(
                originalImageRendition,
                mProcessedOriginalImageRendition,
                mScreenResImageRendition,
                mProcessedScreenResImageRendition,
                mPreviousProcessedOriginalImageRendition,
                mPreviousProcessedScreenResImageRendition,
                mOriginalThumbImageRendition,
                mAutoThumbImageRendition,
                mGrayscaleThumbImageRendition,
                mWhiteboardThumbImageRendition
        )

        cancelDocClassificationTasks()
        cancelRenderingTasks()

        for (rendition in renditions) {
            // The original is skipped, and renditions that are already empty are left alone.
            if ((rendition != originalImageRendition) && !rendition.isEmpty) {
                rendition.reset()
            }
        }
    }
    /**
     * Determines whether any of Page's owned files are the same as the File parameter.
     * @param file The File to match.
     * @return true if Page uses the File; false otherwise.
     */
    @Throws(IOException::class)
    fun usesFile(file: File): Boolean {
        // Each rendition's file is canonicalized before comparison but the argument is not, so
        // only a canonical File can match; the original, processed, screen-res and processed
        // screen-res renditions are checked. canonicalFile can throw IOException, which propagates
        // to the caller.
        var originalImageFile = originalImageRendition.file
        if (originalImageFile != null) {
            if (originalImageFile.canonicalFile == file) {
                return true
            }
        }
        originalImageFile = mProcessedOriginalImageRendition.file
        if (originalImageFile != null) {
            if (originalImageFile.canonicalFile == file) {
                return true
            }
        }
        originalImageFile = mScreenResImageRendition.file
        if (originalImageFile != null) {
            if (originalImageFile.canonicalFile == file) {
                return true
            }
        }
        originalImageFile = mProcessedScreenResImageRendition.file
        if (originalImageFile != null) {
            if (originalImageFile.canonicalFile == file) {
                return true
            }
        }
        return false
    }

    /// DCM Scan Page Adjustable Properties ///////////////////////////////////

    /* Post capture detection. */
    var postCaptureCornersInfo: CCornersInfo? = null
    /**
     * Only a false-to-true change has effect: on that first change the current crop points are
     * copied into nonUserCrop; assigning false afterwards is ignored, so the flag cannot be
     * cleared through this property.
     */
    var isManualCrop = false
        set(manualCrop) {
            if (!field && manualCrop) {
                nonUserCrop.setPoints(crop.points)
                field = true
            }
        }

    /* Photo library flow metadata. */
    var importedImageInfo: ImportedImageInfo? = null
        private set
    /**
     * Set only through InitPage; isImageImported combines it with importedImageInfo.
     */
    private var mImportPhotoLibrary = false
    private var mOriginalImageUri: String? = null
    /**
     * Switched to CONTENT_URI by markImageImported, which updates the pathType metadata fragment
     * at the same time.
     */
    private var originalImageFilePathType = OriginalImageFilePathType.FILE_DIR

    /**
     * Setting a mode stores it, writes the "capture_mode" fragment and, while pageSize is still
     * AUTO, replaces AUTO with what PageSize.resolveType returns for the default locale's country
     * and the business-card flag. Setting null only clears the field and keeps the earlier
     * fragment.
     */
    var captureMode: CaptureMode? = null
        set(captureMode) {
            field = captureMode
            if (captureMode == null) return
            val _CAPTURE_MODE_QUOTE: String
            when (captureMode) {
                Page.CaptureMode.BUSINESS_CARD -> _CAPTURE_MODE_QUOTE = mMetadataStrings.CAPTURE_MODE_BUSINESS_CARD_QUOTE

                Page.CaptureMode.DOCUMENT -> _CAPTURE_MODE_QUOTE = mMetadataStrings.CAPTURE_MODE_DOCUMENT_QUOTE

                Page.CaptureMode.FORM -> _CAPTURE_MODE_QUOTE = mMetadataStrings.CAPTURE_MODE_FORM_QUOTE

                Page.CaptureMode.WHITEBOARD -> _CAPTURE_MODE_QUOTE = mMetadataStrings.CAPTURE_MODE_WHITEBOARD_QUOTE

                else -> _CAPTURE_MODE_QUOTE = mMetadataStrings.CAPTURE_MODE_DOCUMENT_QUOTE
            }
            // Example fragment: BUSINESS_CARD gives "capture_mode":"business_card", ready to be
            // joined into the page JSON by getPageMetadataStrings.
            mMetadataStrings.captureMode = mMetadataStrings.CAPTURE_MODE_QUOTE + ":" + _CAPTURE_MODE_QUOTE

            var pType = pageSize
            if (pType === PageSize.Type.AUTO) {
                val locale = Locale.getDefault()
                pType = PageSize.resolveType(pType, locale.country, captureMode == Page.CaptureMode.BUSINESS_CARD)
                pageSize = pType
            }
        }

    /**
     * -1 marks a rotation that has never been set; InitPage makes the first assignment.
     */
    var rotation = -1
        set(rotation) {
            val rotCur = field
            // Any value other than 90, 180 or 270 is stored as 0, e.g. 45, -90 and 360 all become
            // 0. The fragment holds the number unquoted, such as "rotation":90.
            field = if (rotation == 90 || rotation == 180 || rotation == 270) rotation else 0
            mMetadataStrings.rotation = mMetadataStrings.ROTATION_QUOTE + ":" + field.toString()

            // Skipped only on the first assignment, while the previous value is still -1; later
            // changes mark the last accessed document dirty and rewrite its metadata file
            // immediately.
            if (rotCur != -1) {
                // Update the metadata file JSON
                Document.getLastAccessedDocument()?.let {
                    if (!it.isDirty()) {
                        it.makeDirty(true)
                    }
                    Helper.saveDocumentMetadata(it)
                }
            }
        }

    private var mDoPostCaptureDetection = true

    /**
     * Called only from the capture constructor before InitPage; the flag is passed to crop tasks
     * as doPostCaptureDetection unless no crop is given.
     */
    private fun setDoEdgeDetection(doEdgeDetection: Boolean) {
        mDoPostCaptureDetection = doEdgeDetection
    }

    /**
     * Starts as AUTO; the captureMode setter replaces AUTO with a locale-based type the first time
     * a mode is set.
     */
    var pageSize = PageSize.Type.AUTO
        set(pageSize) {
            field = pageSize
        }

    /**
     * The setter never replaces the Crop object: it copies the new points into the existing field
     * via setPoints, so references obtained from crop earlier see the new points, and it
     * regenerates the "crop_points" fragment from the stored points.
     */
    var crop = Crop()
        set(crop) {
            val points = crop.points
            val jsonPoints = JSONUtils.jsonPointArray(field.setPoints(points).points)

            mMetadataStrings.cropPoints = mMetadataStrings.CROP_POINTS_QUOTE + ":" + jsonPoints.toString()
        }

    /**
     * Same copy-into-field behaviour as crop, for the corners cropWithMagicClean settled on
     * through detection or defaults; saved as "mc_detected_crop_points".
     */
    var mcCrop = Crop()
        set(mcCrop) {
            val points = mcCrop.points
            val jsonPoints = JSONUtils.jsonPointArray(field.setPoints(points).points)

            mMetadataStrings.mcDetectedCropPoints = mMetadataStrings.MC_CROP_POINTS_QUOTE + ":" + jsonPoints.toString()
        }

    /**
     * Crop that produced mProcessedOriginalImageRendition; requested crops are compared with it to
     * decide whether work is needed, and it is invalidated when processing restarts.
     */
    private val mAppliedCrop = Crop.invalidCrop()
    /**
     * Snapshot of the crop taken the first time isManualCrop becomes true; starts invalid.
     */
    val nonUserCrop = Crop.invalidCrop()

    /**
     * Clean level that produced the current processed rendition, INVALID when none did;
     * updateCropAndClean and recoverCropAndClean keep it in step with mAppliedCrop.
     */
    @CleanLevel
    private var mAppliedCleanLevel = CleanLevel.INVALID

    /**
     * One fixed ID per page for each kind of task, so repeated requests of the same kind reuse the
     * same queue ID; the crop and crop-and-clean IDs are the ones isProcessingBitmap counts.
     */
    val loadBitmapID = "loadBitmapAsync:" + identifier
    val cropAndCleanWithMagicCleanID = "cropAndCleanWithMagicCleanAsync:" + identifier
    val cropWithMagicCleanID = "cropWithMagicCleanAsync:" + identifier

    fun getDownsampledOriginalBitmapID(): String {
        return "getDownsampledOriginalBitmapAsync:" + identifier
    }

    /**
     * The clean level is part of the ID, e.g. "getCleanedBitmapAsync:2:7" for GRAYSCALE on page 7,
     * so thumbnails for different levels are separate tasks and cancelThumbTasks can rebuild the
     * same four IDs to remove them.
     */
    fun getCleanedBitmapID(cleanLevel: Int): String {
        return "getCleanedBitmapAsync:" + cleanLevel + identifierSuffix
    }

    fun getDownsampledPreviousProcessedBitmapID(): String {
        return "getDownsampledPreviousProcessedBitmapAsync:" + identifier
    }

    fun getDownsampledProcessedBitmapID(): String {
        return "getDownsampledProcessedBitmapAsync:" + identifier
    }

    fun getProcessedBitmapID(): String {
        return "getProcessedBitmapAsync:" + identifier
    }

    /**
     * Int constants checked by the IntDef lint annotation; INVALID (-1) means no level has been
     * chosen or applied, and the other four each have a thumbnail rendition.
     */
    @IntDef(CleanLevel.INVALID, CleanLevel.ORIGINAL, CleanLevel.AUTO, CleanLevel.GRAYSCALE, CleanLevel.WHITEBOARD)
    annotation class CleanLevel {
        companion object {

            const val INVALID = -1
            const val ORIGINAL = 0
            const val AUTO = 1
            const val GRAYSCALE = 2
            const val WHITEBOARD = 3
        }
    }

    /**
     * Setting the level also rewrites the "clean_level" fragment with its name, e.g. GRAYSCALE
     * gives "clean_level":"grayscale", and any value outside the four levels is written as
     * "invalid".
     */
    @CleanLevel
    var cleanLevel = CleanLevel.INVALID
        set(cleanLevel) {
            field = cleanLevel
            val capCleanLevel: String
            when (cleanLevel) {
                Page.CleanLevel.AUTO -> capCleanLevel = mMetadataStrings.AUTO_QUOTE

                Page.CleanLevel.GRAYSCALE -> capCleanLevel = mMetadataStrings.GRAYSCALE_QUOTE

                Page.CleanLevel.ORIGINAL -> capCleanLevel = mMetadataStrings.ORIGINAL_QUOTE

                Page.CleanLevel.WHITEBOARD -> capCleanLevel = mMetadataStrings.WHITEBOARD_QUOTE

                else -> capCleanLevel = mMetadataStrings.INVALID_QUOTE
            }
            mMetadataStrings.cleanLevel = mMetadataStrings.CLEAN_LEVEL_QUOTE + ":" + capCleanLevel
        }

    /**
     * Milliseconds spent in the last cropAndCleanCustom call, measured with
     * SystemClock.elapsedRealtime so wall-clock changes do not affect it; written by both the page
     * clean and the thumbnail clean.
     */
    var cleanDuration = 0L

    /**
     * Holds ready-made "key":value text fragments for each persisted property, rebuilt by the
     * property setters, so getPageMetadataStrings only concatenates text and never serializes a
     * JSON object.
     */
    inner class MetadataStrings {
        /**
         * The quoted key and value names, e.g. "path_type", are built once per page from the
         * companion constants that PageMetadataExtractor reads back.
         */
        val PATH_QUOTE = "\"" + PATH + "\""
        val URI_QUOTE = "\"" + URI + "\""
        val PATH_TYPE_QUOTE = "\"" + PATH_TYPE + "\""

        val ROTATION_QUOTE = "\"" + ROTATION + "\""
        val CLEAN_LEVEL_QUOTE = "\"" + CLEAN_LEVEL + "\""
        val CROP_POINTS_QUOTE = "\"" + CROP_POINTS + "\""
        val CAPTURE_MODE_QUOTE = "\"" + CAPTURE_MODE + "\""
        val MC_CROP_POINTS_QUOTE = "\"" + MC_CROP_POINTS + "\""

        val AUTO_QUOTE = "\"" + AUTO + "\""
        val CONTENT_URI_QUOTE = "\"" + CONTENT_URI + "\""
        val FILE_DIR_QUOTE = "\"" + FILE_DIR + "\""
        val GRAYSCALE_QUOTE = "\"" + GRAYSCALE + "\""
        val INVALID_QUOTE = "\"" + INVALID + "\""
        val ORIGINAL_QUOTE = "\"" + ORIGINAL + "\""
        val WHITEBOARD_QUOTE = "\"" + WHITEBOARD + "\""

        val CAPTURE_MODE_DOCUMENT_QUOTE = "\"" + CAPTURE_MODE_DOCUMENT + "\""
        val CAPTURE_MODE_BUSINESS_CARD_QUOTE = "\"" + CAPTURE_MODE_BUSINESS_CARD + "\""
        val CAPTURE_MODE_FORM_QUOTE = "\"" + CAPTURE_MODE_FORM + "\""
        val CAPTURE_MODE_WHITEBOARD_QUOTE = "\"" + CAPTURE_MODE_WHITEBOARD + "\""

        /**
         * Null until the matching setter runs; null or empty fragments are left out of the JSON.
         */
        var path: String? = null
        var uri: String? = null
        var pathType: String
        var rotation: String? = null
        var cleanLevel: String? = null
        var cropPoints: String? = null
        var captureMode: String? = null
        var mcDetectedCropPoints: String? = null

        /**
         * pathType is the only fragment that always has a value, which is why
         * getPageMetadataStrings writes it first without a leading comma.
         */
        init {  // default path type
            pathType = PATH_TYPE_QUOTE + ":" + FILE_DIR_QUOTE
        }
    }

    /**
     * Appends one JSON object for this page, e.g.
     * {"path_type":"file_dir","path":"/p.jpg","rotation":0,"clean_level":"auto"}; every later
     * fragment is prefixed with a comma only when present, so missing properties leave no empty
     * slots. The order is fixed: path type, path, uri, rotation, clean level, crop points, capture
     * mode, detected crop points.
     */
    fun getPageMetadataStrings(sb: StringBuilder) {
        sb.append('{')

        sb.append(mMetadataStrings.pathType)

        if (!TextUtils.isEmpty(mMetadataStrings.path)) {
            sb.append(',')
            sb.append(mMetadataStrings.path)
        }

        if (!TextUtils.isEmpty(mMetadataStrings.uri)) {
            sb.append(',')
            sb.append(mMetadataStrings.uri)
        }

        if (!TextUtils.isEmpty(mMetadataStrings.rotation)) {
            sb.append(',')
            sb.append(mMetadataStrings.rotation)
        }

        if (!TextUtils.isEmpty(mMetadataStrings.cleanLevel)) {
            sb.append(',')
            sb.append(mMetadataStrings.cleanLevel)
        }

        if (!TextUtils.isEmpty(mMetadataStrings.cropPoints)) {
            sb.append(',')
            sb.append(mMetadataStrings.cropPoints)
        }

        if (!TextUtils.isEmpty(mMetadataStrings.captureMode)) {
            sb.append(',')
            sb.append(mMetadataStrings.captureMode)
        }

        if (!TextUtils.isEmpty(mMetadataStrings.mcDetectedCropPoints)) {
            sb.append(',')
            sb.append(mMetadataStrings.mcDetectedCropPoints)
        }

        sb.append('}')
    }

    /**
     * Property initializers run before any constructor body, so this exists by the time InitPage
     * calls the setters that write into it, even though it is declared below them.
     */
    private val mMetadataStrings = MetadataStrings()

    /**
     * JSONObject.quote adds the surrounding quotes and escapes characters such as quotes and
     * backslashes, so any file path yields a valid JSON string.
     */
    fun setMetadataPathString(path: String) {
        mMetadataStrings.path = mMetadataStrings.PATH_QUOTE + ":" + JSONObject.quote(path)
    }

    /**
     * A page counts as valid only with a non-empty original rendition whose file still exists and
     * while some document still contains it; classification checks this before starting, on each
     * retry and again when a result arrives.
     */
    private fun isValid(): Boolean {
        return !originalImageRendition.isEmpty && (getOriginalImageFile()?.exists() ?: false)
                && (Document.getDocumentFromPage(this@Page) != null)
    }

    /**
     * Persisted as "content_uri" or "file_dir".
     */
    enum class OriginalImageFilePathType {
        CONTENT_URI, FILE_DIR
    }

    /**
     * titleResId is the string resource for the mode's title.
     */
    enum class CaptureMode(val titleResId: Int) {
        WHITEBOARD(R.string.whiteboard_mode), FORM(R.string.form_mode), DOCUMENT(R.string.document_mode), BUSINESS_CARD(R.string.business_card_mode);

        companion object {

            /**
             * Indices 0 to 3 follow the declaration order of the constants; any other index gives
             * null, and getIndex is the inverse, returning -1 for null.
             */
            fun getByIndex(index: Int): CaptureMode? {
                if (index == 0) return WHITEBOARD
                else if (index == 1) return FORM
                else if (index == 2) return DOCUMENT
                else if (index == 3) return BUSINESS_CARD
                else return null
            }

            fun getIndex(captureMode: CaptureMode?): Int {
                if (captureMode == null) return -1

                when (captureMode) {

                    WHITEBOARD -> return 0

                    FORM -> return 1

                    DOCUMENT -> return 2

                    BUSINESS_CARD -> return 3

                    else -> return -1
                }
            }

            /**
             * Maps each mode one-to-one onto the edge detector's document selector type.
             */
            fun convertToMCType(captureMode: CaptureMode):CameraCleanUtils.DocSelectorType {
                when (captureMode) {
                    WHITEBOARD -> return CameraCleanUtils.DocSelectorType.kDocSelectorTypeWhiteboard
                    FORM -> return CameraCleanUtils.DocSelectorType.kDocSelectorTypeForm
                    BUSINESS_CARD -> return CameraCleanUtils.DocSelectorType.kDocSelectorTypeBusinessCard
                    DOCUMENT -> return CameraCleanUtils.DocSelectorType.kDocSelectorTypeDocument
                    else -> return CameraCleanUtils.DocSelectorType.kDocSelectorTypeDocument
                }
            }

        }
    }

    /**
     * Fast path when both sizes are already positive. A zero width or height falls back to
     * originalImageRendition.validate() and returns its result, while a negative one returns false
     * without trying; e.g. 0x3000 calls validate and -1x3000 returns false.
     */
    fun validateOriginalDimensions(): Boolean {
        if (originalImageRendition.width > 0 && originalImageRendition.height > 0) {
            return true
        }

        return if (originalImageRendition.width >= 0 && originalImageRendition.height >= 0) originalImageRendition.validate() else false

    }

    /**
     * Queues a downsample of the original on the parallel queue, filling mScreenResImageRendition
     * on first use; the callback receives the page identifier with the bitmap, passed through
     * transform when one is given.
     */
    fun getDownsampledOriginalBitmapAsync(transform: BitmapTransform?, callback: AsyncTaskEx.ITaskCompleted<Pair<Int, Bitmap?>>) {

        val asyncTask = AsyncTaskWrapper(
                LocalScreenResBitmapAsyncTask(
                        this,
                        originalImageRendition,
                        mScreenResImageRendition,
                        callback,
                        transform
                )
        )
        parallelTaskQueue.add(getDownsampledOriginalBitmapID(), asyncTask)
    }

    fun getDownsampledOriginalBitmapAsync(callback: AsyncTaskEx.ITaskCompleted<Pair<Int, Bitmap?>>) {
        getDownsampledOriginalBitmapAsync(null, callback)
    }

    /**
     * Thumbnail requests go to the serial queue, keyed by level, and call
     * cleanImageWithMagicClean, which reuses that level's cached thumbnail rendition when present.
     */
    fun getCleanedBitmapAsync(cleanLevel: Int, scanConfiguration: ScanConfiguration, callback: AsyncTaskEx.ITaskCompleted<*>) {
        val asyncTask = AsyncTaskWrapper(
                LocalCleanImageWithMagicCleanAsyncTask(
                        this, cleanLevel, scanConfiguration, false, callback
                )
        )
        serialTaskQueue.add(getCleanedBitmapID(cleanLevel), asyncTask)
    }

    /**
     * Removes queued thumbnail tasks for all four levels by rebuilding the IDs
     * getCleanedBitmapAsync uses.
     */
    fun cancelThumbTasks() {

        serialTaskQueue.remove(getCleanedBitmapID(Page.CleanLevel.ORIGINAL), null)
        serialTaskQueue.remove(getCleanedBitmapID(Page.CleanLevel.AUTO), null)
        serialTaskQueue.remove(getCleanedBitmapID(Page.CleanLevel.GRAYSCALE), null)
        serialTaskQueue.remove(getCleanedBitmapID(Page.CleanLevel.WHITEBOARD), null)

    }

    /**
     * Same downsampling as for the original but from mPreviousProcessedOriginalImageRendition into
     * its screen-res partner, with no transform.
     */
    fun getDownsampledPreviousProcessedBitmapAsync(callback: AsyncTaskEx.ITaskCompleted<Pair<Int, Bitmap?>>) {

        val asyncTask = AsyncTaskWrapper(
                LocalScreenResBitmapAsyncTask(
                        this,
                        mPreviousProcessedOriginalImageRendition,
                        mPreviousProcessedScreenResImageRendition,
                        callback,
                        null
                )
        )
        parallelTaskQueue.add(getDownsampledPreviousProcessedBitmapID(), asyncTask)
    }

    /**
     * Downsamples the processed full-size rendition into mProcessedScreenResImageRendition;
     * getProcessedScreenResBitmapAsync chains this after processing to fill that cache.
     */
    fun getDownsampledProcessedBitmapAsync(callback: AsyncTaskEx.ITaskCompleted<Pair<Int, Bitmap?>>) {
        val asyncTask = AsyncTaskWrapper(
                LocalScreenResBitmapAsyncTask(
                        this,
                        mProcessedOriginalImageRendition,
                        mProcessedScreenResImageRendition,
                        callback,
                        null
                )
        )
        parallelTaskQueue.add(getDownsampledProcessedBitmapID(), asyncTask)
    }

    /**
     * Background task behind all three downsample requests. Page and renditions are held weakly,
     * so a page discarded while the task waits in a queue can be collected, and the task then
     * returns null.
     */
    class LocalScreenResBitmapAsyncTask constructor(page: Page, sourceRendition: ImageRendition, screenResRendition: ImageRendition, callback: AsyncTaskEx.ITaskCompleted<*>, bitmapTransform: BitmapTransform?) : AsyncTaskEx<Void, Void, Pair<Int, Bitmap?>>() {

        private val mPageRef: WeakReference<Page>
        private val mSourceRenditionRef: WeakReference<ImageRendition>
        private val mScreenResRenditionRef: WeakReference<ImageRendition>
        private val mBitmapTransform: WeakReference<BitmapTransform?>
        // The transform is held strongly until the task finishes, so it is still there when the
        // task runs.
        private val mBitmapTransformHolder: BitmapTransform? = bitmapTransform

        init {
            mPageRef = WeakReference(page)
            mSourceRenditionRef = WeakReference(sourceRendition)
            mScreenResRenditionRef = WeakReference(screenResRendition)
            mBitmapTransform = WeakReference(bitmapTransform)

            setCallback(callback)
        }

        /**
         * Returns null when any weak reference is gone, the task was cancelled or the source
         * rendition is empty; otherwise a pair of the page identifier and the screen-res bitmap,
         * which itself can be null when decoding failed.
         */
        override fun doInBackground(vararg params: Void): Pair<Int, Bitmap?>? {
            val page = mPageRef.get()
            val sourceRendition = mSourceRenditionRef.get()
            val screenResRendition = mScreenResRenditionRef.get()

            if (page != null && sourceRendition != null && screenResRendition != null) {
                if (isCancelled()) {
                    return null
                }
                if (sourceRendition.isEmpty) {
                    ScanLog.d(LOG_TAG, "LocalScreenResBitmapAsyncTask encountered bogus source ImageRendition")
                    return null
                }

                var screenResBitmapPair = page.getScreenResBitmap(sourceRendition, screenResRendition)

                // The strong holder is read first; the weak reference serves only as a second
                // source.
                val bitmapTransform = mBitmapTransformHolder ?: mBitmapTransform.get()
                val resBitmap = screenResBitmapPair.second

                if (bitmapTransform != null && resBitmap != null) {
                    val transformedBitmap = bitmapTransform.transform(resBitmap)
                    // A transform may hand back its input; the pair is rebuilt only when a
                    // different bitmap came back, keeping the page identifier as first.
                    if (transformedBitmap != resBitmap) {
                        screenResBitmapPair = Pair(screenResBitmapPair.first, transformedBitmap)
                    }
                }
                return screenResBitmapPair
            }
            return null
        }
    }

    /**
     * Logs UI-thread calls but still runs. Either decodes the source at a power-of-two sample size
     * and caches it in screenResRendition, or, when that cache already exists, decodes the cached
     * file as is. Exceptions and out-of-memory errors are logged and give a null bitmap rather
     * than a throw.
     */
    private fun getScreenResBitmap(sourceRendition: ImageRendition, screenResRendition: ImageRendition): Pair<Int, Bitmap?> {
        val mainLooper = Looper.getMainLooper()
        if (mainLooper!!.thread == Thread.currentThread()) {
            ScanLog.d(LOG_TAG, "getScreenResBitmap is running in UI thread")
        }

        var screenResBitmap: Bitmap? = null

        try {
            if (sourceRendition.file.exists() && validateOriginalDimensions()) {
                if (screenResRendition.isEmpty) {
                    val metrics = DisplayMetrics()

                    val wm = ScanContext.get().getSystemService(Context.WINDOW_SERVICE) as WindowManager
                    wm.defaultDisplay.getMetrics(metrics)

                    val screenHeight = metrics.heightPixels
                    val screenWidth = metrics.widthPixels

                    // Target long edge is 1.5 times the larger screen dimension, e.g. 2880 px on a
                    // 1080x1920 display.
                    val screenRes = Math.round(1.5f * Math.max(screenHeight, screenWidth))

                    val imageRes = Math.max(sourceRendition.height, sourceRendition.width)
                    var dimensionRatio = 1
                    val opts = BitmapFactory.Options()
                    opts.inMutable = true
                    opts.inPreferredConfig = Bitmap.Config.ARGB_8888
                    opts.inSampleSize = dimensionRatio
                    var currentRes = imageRes

                    // Halves until the long edge fits the target: a 4000 px image against 2880
                    // gives inSampleSize 2 and about 2000 px, an 8000 px image gives 4 and 2000
                    // px, and an image already within the target keeps sample size 1.
                    while (currentRes > screenRes) {
                        opts.inSampleSize *= 2
                        currentRes /= 2
                    }

                    try {
                        val bitmap = sourceRendition.getBitmap(opts)
                        if (bitmap != null) {
                            // The decoded bitmap is stored in the screen-res rendition at
                            // FULL_PAGE_BITMAP_COMPRESSION_QUALITY and also returned, so later
                            // calls take the cached branch.
                            screenResRendition.update(bitmap, FULL_PAGE_BITMAP_COMPRESSION_QUALITY)
                            screenResBitmap = bitmap
                        }
                    } catch (e: OutOfMemoryError) {
                        ScanLog.e(LOG_TAG, "getScreenResBitmap out of memory")
                    }

                } else {
                    // The cached rendition is already at screen size, so no sample size is set.
                    val opts = BitmapFactory.Options()
                    opts.inMutable = true
                    opts.inPreferredConfig = Bitmap.Config.ARGB_8888

                    try {
                        screenResBitmap = screenResRendition.getBitmap(opts)
                    } catch (e: OutOfMemoryError) {
                        ScanLog.e(LOG_TAG, "getScreenResBitmap out of memory")
                    }
                }
            } else {
                ScanLog.e(LOG_TAG, "getScreenResBitmap encountered empty sourceRendition")
            }
        } catch (e: Exception) {
            ScanLog.e(LOG_TAG, Log.getStackTraceString(e))
        }

        // The identifier lets a shared callback tell which page a bitmap belongs to.
        return Pair(identifier, screenResBitmap)
    }

    /**
     * Returns without queuing and without calling back when there is no configuration.
     */
    private fun getProcessedBitmapAsync(scanConfiguration: ScanConfiguration?, callback: AsyncTaskEx.ITaskCompleted<*>) {
        if (scanConfiguration == null) {
            return
        }

        val asyncTask = AsyncTaskWrapper(
                LocalProcessedBitmapAsyncTask(this, scanConfiguration, callback)
        )
        serialTaskQueue.add(getProcessedBitmapID(), asyncTask)
    }

    /**
     * Runs getProcessedBitmap on the serial queue; the configuration is held weakly like the page,
     * and either being gone yields null.
     */
    class LocalProcessedBitmapAsyncTask(page: Page, scanConfiguration: ScanConfiguration, callback: AsyncTaskEx.ITaskCompleted<*>) : AsyncTaskEx<Void, Void, Bitmap>() {

        private val mPageRef: WeakReference<Page> = WeakReference(page)
        private val mScanConfigurationRef: WeakReference<ScanConfiguration?> = WeakReference(scanConfiguration)

        init {

            setCallback(callback)
        }

        override fun doInBackground(vararg params: Void): Bitmap? {
            val page = mPageRef.get()
            if (page != null) {
                return if (isCancelled || mScanConfigurationRef.get() == null) null else page.getProcessedBitmap(mScanConfigurationRef.get())
            }
            return null
        }
    }

    /**
     * Returns the processed full-size bitmap, first creating it with the current cleanLevel when
     * the rendition is empty, in which case cleanWithMagicClean also queues a downsample of the
     * new result. Null when the original is missing, cleanLevel is INVALID, processing fails or an
     * exception is logged.
     */
    private fun getProcessedBitmap(scanConfiguration: ScanConfiguration?): Bitmap? {
        val mainLooper = Looper.getMainLooper()
        if (mainLooper!!.thread == Thread.currentThread()) {
            ScanLog.d(LOG_TAG, "getProcessedBitmap is running in UI thread")
        }

        if (!originalImageRendition.isEmpty && originalImageRendition.file.exists() && validateOriginalDimensions()) {
            try {
                if (mProcessedOriginalImageRendition.isEmpty) {
                    cleanWithMagicClean(cleanLevel, scanConfiguration, false)
                    return if (!mProcessedOriginalImageRendition.isEmpty) mProcessedOriginalImageRendition.getBitmap(null) else null
                } else {
                    return mProcessedOriginalImageRendition.getBitmap(null)
                }
            } catch (e: Exception) {
                ScanLog.e(LOG_TAG, Log.getStackTraceString(e))
            }

        } else {
            ScanLog.d(LOG_TAG, "getProcessedBitmap encountered bogus original image rendition")
        }

        return null
    }

    /**
     * Public asynchronous entry point; nothing is queued and no callback happens when
     * scanConfiguration is null.
     */
    fun getProcessedOriginalBitmapAsync(scanConfiguration: ScanConfiguration?, callback: AsyncTaskEx.ITaskCompleted<*>) {
        getProcessedBitmapAsync(scanConfiguration, callback)
    }

    public fun getProcessedOriginalBitmap(scanConfiguration: ScanConfiguration?): Bitmap? {
        return getProcessedBitmap(scanConfiguration)
    }

    /**
     * A non-empty processed rendition queues its downsample, and independently either the previous
     * processed screen-res copy or the original is downsampled, so the callback can run twice; the
     * first element of each pair identifies the page, not which rendition was used.
     */
    fun getAvailableScreenResBitmapAsync(callback: AsyncTaskEx.ITaskCompleted<Pair<Int, Bitmap?>>) {
        if (!mProcessedOriginalImageRendition.isEmpty) {
            getDownsampledProcessedBitmapAsync(callback)
        }
        if (!mPreviousProcessedScreenResImageRendition.isEmpty) {
            getDownsampledPreviousProcessedBitmapAsync(callback)
        } else {
            getDownsampledOriginalBitmapAsync(callback)
        }
    }

    interface IProcessingCompleted {
        fun onProcessingCompleted(processedBitmap: Bitmap?)
    }

    /**
     * Returns without calling back when no clean level is set. A cached processed screen-res file
     * is decoded as RGB_565; otherwise the page is processed on the serial queue and, only if that
     * yields a bitmap, downsampled on the parallel queue, so a failed process never reaches the
     * callback. A null callback just fills the caches.
     */
    fun getProcessedScreenResBitmapAsync(scanConfiguration: ScanConfiguration?, callback: IProcessingCompleted?) {
        if (CleanLevel.INVALID == cleanLevel) {
            ScanLog.d(LOG_TAG, "getProcessedScreenResBitmapAsync encountered invalid CleanLevel")
            return
        }

        if (!mProcessedScreenResImageRendition.isEmpty && mProcessedScreenResImageRendition.file.exists()) {
            // The screen-resolution rendition is decoded as RGB_565
            val opts = BitmapFactory.Options()
            opts.inPreferredConfig = Bitmap.Config.RGB_565

            loadBitmapAsync(mProcessedScreenResImageRendition, opts, object : AsyncTaskEx.ITaskCompleted<Bitmap> {
                override fun onTaskCompleted(result: Bitmap?) {
                    callback?.onProcessingCompleted(result)
                }
            })
        } else {
            getProcessedOriginalBitmapAsync(scanConfiguration, object : AsyncTaskEx.ITaskCompleted<Bitmap> {
                override fun onTaskCompleted(result: Bitmap?) {
                    if (result != null) {
                        getDownsampledProcessedBitmapAsync(object : AsyncTaskEx.ITaskCompleted<Pair<Int, Bitmap?>> {
                            override fun onTaskCompleted(result: Pair<Int, Bitmap?>?) {
                                callback?.onProcessingCompleted(result?.second)
                            }
                        })
                    }
                }
            })
        }
    }

    fun hasProcessedOriginalBitmap(): Boolean {
        return !mProcessedOriginalImageRendition.isEmpty
    }

    fun hasProcessedScreenResBitmap(): Boolean {
        return !mProcessedScreenResImageRendition.isEmpty
    }

    /**
     * These pass identifierSuffix to each shared queue's removeAll; the path-keyed classification
     * task lacks that suffix and is cancelled by cancelDocClassificationTasks instead.
     */
    private fun cancelSerialTasks() {
        serialTaskQueue.removeAll(identifierSuffix)
    }

    fun cancelParallelTasks() {
        parallelTaskQueue.removeAll(identifierSuffix)
    }

    private fun cancelCropTasks() {
        cropTaskQueue.removeAll(identifierSuffix)
    }

    /**
     * Covers this page's crop, parallel and serial work; other pages' queued tasks stay in the
     * queues.
     */
    fun cancelRenderingTasks() {
        cancelCropTasks()
        cancelParallelTasks()
        cancelSerialTasks()
    }

    /**
     * Every load for a page shares loadBitmapID on the parallel queue.
     */
    private fun loadBitmapAsync(imageRendition: ImageRendition, opts: BitmapFactory.Options, callback: AsyncTaskEx.ITaskCompleted<*>) {
        val asyncTask = AsyncTaskWrapper(
                LoadBitmapAsyncTask(imageRendition, opts, callback)
        )
        parallelTaskQueue.add(loadBitmapID, asyncTask)
    }

    /**
     * Decodes the rendition with the given options; the rendition is held weakly, and a collected
     * rendition or a cancelled task yields null.
     */
    class LoadBitmapAsyncTask(imageRendition: ImageRendition, var mOpts: BitmapFactory.Options, callback: AsyncTaskEx.ITaskCompleted<*>) : AsyncTaskEx<Void, Void, Bitmap>() {

        private val mImageRenditionRef: WeakReference<ImageRendition> = WeakReference(imageRendition)

        init {
            setCallback(callback)
        }

        public override fun doInBackground(vararg params: Void): Bitmap? {
            val imageRendition = mImageRenditionRef.get()
            return if (imageRendition != null) {
                if (isCancelled) null else imageRendition.getBitmap(mOpts)
            } else null
        }
    }

    /**
     * Maps pixel coordinates to fractions of the original size, e.g. (500, 750) on a 1000x1500
     * image gives (0.5, 0.5); when the dimensions cannot be validated the result is (0, 0).
     */
    private fun convertRelative(point: Point): PointF {
        return if (validateOriginalDimensions()) {
            PointF(
                    point.x.toFloat() / originalImageRendition.width,
                    point.y.toFloat() / originalImageRendition.height
            )
        } else {
            PointF()
        }
    }

    /**
     * Reverse mapping, scaled by the supplied size rather than the original's, e.g. (0.5, 0.25)
     * with 2000x1000 gives (1000, 250); it still requires valid original dimensions and otherwise
     * returns (0, 0).
     */
    private fun inverseConvertRelative(pointf: PointF, sourceWidth: Int, sourceHeight: Int): Point {
        return if (validateOriginalDimensions()) {
            Point(
                    Math.round(pointf.x * sourceWidth),
                    Math.round(pointf.y * sourceHeight)
            )
        } else {
            Point()
        }
    }

    /**
     * Records a finished result: every processed and previous rendition is cleared, the bitmap, if
     * any, is encoded at the given quality, and the current crop and cleanLevel become the applied
     * ones. Because the previous pair is dropped, a later recoverCropAndClean can only fall back
     * to the original. With a null bitmap this only resets, as InitPage uses it.
     */
    fun updateCropAndClean(bitmap: Bitmap?, jpegCompressionQuality: Int) {
        mProcessedOriginalImageRendition.reset()
        mProcessedScreenResImageRendition.reset()

        mPreviousProcessedOriginalImageRendition.reset()
        mPreviousProcessedScreenResImageRendition.reset()

        if (bitmap != null) {
            mProcessedOriginalImageRendition.update(bitmap, jpegCompressionQuality)
        }

        mAppliedCrop.setPoints(crop.points)
        mAppliedCleanLevel = cleanLevel
    }

    /**
     * Undoes a failed clean. If both previous renditions exist they become the processed ones
     * again and are cleared; otherwise the unprocessed original and its screen-res copy stand in
     * as the processed result, and the applied crop and level are invalidated so the next request
     * reprocesses. Declared to throw, so callers must handle failures from replaceWith.
     */
    @Throws(Exception::class)
    fun recoverCropAndClean() {
        if (!mPreviousProcessedOriginalImageRendition.isEmpty && !mPreviousProcessedScreenResImageRendition.isEmpty) {
            mProcessedOriginalImageRendition.replaceWith(mPreviousProcessedOriginalImageRendition)
            mPreviousProcessedOriginalImageRendition.reset()

            mProcessedScreenResImageRendition.replaceWith(mPreviousProcessedScreenResImageRendition)
            mPreviousProcessedScreenResImageRendition.reset()
        } else {
            mProcessedOriginalImageRendition.replaceWith(originalImageRendition)
            mProcessedScreenResImageRendition.replaceWith(mScreenResImageRendition)

            mAppliedCrop.invalidate()
            mAppliedCleanLevel = CleanLevel.INVALID
        }
    }

    /**
     * An INVALID level means the page has not been cleaned yet: WHITEBOARD is chosen for
     * whiteboard captures and AUTO for everything else, and only this first choice asks the clean
     * step to save document metadata.
     */
    fun startInitialCropAndCleanAsync(crop: Crop?, cleanLevel: Int, scanConfiguration: ScanConfiguration): Boolean {
        if (cleanLevel == Page.CleanLevel.INVALID) {
            return cropAndCleanWithMagicCleanAsync(crop, if (captureMode == CaptureMode.WHITEBOARD) Page.CleanLevel.WHITEBOARD else Page.CleanLevel.AUTO, scanConfiguration, true)
        } else {
            return cropAndCleanWithMagicCleanAsync(crop, cleanLevel, scanConfiguration, false)
        }
    }

    /**
     * Crops with the page's own crop and stores the resulting corners back into crop.
     */
    fun startInitialCropAsync(scanConfiguration: ScanConfiguration, callback: AsyncTaskEx.ITaskCompleted<*>) {
        startCropAsync(scanConfiguration, callback, crop, true)
    }

    /**
     * Starts the crop with task.execute instead of adding it to cropTaskQueue, so the queue-based
     * cancel and prioritize methods never see it. A crop reporting isUnity is swapped for the
     * capture's live edges when captureMetadata has them. A null crop forces edge detection even
     * when the page was created with detection turned off.
     */
    fun startCropAsync(scanConfiguration: ScanConfiguration, callback: AsyncTaskEx.ITaskCompleted<*>, currentCrop: Crop?, setCrop: Boolean) {
        if (null != currentCrop) {
            if (currentCrop.isUnity) {
                var useLiveEdges = currentCrop
                captureMetadata.let {
                    if (it!= null && it.hasLiveEdges())
                        useLiveEdges = it.liveEdges
                }

                val task = LocalCropWithMagicCleanAsyncTask(
                        this,
                        useLiveEdges,
                        scanConfiguration,
                        callback,
                        mDoPostCaptureDetection,
                        setCrop
                )
                task.execute()

            } else {
                val task = LocalCropWithMagicCleanAsyncTask(
                        this,
                        currentCrop,
                        scanConfiguration,
                        callback,
                        mDoPostCaptureDetection,
                        setCrop
                )
                task.execute()
            }
        } else {
            val task = LocalCropWithMagicCleanAsyncTask(
                    this,
                    currentCrop,
                    scanConfiguration,
                    callback,
                    true,
                    setCrop
            )
            task.execute()
        }
    }

    /**
     * Starts the two-stage pipeline and returns whether anything is due to change. A null crop
     * counts as changed only when the applied crop equals Crop.invalidCrop(); a given crop is
     * compared with the applied one. The clean level counts as changed unless it equals the
     * applied level and is valid. The crop task is queued even when neither changed.
     */
    fun cropAndCleanWithMagicCleanAsync(crop: Crop?, cleanLevel: Int, scanConfiguration: ScanConfiguration, saveMetadata: Boolean): Boolean {
        val validNewCleanLevel = CleanLevel.INVALID != cleanLevel

        val cropNeedsUpdate = if (crop == null)
            mAppliedCrop == Crop.invalidCrop() /* reset to edge detected crop */
        else
            crop != mAppliedCrop /* update to custom crop */

        val cleanLevelNeedsUpdate = !((mAppliedCleanLevel == cleanLevel) && (mAppliedCleanLevel == cleanLevel) && validNewCleanLevel)

        val cropAndCleanNeedsUpdate = cropNeedsUpdate || cleanLevelNeedsUpdate

        // The current result moves into the previous renditions so it can still be shown or
        // restored, and the applied state is invalidated so cleanWithMagicClean does not take the
        // old result as current.
        if (cropAndCleanNeedsUpdate) {
            mPreviousProcessedOriginalImageRendition.replaceWith(mProcessedOriginalImageRendition)
            mProcessedOriginalImageRendition.reset()

            mPreviousProcessedScreenResImageRendition.replaceWith(mProcessedScreenResImageRendition)
            mProcessedScreenResImageRendition.reset()

            mAppliedCrop.invalidate()
            mAppliedCleanLevel = CleanLevel.INVALID
        }

        // Thumbnails depend on the crop but not on the chosen clean level, so they are dropped
        // only when the crop changes.
        if (cropNeedsUpdate) {
            mOriginalThumbImageRendition.reset()
            mAutoThumbImageRendition.reset()
            mGrayscaleThumbImageRendition.reset()
            mWhiteboardThumbImageRendition.reset()
        }

        // The clean stage is queued only after the crop task reports true; a failed or cancelled
        // crop leaves the processed renditions empty and nothing is cleaned. The clean is queued
        // under cropAndCleanWithMagicCleanID, so isProcessingBitmap counts it as well as the crop.
        val cropCallback = object : AsyncTaskEx.ITaskCompleted<Boolean> {
            override fun onTaskCompleted(result: Boolean?) {
                if (result != null && result) {
                    val cleanTask = LocalCleanWithMagicCleanAsyncTask(
                            this@Page,
                            cleanLevel,
                            scanConfiguration,
                            saveMetadata,
                            null
                    )
                    val cleanAsynTask = AsyncTaskWrapper(cleanTask)
                    serialTaskQueue.add(cropAndCleanWithMagicCleanID, cleanAsynTask)
                }
            }
        }

        // setCrop is true here, so the chosen corners become the page crop before the clean stage
        // reads crop.points.
        val cropTask = LocalCropWithMagicCleanAsyncTask(
                this,
                crop,
                scanConfiguration,
                cropCallback,
                mDoPostCaptureDetection,
                true
        )
        val cropAsyncTask = AsyncTaskWrapper(cropTask)
        cropTaskQueue.add(cropWithMagicCleanID, cropAsyncTask)

        return cropNeedsUpdate || cleanLevelNeedsUpdate
    }

    /**
     * Runs cropWithMagicClean for a weakly held page; it returns false, not null, when cancelled
     * or when the page has been collected, so the crop-and-clean callback simply skips the clean.
     */
    class LocalCropWithMagicCleanAsyncTask(page: Page?, private val mCrop: Crop?, scanConfiguration: ScanConfiguration?, callback: AsyncTaskEx.ITaskCompleted<*>?, private val doPostCaptureDetection: Boolean,
                                           private val setCrop: Boolean) : AsyncTaskEx<Void, Void, Boolean>() {

        private val mPageRef: WeakReference<Page?>? = WeakReference(page)
        private val mScanConfigurationRef: WeakReference<ScanConfiguration?>? = WeakReference(scanConfiguration)

        init {
            setCallback(callback)
        }

        override fun doInBackground(vararg params: Void?): Boolean? {
            val page = mPageRef?.get()
            if (page != null) {
                return if (isCancelled) false else page.cropWithMagicClean(mCrop, mScanConfigurationRef?.get(), doPostCaptureDetection, setCrop)
            }
            return false
        }
    }

    /**
     * Example with MAGIC_CLEAN_MIN_DIMENSION 100: corners giving an 80x300 output are replaced by
     * the current crop's first four points, while 120x300 keeps them. Returns null only when there
     * are no corners, no bitmap, or GetFinalWidthAndHeight returns null; the returned array is new
     * but holds the same PointF objects.
     */
    private fun validateCropCornersWithFinalWidthAndHeight(edgeDetection: IEdgeDetection, magicCleanInputBitmap: Bitmap?, cropCorners: Array<PointF>?): Array<PointF>? {
        // The corners are kept only if the cleaned output would be at least
        // MAGIC_CLEAN_MIN_DIMENSION wide and high; otherwise the current crop points are used.

        var returnCropCorners: Array<PointF>? = null
        val finalWidthAndHeight: Vector<Int>?

        if (cropCorners != null) {
            finalWidthAndHeight = magicCleanInputBitmap?.let { edgeDetection.GetFinalWidthAndHeight(cropCorners, it.width, it.height) }
            finalWidthAndHeight?.let {
                if (it[0] >= MAGIC_CLEAN_MIN_DIMENSION && it[1] >= MAGIC_CLEAN_MIN_DIMENSION)
                    returnCropCorners = arrayOf(cropCorners[0], cropCorners[1], cropCorners[2], cropCorners[3])
                else {
                    val points = crop.points
                    returnCropCorners = arrayOf(points[0], points[1], points[2], points[3])
                }
            }
        }

        return returnCropCorners
    }

    /**
     * Chooses the page's crop corners. An unchanged manual crop returns true at once. Otherwise
     * the full original is decoded as ARGB_8888 and a manual crop is size-checked; if no corners
     * survive, edges are detected when doFindEdges is set, falling back to the default Crop()
     * points, and the outcome is stored in mcCrop. With setCrop the corners also go into crop.
     * Returns false for an empty original, failed detection, an exception or out-of-memory; failed
     * detection still leaves a usable default crop.
     */
    private fun cropWithMagicClean(manualCrop: Crop?, scanConfiguration: ScanConfiguration?, doFindEdges: Boolean, setCrop: Boolean): Boolean {
        var cropSuccessful = false
        if (originalImageRendition.isEmpty) {
            ScanLog.d(LOG_TAG, "cropWithMagicClean encountered empty mOriginalImageRendition")
            return cropSuccessful
        }
        cropSuccessful = true
        if (manualCrop != null) {
            if (mAppliedCrop == manualCrop) {
                return true
            }
        }
        try {
            var inputOptions = BitmapFactory.Options()
            inputOptions.inPreferredConfig = Bitmap.Config.ARGB_8888
            val inputSourceBitmap = originalImageRendition.getBitmap(inputOptions)
            if (inputSourceBitmap != null) {
                val edgeDetection = MagicCleanEdgeDetection()
                // Crop
                var cropCorners: Array<PointF>? = null
                if (manualCrop != null) {
                    // The manual crop's first four points are copied into a new array so
                    // validation sees exactly four corners.
                    val manualCropCorners: Array<PointF>? = arrayOf(manualCrop.points[0],
                        manualCrop.points[1], manualCrop.points[2], manualCrop.points[3])
                    cropCorners = validateCropCornersWithFinalWidthAndHeight(edgeDetection, inputSourceBitmap, manualCropCorners)
                }
                if (cropCorners == null) {
                    var detectedCropCorners: Array<PointF>? = null
                    if (doFindEdges) {
                        // Timed only for the beta-feature log line.
                        val startTimeBDs = System.currentTimeMillis()
                        var cornersInfo: CCornersInfo? = edgeDetection.findEdges(inputSourceBitmap, captureMetadata, scanConfiguration)
                        if (scanConfiguration != null) {
                            if (scanConfiguration!!.magicCleanBetaFeaturesEnabled()) {
                                val endTimeBDs = System.currentTimeMillis()
                                ScanLog.v(LOG_TAG, "Magic Clean: BD Time = " + (endTimeBDs - startTimeBDs))
                            }

                            // A configuration can force the detection-failure path for testing.
                            if (scanConfiguration.simulateCropFailure()) cornersInfo = null
                        }
                        // Successful detection also keeps the full corners info in
                        // postCaptureCornersInfo.
                        if (cornersInfo != null) {
                            detectedCropCorners = cornersInfo.clonedPoints
                            this@Page.postCaptureCornersInfo = cornersInfo
                        } else {
                            cropSuccessful = false
                        }
                    }
                    // Without detected corners, because detection was off or failed, the default
                    // Crop() points are used; cropSuccessful may already be false at this point.
                    if (detectedCropCorners == null) {
                        val currentCropPoints = Crop().points
                        cropCorners = currentCropPoints
                    } else {
                        cropCorners = detectedCropCorners
                        // Clip the edge points within [0,1] range
                        // Crop points that have been decided, are being clipped within the source image bounds
                        for (point in cropCorners) {
                            // E.g. a corner at (-0.02, 1.05) becomes (0.0, 1.0).
                            point.x = Helper.clipValue(point.x, 0.0f, 1.0f)
                            point.y = Helper.clipValue(point.y, 0.0f, 1.0f)
                        }
                    }

                    // Detected or default corners still pass the minimum-size check, and a null
                    // result becomes a default Crop().
                    cropCorners = validateCropCornersWithFinalWidthAndHeight(edgeDetection, inputSourceBitmap, cropCorners)
                    this.mcCrop = if (cropCorners != null) Crop(cropCorners) else Crop()
                }

                if (setCrop) {
                    this.crop = if (cropCorners != null) Crop(cropCorners) else Crop()
                }
                // The full-size decode is released once the corners are chosen.
                inputSourceBitmap.recycle()
            }
        } catch (e: Exception) {
            ScanLog.e(LOG_TAG, Log.getStackTraceString(e))
            cropSuccessful = false
        } catch (e: OutOfMemoryError) {
            ScanLog.e(LOG_TAG, "cropWithMagicClean out of memory", e)
            cropSuccessful = false
            // After an out-of-memory the collector is requested and false is returned, so the
            // crop-and-clean callback does not queue a clean.
            System.gc()
        }

        return cropSuccessful
    }

    /**
     * Runs cleanWithMagicClean in the background and broadcasts the outcome in onPostExecute.
     */
    class LocalCleanWithMagicCleanAsyncTask(page: Page, private val mCleanLevel: Int, scanConfiguration: ScanConfiguration, private val mSaveMetadata: Boolean, callback: AsyncTaskEx.ITaskCompleted<*>?) : AsyncTaskEx<Void, Void, Boolean>() {

        private val mPageRef: WeakReference<Page> = WeakReference(page)
        private var mPageIdentifier: Int = 0
        private val mScanConfigurationRef: WeakReference<ScanConfiguration?> = WeakReference(scanConfiguration)

        init {
            setCallback(callback)
        }

        override fun doInBackground(vararg params: Void): Boolean? {
            val page = mPageRef.get()
            if (page != null) {
                if (isCancelled) {
                    return false
                }
                // Copied while the page is reachable, since onPostExecute only has this number to
                // put in the preview broadcast.
                mPageIdentifier = page.identifier
                return page.cleanWithMagicClean(mCleanLevel, mScanConfigurationRef.get(), mSaveMetadata)
            }
            // A collected page gives null, which suppresses both broadcasts.
            return null
        }

        /**
         * Every uncancelled run with a non-null result sends EDGE_DETECTED with magicCropSuccess
         * true and magicCleanSuccess as returned; a false result also sends
         * EDGE_DETECTED_FOR_PREVIEW with the page identifier. False covers both a failed clean and
         * a run where nothing needed cleaning.
         */
        override fun onPostExecute(magicCleanStatus: Boolean?) {
            super.onPostExecute(magicCleanStatus)

            if (!(isCancelled) && magicCleanStatus != null) {
                val edgeDetectedIntent = Intent(Page.EDGE_DETECTED)
                edgeDetectedIntent.putExtra("magicCropSuccess", true)
                edgeDetectedIntent.putExtra("magicCleanSuccess", magicCleanStatus)

                LocalBroadcastManager.getInstance(ScanContext.get()).sendBroadcast(edgeDetectedIntent)

                if (!magicCleanStatus) {
                    val edgeDetectedForPreviewIntent = Intent(Page.EDGE_DETECTED_FOR_PREVIEW)
                    edgeDetectedForPreviewIntent.putExtra(Page.EDGE_DETECTED_PAGE_ID, mPageIdentifier)

                    LocalBroadcastManager.getInstance(ScanContext.get()).sendBroadcast(edgeDetectedForPreviewIntent)
                }
            }
        }
    }

    /**
     * Crops and cleans the full original with the page's crop. invalidCleanLevel records whether
     * the page had no level before this call and is handed to cropAndCleanCustom. Work is skipped
     * when the applied crop and level already match and a processed rendition exists. On success
     * the level may become GRAYSCALE, metadata is optionally saved, the result replaces the
     * processed rendition and a downsample is queued; a null result restores the previous state.
     * Returns true only when a new result was stored.
     */
    private fun cleanWithMagicClean(newCleanLevel: Int, scanConfiguration: ScanConfiguration?, saveMetadata: Boolean): Boolean {
        var cleanSuccessful = true
        val invalidCleanLevel = CleanLevel.INVALID == this.cleanLevel

        if (originalImageRendition.isEmpty) {
            ScanLog.d(LOG_TAG, "cleanWithMagicClean encountered empty mOriginalImageRendition")
            return false
        }

        if (CleanLevel.INVALID == newCleanLevel) {
            ScanLog.d(LOG_TAG, "cleanWithMagicClean encountered invalid CleanLevel")
            return false
        }

        var inputSourceBitmap: Bitmap? = null
        var cropAndCleanNeedsUpdate = true
        try {
            val inputOptions = BitmapFactory.Options()
            inputOptions.inPreferredConfig = Bitmap.Config.ARGB_8888
            inputSourceBitmap = originalImageRendition.getBitmap(inputOptions)

            if (inputSourceBitmap == null) {
                return false
            }
            val edgeDetection = MagicCleanEdgeDetection()

            val cropChanged = mAppliedCrop != crop
            // The level counts as unchanged only when the applied level equals both the requested
            // level and the page's cleanLevel and is not INVALID; e.g. applied AUTO, requested
            // AUTO and cleanLevel AUTO skips, while a requested GRAYSCALE or an applied INVALID
            // reprocesses.
            val cleanLevelChanged = !((mAppliedCleanLevel == newCleanLevel) && (mAppliedCleanLevel == this.cleanLevel) && CleanLevel.INVALID != mAppliedCleanLevel)

            // An empty processed rendition forces a run even when crop and level match, as after
            // cropAndCleanWithMagicCleanAsync has cleared it.
            cropAndCleanNeedsUpdate = cropChanged || cleanLevelChanged || mProcessedOriginalImageRendition.isEmpty
            if (cropAndCleanNeedsUpdate) {
                val startTimeMc = SystemClock.elapsedRealtime()
                val cmcOutput =
                        edgeDetection.cropAndCleanCustom(inputSourceBitmap, crop.points, newCleanLevel, scanConfiguration, invalidCleanLevel)
                var cleanedBitmap: Bitmap? = cmcOutput.first
                val endTimeMc = SystemClock.elapsedRealtime()
                cleanDuration = endTimeMc - startTimeMc
                if (scanConfiguration != null) {
                    if (scanConfiguration!!.magicCleanBetaFeaturesEnabled()) {
                        if (cleanedBitmap != null) ScanLog.v(LOG_TAG, "Magic Clean: Input:Output dimensions = (${inputSourceBitmap.width},${inputSourceBitmap.height}):(${cleanedBitmap.width},${cleanedBitmap.height})")
                        if (newCleanLevel == CleanLevel.ORIGINAL) {
                            ScanLog.v(LOG_TAG, "Magic Clean: Crop Time = $cleanDuration")
                        } else {
                            ScanLog.v(LOG_TAG, "Magic Clean: Clean Time = $cleanDuration")
                        }
                    }
                    // A configuration can force the clean-failure path below for testing.
                    if (scanConfiguration!!.simulateCleanFailure()) {
                        cleanedBitmap?.recycle()
                        cleanedBitmap = null
                    }
                }

                if (cleanedBitmap != null) {
                    // The cleaner's second output can override the level: when true the stored
                    // level is GRAYSCALE even if AUTO was asked for, and null counts as false.
                    val autoLevelRequested = cmcOutput.second ?: false
                    cleanLevel = if (autoLevelRequested) CleanLevel.GRAYSCALE else newCleanLevel
                    if (saveMetadata) {
                        // Update the metadata file JSON
                        Document.getLastAccessedDocument()?.let {
                            if (!it.isDirty()) {
                                it.makeDirty(true)
                            }
                            Helper.saveDocumentMetadata(it)
                        }
                    }
                    // Falls back to quality 80 when there is no configuration.
                    val jpegCompressionQuality = scanConfiguration?.jpegCompressionQuality() ?: FULL_PAGE_BITMAP_COMPRESSION_QUALITY
                    updateCropAndClean(cleanedBitmap, jpegCompressionQuality)
                    // The cleaner may return its input bitmap; it is recycled here only when it is
                    // a separate bitmap, and the input is recycled at the end.
                    if (inputSourceBitmap != cleanedBitmap) {
                        cleanedBitmap.recycle()
                    }
                } else {
                    // Restores the last processed result, or the original when there is none, and
                    // reports failure.
                    recoverCropAndClean()
                    cleanSuccessful = false
                }
            }
        } catch (e: Exception) {
            ScanLog.e(LOG_TAG, Log.getStackTraceString(e))
            // Exceptions and out-of-memory errors return false at once, without queuing the
            // downsample.
            return false
        } catch (e: OutOfMemoryError) {
            ScanLog.e(LOG_TAG, "cropAndCleanWithMagicClean out of memory", e)
            System.gc()
            return false
        }

        if (cropAndCleanNeedsUpdate) {
            try {
                if (!mProcessedOriginalImageRendition.isEmpty) {
                    // Queues the processing chain with no callback:
                    // mProcessedScreenResImageRendition was just reset, so
                    // getProcessedScreenResBitmapAsync takes its uncached branch, reads back the
                    // new processed rendition and downsamples it into the screen-res cache.
                    getProcessedScreenResBitmapAsync(scanConfiguration, null)
                }
            } catch (e: Exception) {
                ScanLog.e(LOG_TAG, Log.getStackTraceString(e))
                return cleanSuccessful
            } catch (e: OutOfMemoryError) {
                ScanLog.e(LOG_TAG, "cropAndCleanWithMagicClean out of memory", e)
                System.gc()
                return cleanSuccessful
            }
        } else {
            // Nothing was cleaned; only the input bitmap is released
            cleanSuccessful = false
        }

        try {
            // Non-null here because a null decode already returned false.
            inputSourceBitmap!!.recycle()
        } catch (e: Exception) {
            ScanLog.e(LOG_TAG, Log.getStackTraceString(e))
            return cleanSuccessful
        } catch (e: OutOfMemoryError) {
            ScanLog.e(LOG_TAG, "cropAndCleanWithMagicClean out of memory", e)
            System.gc()
        }

        return cleanSuccessful
    }

    /**
     * Produces a thumbnail for one clean level. That level's cached rendition is used when
     * present; otherwise the full original is cropped and cleaned with the current crop and
     * encoded into it at the configured JPEG quality. The result is always decoded from the
     * rendition, never the cleaned bitmap itself, so without a configuration, when nothing is
     * stored, the rendition's prior contents come back.
     */
    fun cleanImageWithMagicClean(cleanLevel: Int, scanConfiguration: ScanConfiguration?, saveMetadata: Boolean): Bitmap? {
        var outputCleanedBitmap: Bitmap? = null
        val invalidCleanLevel = CleanLevel.INVALID == cleanLevel

        if (originalImageRendition.isEmpty) {
            ScanLog.d(LOG_TAG, "cleanWithMagicClean encountered empty mOriginalImageRendition")
            return null
        }

        if (CleanLevel.INVALID == cleanLevel) {
            ScanLog.d(LOG_TAG, "cleanWithMagicClean encountered invalid CleanLevel")
            return null
        }

        val imageRenditionForThumb: ImageRendition
        // A level outside the four gets a throwaway rendition, so its thumbnail is not cached.
        when (cleanLevel) {
            Page.CleanLevel.ORIGINAL -> imageRenditionForThumb = mOriginalThumbImageRendition

            Page.CleanLevel.AUTO -> imageRenditionForThumb = mAutoThumbImageRendition

            Page.CleanLevel.GRAYSCALE -> imageRenditionForThumb = mGrayscaleThumbImageRendition

            Page.CleanLevel.WHITEBOARD -> imageRenditionForThumb = mWhiteboardThumbImageRendition

            else -> imageRenditionForThumb = ImageRendition(true)
        }

        try {
            val inputOptions = BitmapFactory.Options()
            inputOptions.inPreferredConfig = Bitmap.Config.ARGB_8888
            if (imageRenditionForThumb.isEmpty) {
                val inputSourceBitmap = originalImageRendition.getBitmap(inputOptions)
                val edgeDetection = MagicCleanEdgeDetection()

                val startTimeMc = SystemClock.elapsedRealtime()
                val cmcOutput =
                        edgeDetection.cropAndCleanCustom(inputSourceBitmap, crop.points, cleanLevel, scanConfiguration, invalidCleanLevel)
                outputCleanedBitmap = cmcOutput.first
                if(scanConfiguration != null) {
                    imageRenditionForThumb.update(outputCleanedBitmap, scanConfiguration!!.jpegCompressionQuality())
                    when (cleanLevel) {
                        CleanLevel.ORIGINAL -> mOriginalThumbImageRendition.update(outputCleanedBitmap, scanConfiguration!!.jpegCompressionQuality())
                        CleanLevel.AUTO -> mAutoThumbImageRendition.update(outputCleanedBitmap, scanConfiguration!!.jpegCompressionQuality())
                        CleanLevel.GRAYSCALE -> mGrayscaleThumbImageRendition.update(outputCleanedBitmap, scanConfiguration!!.jpegCompressionQuality())
                        CleanLevel.WHITEBOARD -> mWhiteboardThumbImageRendition.update(outputCleanedBitmap, scanConfiguration!!.jpegCompressionQuality())
                    }
                }
                val endTimeMc = SystemClock.elapsedRealtime()
                cleanDuration = endTimeMc - startTimeMc
                if (scanConfiguration != null) {
                    if (outputCleanedBitmap != null) ScanLog.v(
                        LOG_TAG, "Magic Clean: Input:Output dimensions = (${inputSourceBitmap.width},${inputSourceBitmap.height}):(${outputCleanedBitmap!!.width},${outputCleanedBitmap!!.height})")
                    if (cleanLevel == CleanLevel.ORIGINAL) {
                        ScanLog.v(LOG_TAG, "Magic Clean: Crop Time = $cleanDuration")
                    } else {
                        ScanLog.v(LOG_TAG, "Magic Clean: Clean Time = $cleanDuration")
                    }
                    if (scanConfiguration!!.simulateCleanFailure()) {
                        outputCleanedBitmap?.recycle()
                        outputCleanedBitmap = null
                    }
                }
                inputSourceBitmap.recycle()
            }
        } catch (e: Exception) {
            ScanLog.e(LOG_TAG, Log.getStackTraceString(e))
        } catch (e: OutOfMemoryError) {
            ScanLog.e(LOG_TAG, "cropAndCleanWithMagicClean out of memory", e)
            System.gc()
        }
        // Decoded with default options.
        return imageRenditionForThumb.getBitmap(BitmapFactory.Options())
    }

    /**
     * Background wrapper for cleanImageWithMagicClean; a non-null thumbnail sends EDGE_DETECTED
     * with both success flags true, and a null one sends nothing.
     */
    class LocalCleanImageWithMagicCleanAsyncTask(page: Page, private val mCleanLevel: Int, scanConfiguration: ScanConfiguration, private val mSaveMetadata: Boolean, callback: AsyncTaskEx.ITaskCompleted<*>) : AsyncTaskEx<Void?, Void?, Bitmap?>() {
        private val mPageRef: WeakReference<Page>
        private val mScanConfigurationRef: WeakReference<ScanConfiguration?>

        init {
            mPageRef = WeakReference(page)
            mScanConfigurationRef = WeakReference(scanConfiguration)
            setCallback(callback)
        }

        override fun doInBackground(vararg params: Void?): Bitmap? {
            val page = mPageRef.get()
            if (page != null) {
                return if (isCancelled) null else page.cleanImageWithMagicClean(mCleanLevel, mScanConfigurationRef.get(), mSaveMetadata)
            }
            return null
        }

        override fun onPostExecute(magicCleanStatus:Bitmap?) {
            super.onPostExecute(magicCleanStatus)

            if (!(isCancelled) && magicCleanStatus != null) {
                val edgeDetectedIntent = Intent(Page.EDGE_DETECTED)
                edgeDetectedIntent.putExtra("magicCropSuccess", true)
                edgeDetectedIntent.putExtra("magicCleanSuccess", true)
                LocalBroadcastManager.getInstance(ScanContext.get()).sendBroadcast(edgeDetectedIntent)

            }
        }
    }

    /// Metadata File Handling /////////////////////////////////////////////

    fun markImageImported(uri: Uri, importJobId: Int, importOrder: Int) {
        // Records the import source and switches the persisted path type to "content_uri"; an
        // empty uri string still changes the path type but writes no "uri" fragment.
        importedImageInfo = ImportedImageInfo(uri, importJobId, importOrder)
        originalImageFilePathType = OriginalImageFilePathType.CONTENT_URI
        mMetadataStrings.pathType = mMetadataStrings.PATH_TYPE_QUOTE + ":" + mMetadataStrings.CONTENT_URI_QUOTE
        val uriString = uri.toString()
        this.mOriginalImageUri = uriString
        if (!TextUtils.isEmpty(uriString)) {
            mMetadataStrings.uri = mMetadataStrings.URI_QUOTE + ":" + JSONObject.quote(uriString)
        }
    }

    /**
     * Reads the fields that getPageMetadataStrings and the companion factories write, using
     * defaults instead of exceptions: missing path type, path or uri give null, a missing rotation
     * gives 0, and an unknown or missing clean level gives INVALID.
     */
    object PageMetadataExtractor {

        /**
         * Any stored value other than "content_uri" is read as FILE_DIR; only a missing key gives
         * null.
         */
        fun getOriginalImageFilePathType(pageObj: JSONObject): OriginalImageFilePathType? {
            try {
                (if (pageObj.getString(PATH_TYPE) == CONTENT_URI)
                    OriginalImageFilePathType.CONTENT_URI
                else
                    OriginalImageFilePathType.FILE_DIR).let{ pType ->
                    return pType
                }
            } catch (e: Exception) {
                return null
            }

        }

        fun getOriginalImageFilePath(pageObj: JSONObject): String? {
            try {
                return pageObj.getString(PATH)
            } catch (e: Exception) {
                return null
            }

        }

        fun getOriginalImageUri(pageObj: JSONObject): String? {
            try {
                return pageObj.getString(URI)
            } catch (e: Exception) {
                return null
            }

        }

        /**
         * The rotation fragment holds an unquoted number, which getInt reads directly; a missing
         * key means no rotation.
         */
        fun getRotation(pageObj: JSONObject): Int {
            try {
                return pageObj.getInt(ROTATION)
            } catch (e: Exception) {
                return 0
            }

        }

        /**
         * Names map back to the constants, e.g. "grayscale" gives GRAYSCALE; an unrecognized name
         * keeps the INVALID default rather than throwing.
         */
        fun getCleanLevel(pageObj: JSONObject): Int {
            var cleanLevel = CleanLevel.INVALID
            try {
                val cleanLevelString = pageObj.getString(CLEAN_LEVEL)
                if (cleanLevelString == ORIGINAL) {
                    cleanLevel = CleanLevel.ORIGINAL
                } else if (cleanLevelString == AUTO) {
                    cleanLevel = CleanLevel.AUTO
                } else if (cleanLevelString == GRAYSCALE) {
                    cleanLevel = CleanLevel.GRAYSCALE
                } else if (cleanLevelString == WHITEBOARD) {
                    cleanLevel = CleanLevel.WHITEBOARD
                } else if (cleanLevelString == INVALID) {
                    cleanLevel = CleanLevel.INVALID
                }
            } catch (e: Exception) {
                cleanLevel = CleanLevel.INVALID
            }

            return cleanLevel
        }

        /**
         * Null when JSONUtils.pointArray finds no points under crop_points.
         */
        fun getCrop(pageObj: JSONObject): Crop? {
            val cropPoints = JSONUtils.pointArray(pageObj, CROP_POINTS)

            return if (cropPoints == null) null else Crop(cropPoints)
        }

        /**
         * optString yields an empty string for a missing key, which matches no mode, so absent and
         * unknown modes both give null.
         */
        fun getCaptureMode(pageObj: JSONObject): CaptureMode? {
            val captureModeString = pageObj.optString(CAPTURE_MODE)
            if (captureModeString == CAPTURE_MODE_BUSINESS_CARD)
                return CaptureMode.BUSINESS_CARD
            else if (captureModeString == CAPTURE_MODE_FORM)
                return CaptureMode.FORM
            else if (captureModeString == CAPTURE_MODE_WHITEBOARD)
                return CaptureMode.WHITEBOARD
            else if (captureModeString == CAPTURE_MODE_DOCUMENT)
                return CaptureMode.DOCUMENT
            else
                return null
        }
    }

    /// Doc Classification ///////////////////////////////////////////

    var docClassification: DocClassificationUtils.DocClassificationOutput? = null
        get() = field
        private set

    /**
     * Inner, so each instance keeps its page reachable.
     */
    inner class ImportedImageInfo(val uri: Uri, val importJobId: Int, val importOrder: Int)

    /**
     * Lowers the global running count only when remove returns true and never below zero.
     */
    fun cancelDocClassificationTasks() {
        docClassificationKey?.apply {
            if (serialTaskQueue.remove(this, null)) {
                if (sNumRunningDocClassificationTasks > 0) {
                    sNumRunningDocClassificationTasks--
                }
            }
        }
    }

    /**
     * Starts classification of the original image on the serial queue after clearing any earlier
     * result. At most MAX_DOC_CLASSIFICATION_TASKS (4) tasks may be counted at once; when full,
     * the call reposts itself after 200 ms on the main-looper handler until a slot frees, and each
     * retry checks isValid again, so a page that leaves its document stops retrying.
     */
    fun runDocClassificationAsync() {
        if(docClassification != null) {
            ScanLog.d(LOG_TAG, "possibly runDocClassification has run before")
            docClassification = null
        }
        if (!isValid()) {
            return
        }
        if (MAX_DOC_CLASSIFICATION_TASKS <= sNumRunningDocClassificationTasks) {
            sDocClassificationRetryHandler.postDelayed(object : Runnable {
                override fun run() {
                    runDocClassificationAsync()
                }
            }, DOC_CASSIFICATION_RETRY_MILLIS)
            return
        }
        // The count goes up before queuing and down in the callback; cancelDocClassificationTasks
        // and resetDocClassification are the other places that lower it.
        sNumRunningDocClassificationTasks++
        try {
            val callback = object : AsyncTaskEx.ITaskCompleted<DocClassificationUtils.DocClassificationOutput?> {
                override fun onTaskCompleted(result: DocClassificationUtils.DocClassificationOutput?) {
                    sNumRunningDocClassificationTasks--

                    if (result != null && DocClassificationUtils.DocClassificationErrCode.kDocClassificationErrCodeSuccess == result.mError && isValid()) {
                        // A result is kept only when it reports success and the page is still
                        // valid on arrival, so a page removed meanwhile stays unclassified.
                        docClassification = result

                        ScanLog.d(LOG_TAG, "DocClassification completed page identifier $identifier")
                    } else {
                        docClassification = null

                        ScanLog.d(LOG_TAG, "DocClassification failed page identifier $identifier")
                    }
                }
            }

            val asyncTask = AsyncTaskWrapper(
                    DocClassificationAsyncTask(originalImageRendition, callback)
            )
            // The task is given the rendition itself, so the image is read when the task runs
            // rather than now.
            serialTaskQueue.add(docClassificationKey, asyncTask, true)
        } catch (e: Exception) {
            ScanLog.e(LOG_TAG, Log.getStackTraceString(e))
        }

    }

    /**
     * Synchronous variant: decodes the whole original at sample size 1 on the calling thread,
     * keeps an existing result instead of recomputing, and recycles the decoded bitmap after
     * classifying. It does not touch the global task count.
     */
    fun runDocClassification() {
        if (!isValid()) {
            return
        }
        if (docClassification != null) return

        try {
            val imageFile = getOriginalImageFile()
            val imageFileReader = if (imageFile != null) ImageFileHelper.decodeFile(imageFile, Bitmap.Config.ARGB_8888, 1) else null

            if (imageFileReader != null) {
                val docClassificationOutput = DocumentClassification.getDocClassificationOutputFromBitmap(imageFileReader)

                if (docClassificationOutput != null && DocClassificationUtils.DocClassificationErrCode.kDocClassificationErrCodeSuccess == docClassificationOutput.mError) {
                    docClassification = docClassificationOutput
                    ScanLog.d(LOG_TAG, "DocClassification completed page identifier $identifier")
                } else {
                    docClassification = null
                    ScanLog.d(LOG_TAG, "DocClassification failed page identifier $identifier")
                }
                imageFileReader.recycle()
            }
        } catch (e: Exception) {
            ScanLog.e(LOG_TAG, Log.getStackTraceString(e))
        }
    }

    /**
     * Passes this page's suffix to all three shared queues so its queued tasks are brought to the
     * top; the path-keyed classification task is not included.
     */
    fun prioritizeTasks() {
        cropTaskQueue.bringAllToTop(identifierSuffix)
        serialTaskQueue.bringAllToTop(identifierSuffix)
        parallelTaskQueue.bringAllToTop(identifierSuffix)
    }

    /**
     * Shared by every page: the queues, the identifier generator and the classification counter
     * live here, which is why instance methods address their own work by suffix.
     */
    companion object {
        private const val MAX_LONG_EDGE_SIZE = 0x7FF
        /**
         * JPEG quality for screen-res renditions and whenever no configuration supplies one.
         */
        private const val FULL_PAGE_BITMAP_COMPRESSION_QUALITY = 80
        private val sIdentifierGenerator = AtomicInteger()

        /**
         * These key and value names are written into page JSON and compared by
         * PageMetadataExtractor, so changing one stops existing metadata files from being read
         * back.
         */
        val FILE_DIR = "file_dir"
        val PATH = "path"
        val URI = "uri"
        val PATH_TYPE = "path_type"
        val CAPTURE_MODE = "capture_mode"
        private val CLEAN_LEVEL = "clean_level"
        private val CROP_POINTS = "crop_points"
        private val ROTATION = "rotation"
        private val MC_CROP_POINTS = "mc_detected_crop_points"

        private val AUTO = "auto"
        private val CONTENT_URI = "content_uri"
        private val GRAYSCALE = "grayscale"
        private val INVALID = "invalid"
        private val ORIGINAL = "original"
        private val WHITEBOARD = "whiteboard"

        private val CAPTURE_MODE_DOCUMENT = "document"
        private val CAPTURE_MODE_BUSINESS_CARD = "business_card"
        private val CAPTURE_MODE_FORM = "form"
        /**
         * The whiteboard capture mode and the whiteboard clean level use the same text under
         * different keys.
         */
        private val CAPTURE_MODE_WHITEBOARD = "whiteboard"

        private val MAX_PARALLEL_TASKS = 4
        val serialTaskQueue: AsyncTaskQueue
        val parallelTaskQueue: AsyncTaskQueue
        val cropTaskQueue: AsyncTaskQueue

        private val LOG_TAG = "Page"

        /**
         * Local broadcast actions and the extra key used by the clean tasks' onPostExecute.
         */
        val EDGE_DETECTED = "com.adobe.dcmscan.document.EdgeDetected"
        val EDGE_DETECTED_FOR_PREVIEW = "com.adobe.dcmscan.document.EdgeDetectedForPreview"
        val EDGE_DETECTED_PAGE_ID = "com.adobe.dcmscan.document.pageId"
        /**
         * Smallest output width and height that validateCropCornersWithFinalWidthAndHeight accepts
         * for a set of corners.
         */
        val MAGIC_CLEAN_MIN_DIMENSION = 100

        private val MAX_DOC_CLASSIFICATION_TASKS = 4
        private val DOC_CASSIFICATION_RETRY_MILLIS: Long = 200
        /**
         * Bound to the main looper, so classification retries run on the UI thread.
         */
        private val sDocClassificationRetryHandler = Handler(Looper.getMainLooper())

        /**
         * Global count, across all pages, of classification tasks counted as running.
         */
        private var sNumRunningDocClassificationTasks = 0

        init {
            // Created with 1, MAX_PARALLEL_TASKS and 1; crop tasks go to their own queue, apart
            // from the clean, thumbnail, processing and classification tasks on the serial queue.
            serialTaskQueue = AsyncTaskQueue(1)
            parallelTaskQueue = AsyncTaskQueue(MAX_PARALLEL_TASKS)
            cropTaskQueue = AsyncTaskQueue(1)
        }

        /**
         * Clears every page's queued work and forces the classification count back to 0.
         */
        fun cancelAllRenderingTasks() {
            cropTaskQueue.clear()
            parallelTaskQueue.clear()
            serialTaskQueue.clear()
            resetDocClassification()
        }

        /**
         * Forgets the running-task count without touching any queue.
         */
        fun resetDocClassification() {
            sNumRunningDocClassificationTasks=0
        }

        /**
         * Builds page metadata for a plain file path in the key format getPageMetadataStrings
         * writes: file path type, rotation 0, "original" clean level and the default Crop()
         * points.
         */
        @Throws(Exception::class)
        fun createPDFRenderedPageMetadata(originalImageFilePath: String): JSONObject {
            val pageMetadata = JSONObject()
            pageMetadata.put(PATH_TYPE, FILE_DIR)
            pageMetadata.put(PATH, originalImageFilePath)
            pageMetadata.put(ROTATION, 0)
            pageMetadata.put(CLEAN_LEVEL, ORIGINAL)
            val points = JSONUtils.jsonPointArray(Crop().points)
            pageMetadata.put(CROP_POINTS, points)
            return pageMetadata
        }

        /**
         * Same format with the "auto" clean level and no crop_points key at all.
         */
        @Throws(Exception::class)
        fun createShareViaScanPageMetadata(originalImageFilePath:String): JSONObject {
            val pageMetadata = JSONObject()

            pageMetadata.put(PATH_TYPE, FILE_DIR)
            pageMetadata.put(PATH, originalImageFilePath)
            pageMetadata.put(ROTATION, 0)
            pageMetadata.put(CLEAN_LEVEL, AUTO)
            return pageMetadata
        }
    }
}
