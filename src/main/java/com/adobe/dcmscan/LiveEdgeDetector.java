/*
 * Finds a document's four corners in camera preview frames, one frame at a time on a background
 * AsyncTask, and hands each result to a caller-supplied callback. start() arms the detector and
 * detectLiveEdge() copies the frame into a reusable buffer and launches the task. The task either
 * follows corners found earlier with OpenCV tracking, or finds new corners with OpenCV edge
 * detection or the native shim and then seeds tracking. The outer object and the task share the
 * success/failure counters and the task field, and a new frame is refused while that field is set.
 * cleanup() releases the shim under mShimLock so it is never torn down mid-detection.
 */
package com.adobe.dcmscan;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.adobe.dcmscan.algorithms.OpenCVEdgeDetection;
import com.adobe.dcmscan.algorithms.OpenCVTracking;
import com.adobe.dcmscan.util.ScanLog;
import com.adobe.magic_clean.CCornersInfo;
import com.adobe.magic_clean.CameraCleanLiveEdgeDetectionAndroidShim;
import com.adobe.magic_clean.CameraCleanLiveEdgeDetectionAndroidShim.CCameraCleanLiveBoundaryInput;
import com.adobe.magic_clean.CameraCleanLiveEdgeDetectionAndroidShim.CCameraCleanLiveBoundaryOutput;
import com.adobe.magic_clean.CameraCleanLiveEdgeDetectionAndroidShim.LiveBoundaryHint;
import com.adobe.magic_clean.CameraCleanUtils.DocSelectorType;

import java.nio.ByteBuffer;

public class LiveEdgeDetector {

  public final static int NUMBER_OF_EDGES = 4;
  private static final String LOG_TAG = LiveEdgeDetector.class.getName();
  /**
   * Static, so these flags set by start() apply to every instance, and the background task reads
   * them on its worker thread.
   */
  private static boolean sUseOpenCVEdges = false;
  private static boolean sEnableOpenCVTracking = false;

  private CameraCleanLiveEdgeDetectionAndroidShim mLiveEdgeDetectionShim;
  private LiveEdgeDetectorAsyncTask mLiveEdgeDetectorAsyncTask;
  /**
   * Serialises the shim's corner search in doInBackground against cleanup() destroying and nulling
   * the shim from another thread.
   */
  private final Object mShimLock = new Object();

  /**
   * Count of consecutive frames with corners found or tracked; any lost frame resets it to 0, and
   * onPostExecute uses it to decide whether the frame failed.
   */
  private long mSuccessfulDetections = 0;
  /**
   * Incremented by onPostExecute whenever the success count is still 0, and reset when it is
   * positive.
   */
  private int mFailedDetections = 0;
  private boolean mIsStarted = false;

  private OpenCVTracking mOpenCVTracker = null;

  /**
   * Copy of the latest frame for the OpenCV paths, because the raw array is handed back to the
   * caller once the task ends; capacity 0 makes the first frame allocate.
   */
  private ByteBuffer mPreviewImageBuffer;

  public LiveEdgeDetector() {
    mPreviewImageBuffer = ByteBuffer.allocate(0);
    // Reset() first runs cleanup(), which finds nothing to release on a new object, then creates
    // the shim.
    Reset();
  }

  /**
   * After this the shim is null, so the next start() rebuilds it through Reset().
   */
  public synchronized void cleanup() {
    mIsStarted = false;
    if (mLiveEdgeDetectorAsyncTask != null) {
      mLiveEdgeDetectorAsyncTask.cancel(true);
    }

    synchronized (mShimLock) {
      if (mLiveEdgeDetectionShim != null) {
        mLiveEdgeDetectionShim.cleanup();
        mLiveEdgeDetectionShim = null;
      }
    }
  }

  private void Reset() {
    mIsStarted = false;
    cleanup();
    mLiveEdgeDetectionShim = new CameraCleanLiveEdgeDetectionAndroidShim(0.1);
  }

  public void start(boolean enableBetaFeatures, boolean useOpenCVEdges, boolean enableOpenCVTracking) {
    sUseOpenCVEdges = useOpenCVEdges;
    sEnableOpenCVTracking = enableOpenCVTracking;
    if (mLiveEdgeDetectionShim == null) {
      Reset();  // instantiate the classes when live edge detection is turned on.
    }

    if (mLiveEdgeDetectionShim != null) {
      mLiveEdgeDetectionShim.setEnableBetaFeatures(enableBetaFeatures);
    }
    // Restarting an active detector first clears the shim's remembered boundary and any tracking,
    // so the new run starts from scratch.
    if (mIsStarted) {
      ScanLog.d(LOG_TAG, "LiveEdgeDetector is already running");
      stop();
    }
    mSuccessfulDetections = 0;
    mFailedDetections = 0;
    mIsStarted = true;
  }

