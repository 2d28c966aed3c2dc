package com.adobe.dcmscan;

import com.adobe.dcmscan.util.Helper;
import com.adobe.dcmscan.util.ScanLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A camera state instance keeps track of the pauseCount counters
 * i.e. how many times the state is paused and resumed for a certain pause type.
 * It just calls things on the pool and only differs from the pool
 * in the sense that it can keep track how many times "acquire()" was called.
 * This is used to check whether or not the
 * "release()" was called exactly the right number of times on every state instance.
 *
 * @see CameraPauseStatePool
 */
public class CameraPauseState {
    private static final String LOG_TAG = "CameraPauseState";

    /**
     * The CameraPauseStateListener interface allows listeners to receive
     * pauseCount/resume events.
     */
    public interface CameraPauseStateListener {
        /**
         * Called when the CameraPauseState enters the AUTO_CAPTURE pauseCount state.
         */
        void onPauseAutoCapture();

        /**
         * Called when the CameraPauseState leaves the AUTO_CAPTURE pauseCount state.
         */
        void onResumeAutoCapture();

        /**
         * Called when the CameraPauseState enters the LIVE_EDGE_DETECTION pauseCount state.
         */
        void onPauseLiveEdgeDetection();

        /**
         * Called when the CameraPauseState leaves the LIVE_EDGE_DETECTION pauseCount state.
         */
        void onResumeLiveEdgeDetection();

        /**
         * Called when the CameraPauseState enters the SHUTTER_BUTTON pauseCount state.
         */
        void onPauseShutterButton();

        /**
         * Called when the CameraPauseState leaves the SHUTTER_BUTTON pauseCount state.
         */
        void onResumeShutterButton();

        /**
         * Called when the CameraPauseState enters the FOCUS_ANIMATION pauseCount state.
         */
        void onPauseFocusAnimation();

        /**
         * Called when the CameraPauseState leaves the FOCUS_ANIMATION pauseCount state.
         */
        void onResumeFocusAnimation();

        /**
         * Called when the CameraPauseState enters the CAMERA_PREVIEW pauseCount state.
         */
        void onPauseCameraPreview();

        /**
         * Called when the CameraPauseState leaves the CAMERA_PREVIEW pauseCount state.
         */
        void onResumeCameraPreview();
    }

    static class TypeCounter {
        TypeCounter(int type) {
            mType = type;
            mCounter = 0;
        }

        int mType;
        int mCounter;
    }

    static class CounterStatusPair {
        CounterStatusPair(int counter, boolean isPaused) {
            mCounter = counter;
            mPaused = isPaused;
        }

        int mCounter;
        boolean mPaused;
    }

    static class TypeDataPair {
        TypeDataPair(int type, CounterStatusPair data) {
            mType = type;
            mData = data;
        }

        int mType;
        CounterStatusPair mData;
    }

    /**
     * Each type owns one bit, so masks combine with |. Example: AUTO_CAPTURE_AND_FOCUS is 0x0B,
     * ALL_BUT_CAMERA_PREVIEW is 0x0F and ALL is 0x1F.
     */
    public static final int AUTO_CAPTURE = 0x0001;
    public static final int LIVE_EDGE_DETECTION = 0x0002;
    public static final int SHUTTER_BUTTON = 0x0004;
    public static final int FOCUS_ANIMATION = 0x0008;
    public static final int CAMERA_PREVIEW = 0x0010;
    public static final int ALL_BUT_CAMERA_PREVIEW = AUTO_CAPTURE | LIVE_EDGE_DETECTION | SHUTTER_BUTTON | FOCUS_ANIMATION;
    public static final int AUTO_CAPTURE_AND_FOCUS = AUTO_CAPTURE | LIVE_EDGE_DETECTION | FOCUS_ANIMATION;
    public static final int ALL = AUTO_CAPTURE | LIVE_EDGE_DETECTION | SHUTTER_BUTTON | FOCUS_ANIMATION | CAMERA_PREVIEW;
    /**
     * This order builds the counter list and drives every pause/resume loop. A type missing here
     * is never counted.
     */
    public static final int[] PAUSE_TYPES = new int[]{AUTO_CAPTURE, LIVE_EDGE_DETECTION, SHUTTER_BUTTON, FOCUS_ANIMATION, CAMERA_PREVIEW};

    private static final AtomicInteger sIdIssuer = new AtomicInteger();

    private CameraPauseStatePool mPool = null;
    private int mId = -1;
    /**
     * The constructor counts as the first acquire. Only release decrements, so the first release
     * returns the state to the pool and later ones take the count below zero.
     */
    private int mAcquired = 0; // to keep track of how many acquire()s where made but no release() yet
    private String mCallerTag = null;
    private final ArrayList<TypeCounter> mTypeCounterList;

    /**
     * Constructor.
     * The ID of the CameraPauseState is incremented atomically each time the constructor is called.
     *
     * @param tag the caller tag to keep track of the caller
     * @param pool the pool this CameraPauseState must return to when released
     */
    public CameraPauseState(final String tag, CameraPauseStatePool pool) {
        mTypeCounterList = new ArrayList<>();
        mPool = pool;
        // Ids start at 1 and are unique per process, so -1 is never seen after construction.
        mId = sIdIssuer.incrementAndGet();
        mCallerTag = tag;
        ++mAcquired;
        for (int type : PAUSE_TYPES) {
            mTypeCounterList.add(new TypeCounter(type));
        }
    }