  public void stop() {
    if (!mIsStarted) {
      ScanLog.d(LOG_TAG, "LiveEdgeDetector is not running");
    }
    mIsStarted = false;
    if (mLiveEdgeDetectionShim != null) {
      mLiveEdgeDetectionShim.resetLiveBoundary();
    }
    if (mOpenCVTracker != null) {
      mOpenCVTracker.stopTracking();
    }
  }

  public void ResetCropConfidence() {
    if (mLiveEdgeDetectionShim != null) {
      mLiveEdgeDetectionShim.resetCropConfidenceParams();
    }
  }

  public long getSuccessfulDetections() {
    return mSuccessfulDetections;
  }

  public int getFailedDetections() {
    return mFailedDetections;
  }

  /**
   * A cancelled task still holds the field until onCancelled clears it, so detectLiveEdge keeps
   * refusing frames even while this returns false.
   */
  public synchronized boolean inProgress() {
    return mLiveEdgeDetectorAsyncTask != null && !mLiveEdgeDetectorAsyncTask.isCancelled();
  }

  public boolean isStopped() {
    return !mIsStarted;
  }

  /**
   * Divides pixel coordinates by the frame size to give 0..1 values, e.g. (320, 240) in a 640x480
   * frame becomes (0.5, 0.5); points may hold at most NUMBER_OF_EDGES entries, the size of the
   * output array.
   */
  public static CCornersInfo convertPoints(Point[] points, int inputWidth, int inputHeight) {
    PointF[] floatPoints = new PointF[NUMBER_OF_EDGES];
    int i = 0;
    for (Point point : points) {
      floatPoints[i++] = new PointF(((float) point.x / inputWidth), ((float) point.y / inputHeight));
    }
    return new CCornersInfo(CCornersInfo.CCornersInfoType.kCCornersInfoTypeLive,
        floatPoints, true);
  }

  public interface ILiveEdgeDetector {
    void onLiveEdgeDetected(CameraCleanLiveEdgeDetectionAndroidShim.CCameraCleanLiveBoundaryOutput cLBOutput);

    /**
     * Receives the frame array back once the task no longer needs it, whether it finished or was
     * cancelled.
     */
    void onRecycleByteArray(byte[] array);
  }

  /**
   * Returns false without queuing anything while a task is pending or the detector is stopped;
   * true means a task was started on the shared thread pool and the callback will get the frame
   * back later.
   */
  public synchronized boolean detectLiveEdge(
      Context context,
      byte[] data,
      int previewFormat,
      int width,
      int height,
      int sensorOffset,
      boolean usedLiveTorch,
      boolean isAutoCaptureModeOn,
      String flashState,
      float lightSensorVal,
      DocSelectorType docType,
      ILiveEdgeDetector callback) {

    // do nothing if we are busy or stopped
    if (mLiveEdgeDetectorAsyncTask != null || isStopped()) {
      ScanLog.d(LOG_TAG, "LiveEdgeDetectorAsyncTask is already running");
      return false;
    }

    // clear() rewinds the position so put() writes from the start; a new direct buffer is made
    // only when the frame size changes, so same-sized frames reuse one allocation.
    mPreviewImageBuffer.clear();
    if (mPreviewImageBuffer.capacity() != data.length) {
      mPreviewImageBuffer = ByteBuffer.allocateDirect(data.length);
    }
    mPreviewImageBuffer.put(data);
    mLiveEdgeDetectorAsyncTask =
        new LiveEdgeDetectorAsyncTask(
            context,
            data,
            previewFormat,
            width,
            height,
            sensorOffset,
            usedLiveTorch,
            isAutoCaptureModeOn,
            flashState,
            lightSensorVal,
            docType,
            callback);
    mLiveEdgeDetectorAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    return true;
  }

  /**
   * Does not clear the task field; onCancelled does that once the cancellation takes effect.
   */
  public synchronized void cancel() {
    if (mLiveEdgeDetectorAsyncTask != null) {
      mLiveEdgeDetectorAsyncTask.cancel(true);
      if (mOpenCVTracker != null) {
        mOpenCVTracker.stopTracking();
      }
    }
  }

  private class LiveEdgeDetectorAsyncTask extends AsyncTask<Void, Void, CCameraCleanLiveBoundaryOutput> {
    private Context mContext;
    private byte[] mData;
    private int mPreviewFormat;
    private int mWidth;
    private int mHeight;
    private int mSensorOffset;
    private boolean mIsTorchActive;
    private boolean mIsAutoCaptureEnabled;
    private String mFlashMode;
    private float mLightSensorReading;
    private DocSelectorType mDocType;
    ILiveEdgeDetector mCallback;

    private long mTaskCreationTime = 0;
    private long mStartDoInBackground = 0;
    private long mStartEdgeDetection = 0;
    private long mEndEdgeDetection = 0;
    private long mEndDoInBackground = 0;
    private long mStartCallbackTime = 0;
    private long mTaskCompletedTime = 0;
    private boolean mFoundCorners = false;

    LiveEdgeDetectorAsyncTask(
        Context context,
        byte[] data,
        int previewFormat,
        int width,
        int height,
        int sensorOffset,
        boolean usedLiveTorch,
        boolean isAutoCaptureModeOn,
        String flashMode,
        float lightSensorReading,
        DocSelectorType docType,
        ILiveEdgeDetector callback) {
      mContext = context;
      mData = data;
      mPreviewFormat = previewFormat;
      mWidth = width;
      mHeight = height;
      mSensorOffset = sensorOffset;
      mIsTorchActive = usedLiveTorch;
      mIsAutoCaptureEnabled = isAutoCaptureModeOn;
      // A missing flash mode is passed to the shim as off.
      mFlashMode = flashMode != null ? flashMode : Camera.Parameters.FLASH_MODE_OFF;
      mLightSensorReading = lightSensorReading;
      mDocType = docType;
      mCallback = callback;
      mTaskCreationTime = SystemClock.elapsedRealtime();
    }

    /**
     * Each figure is a span between this task's timestamps; a span whose start was never recorded
     * prints 0 via timeElapsed.
     */
    void logTimingInfo() {
      ScanLog.d("LIVE_EDGE", "Averages - " + "Task: " + timeElapsed(mTaskCreationTime, mTaskCompletedTime) +
          ", BG: " + timeElapsed(mStartDoInBackground, mEndDoInBackground) +
          ", Edge Detect: " + timeElapsed(mStartEdgeDetection, mEndEdgeDetection) +
          ", BG overhead: " + timeElapsed(mStartDoInBackground, mStartEdgeDetection) +
          ", Callbacks: " + timeElapsed(mStartCallbackTime, mTaskCompletedTime)
      );
    }

    private boolean isCaptureHint(LiveBoundaryHint hint) {
      return hint == LiveBoundaryHint.kLiveBoundaryHintReadyForCapture
          || hint == LiveBoundaryHint.kLiveBoundaryHintHoldForCapture;
    }