    public int getId() {
        return mId;
    }

    public String getCallerTag() {
        return mCallerTag;
    }

    /**
     * Returns the live list that pause and resume lock on.
     */
    public ArrayList<TypeCounter> getTypeCounterList() {
        return mTypeCounterList;
    }

    private String callerTagAndId() {
        return mCallerTag + "(" + mId + ")";
    }

    /**
     * Calls release for the acquired pool if there are no outstanding acquire()s for this state instance.
     */
    public void release() {
        ScanLog.d(LOG_TAG, "[release] " + callerTagAndId());
        --mAcquired;
        if (mAcquired == 0) {
            // The state goes back to the pool before the leftover-pause check, so it is returned
            // even when that check reports a problem.
            mPool.release(this);

            // check if we released without resuming
            synchronized (mTypeCounterList) {
                int totalPause = 0;
                for (TypeCounter typeCounter : mTypeCounterList) {
                    totalPause += typeCounter.mCounter;
                }
                if (totalPause > 0) {
                    CameraPauseStatePool.throwAndQuitIfDebug("Releasing without resuming", this);
                }
            }
        }
    }

    /**
     * The breakdown shows the pool's accumulated counters across all states, not this instance's
     * own counters.
     */
    private String breakDownOfPauseState() {
        StringBuilder breakDown = new StringBuilder();
        for (TypeDataPair typeDataPair : mPool.getTypeDataList()) {
            switch (typeDataPair.mType) {
                case AUTO_CAPTURE:
                    breakDown.append("AUTO_CAPTURE(" + typeDataPair.mData.mCounter + ") ");
                    break;
                case LIVE_EDGE_DETECTION:
                    breakDown.append("LIVE_EDGE_DETECTION(" + typeDataPair.mData.mCounter + ") ");
                    break;
                case SHUTTER_BUTTON:
                    breakDown.append("SHUTTER_BUTTON(" + typeDataPair.mData.mCounter + ") ");
                    break;
                case FOCUS_ANIMATION:
                    breakDown.append("FOCUS_ANIMATION(" + typeDataPair.mData.mCounter + ") ");
                    break;
                case CAMERA_PREVIEW:
                    breakDown.append("CAMERA_PREVIEW(" + typeDataPair.mData.mCounter + ") ");
                    break;
                default:
                    break;
            }
        }
        return breakDown.toString();
    }

    /**
     * Pauses all pauseCount types set in pauseTypes.
     *
     * @param pauseTypes the pauseTypes to pause
     * @return this, in case this method is used to build processes.
     */
    public CameraPauseState pause(final int pauseTypes) {
        ScanLog.d(LOG_TAG, "...pausing " + callerTagAndId() + "[" + pauseTypes + "]...");
        Helper.checkIfMainThread();

        synchronized (mTypeCounterList) {
            for (final int type : PAUSE_TYPES) {
                // This is true only when this type's bit is set in the mask.
                if (type == (pauseTypes & type)) {
                    TypeCounter typeCounter = null;
                    for (TypeCounter tc : mTypeCounterList) {
                        if (type == tc.mType) {
                            typeCounter = tc;
                            break;
                        }
                    }
                    if (typeCounter != null) {
                        ++typeCounter.mCounter;
                    }
                }
            }

            // tell the pool to accumulate the pause state
            mPool.accumulatePauseState();
        }

        ScanLog.d(LOG_TAG, "[pause] " + callerTagAndId() + " - " + breakDownOfPauseState());
        return this;
    }

    /**
     * Resumes all pauseCount types set in pauseTypes.
     *
     * @param pauseTypes the pauseTypes to resume
     * @return this, in case this method is used to build processes.
     */
    public CameraPauseState resume(final int pauseTypes) {
        ScanLog.d(LOG_TAG, "...resuming " + callerTagAndId() + "[" + pauseTypes + "]...");
        Helper.checkIfMainThread();

        synchronized (mTypeCounterList) {
            for (final int type : PAUSE_TYPES) {
                if (type == (pauseTypes & type)) {
                    TypeCounter typeCounter = null;
                    for (TypeCounter tc : mTypeCounterList) {
                        if (type == tc.mType) {
                            typeCounter = tc;
                            break;
                        }
                    }
                    if (typeCounter != null) {
                        --typeCounter.mCounter;

                        // check if not too many resumes were called
                        if (typeCounter.mCounter < 0) {
                            CameraPauseStatePool.throwAndQuitIfDebug("more resume than pause", this);
                        }
                    }
                }
            }

            // tell the pool to accumulate the pause state
            mPool.accumulatePauseState();
        }

        ScanLog.d(LOG_TAG, "[resume] " + callerTagAndId() + " - " + breakDownOfPauseState());
        return this;
    }

    /**
     * Clears the pause state of this instance,
     * i.e. set all pauseCount counters to 0.
     */
    public void clear() {
        Iterator<TypeCounter> iterator = mTypeCounterList.iterator();
        while (iterator.hasNext()) {
            iterator.next().mCounter = 0;
        }
    }

    /**
     * Asks the pool to flash the current pause state.
     *
     * @return this, in case this method is used to build processes.
     */
    public CameraPauseState flash() {
        Helper.checkIfMainThread();
        ScanLog.d(LOG_TAG, "[flash] " + callerTagAndId() + " - " + breakDownOfPauseState());

        mPool.flash();

        return this;
    }
}