    @Override
    protected CCameraCleanLiveBoundaryOutput doInBackground(Void... voids) {
      mStartDoInBackground = SystemClock.elapsedRealtime();
      CCameraCleanLiveBoundaryOutput cLBOutput = null;
      if (!isCancelled()) {
        // Priority is raised only for the detection work and restored below before the task
        // returns.
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
        CCameraCleanLiveBoundaryInput cLBInput = new CCameraCleanLiveBoundaryInput(
            mData,
            mWidth,
            mHeight,
            mSensorOffset,
            mIsTorchActive,
            mIsAutoCaptureEnabled,
            mFlashMode,
            mLightSensorReading,
            mDocType);

        // With no frame data the output stays null, which the callback receives as no result.
        if (mData != null) {
          // Created lazily so the stopTracking() calls below never hit null, even when tracking is
          // disabled.
          if (null == mOpenCVTracker) {
            mOpenCVTracker = new OpenCVTracking();
          }

          // Tracking is tried only when enabled and already seeded by an earlier detection; an
          // exception stops tracking, so the next frame falls back to full detection, and this
          // frame yields null.
          if (sEnableOpenCVTracking && mOpenCVTracker.isTracking()) {
            // try tracking, if successful return
            try {
              PointF[] trackPoints = mOpenCVTracker.trackFrame(mPreviewImageBuffer, mWidth, mHeight);
              if (null != trackPoints) {
                mSuccessfulDetections++;
                cLBOutput = new CCameraCleanLiveBoundaryOutput();
                // With tracking we do not have edges, so no need to send the edge hints
                cLBOutput.mCornersInfo = new CCornersInfo(CCornersInfo.CCornersInfoType.kCCornersInfoTypeLive,
                    trackPoints, true);
                cLBOutput.mLiveBoundaryHint = LiveBoundaryHint.kLiveBoundaryHintReadyForCapture;
                cLBOutput.mIsBoundaryUpdated = true;
              } else {
                // tracking lost the document, reset the count
                mSuccessfulDetections = 0;
              }
            } catch (Exception e) {
              ScanLog.e("OpenCV tracking", "Exception in tracking", e);
              mOpenCVTracker.stopTracking();
            }
          } else if (mLiveEdgeDetectionShim != null) {
            cLBOutput = new CCameraCleanLiveBoundaryOutput();
            mStartEdgeDetection = SystemClock.elapsedRealtime();
            Point[] pointEdges = null;

            // The OpenCV path returns pixel points for conversion below, while the shim writes
            // corners and hint straight into cLBOutput.
            if (sUseOpenCVEdges) {
              OpenCVEdgeDetection opencvEdgeDetection = new OpenCVEdgeDetection();
              pointEdges = opencvEdgeDetection.findEdges(mPreviewImageBuffer, mWidth, mHeight);
              mFoundCorners = (null != pointEdges);
            } else {
              // The null check is repeated inside the lock because cleanup() may have nulled the
              // shim after the outer check.
              synchronized (mShimLock) {
                mFoundCorners = mLiveEdgeDetectionShim != null
                    && mLiveEdgeDetectionShim.getLiveCornersGray(cLBInput, cLBOutput);
              }
            }
            mEndEdgeDetection = SystemClock.elapsedRealtime();

            // A miss resets the streak and drops tracking, so the next frame is searched from
            // scratch.
            if (!mFoundCorners) {
              mSuccessfulDetections = 0;
              mOpenCVTracker.stopTracking();
              cLBOutput = null;
            } else {
              // get the edges and set the hint
              if (sUseOpenCVEdges) {
                cLBOutput.mCornersInfo = convertPoints(pointEdges, mWidth, mHeight);
                cLBOutput.mLiveBoundaryHint = LiveBoundaryHint.kLiveBoundaryHintReadyForCapture;
                cLBOutput.mIsBoundaryUpdated = true;
              }
              // Seeds the tracker with the corners just found so the next frame can take the
              // tracking branch; if seeding fails, this frame's result is discarded as a miss.
              if (sEnableOpenCVTracking) {
                try {
                  boolean startTracking = mOpenCVTracker.startTracking(cLBOutput.mCornersInfo.getPointsRef(),
                      mPreviewImageBuffer, mWidth, mHeight);
                  if (startTracking) {
                    mSuccessfulDetections++;
                  } else {
                    mSuccessfulDetections = 0;
                    cLBOutput = null;
                  }
                } catch (Exception e) {
                  ScanLog.e("OpenCV tracking", "Exception in start tracking", e);
                  mOpenCVTracker.stopTracking();
                  cLBOutput = null;
                }
              } else {
                mSuccessfulDetections++;
              }
            }
          }
        }
        Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
      }
      mEndDoInBackground = SystemClock.elapsedRealtime();
      return cLBOutput;
    }

    @Override
    protected void onPostExecute(CCameraCleanLiveBoundaryOutput cLBOutput) {
      super.onPostExecute(cLBOutput);
      synchronized (LiveEdgeDetector.this) {
        // Based on the running streak, not this frame's output, so a tracking exception after
        // earlier successes (output null, streak unchanged) is not counted as a failure.
        if (mSuccessfulDetections > 0) {
          mFailedDetections = 0;
        } else {
          mFailedDetections++;
        }

        if (mCallback != null) {
          // Manage our memory use.
          mCallback.onRecycleByteArray(mData);
          mData = null;

          // Results arriving after cancel() or stop() are dropped.
          if (!isCancelled() && !isStopped()) {
            mStartCallbackTime = SystemClock.elapsedRealtime();
            mCallback.onLiveEdgeDetected(cLBOutput);
          }
        }
        mTaskCompletedTime = SystemClock.elapsedRealtime();
        // Clearing the field is what lets detectLiveEdge accept the next frame.
        mLiveEdgeDetectorAsyncTask = null;
      }
    }

    @Override
    protected void onCancelled() {
      super.onCancelled();
      // Only returns the frame array and frees the slot; the failure count is left unchanged for
      // cancelled frames.
      synchronized (LiveEdgeDetector.this) {
        if (mCallback != null) {
          mCallback.onRecycleByteArray(mData);
          mData = null;
        }
        mLiveEdgeDetectorAsyncTask = null;
      }
    }

    /**
     * Gives 0 unless start was recorded and end is later, e.g. (1000, 1040) gives 40 but (0, 1040)
     * gives 0.
     */
    long timeElapsed(long start, long end) {
      long elapsed = 0;
      if (start > 0 && end > start) {
        elapsed = end - start;
      }
      return elapsed;
    }
  }
}
