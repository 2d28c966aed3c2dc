/*
 * Tracks which camera features are paused (camera preview, auto capture, focus animation, live
 * edge detection and shutter button) by adding up pause counters from every acquired
 * CameraPauseState, and tells listeners when a feature changes state. A caller acquires a state
 * under a tag and releases it later. Between those calls, accumulatePauseState rebuilds the
 * per-type counters from all held states and posts applyStatus to the main looper. applyStatus
 * marks a type paused while its counter is above zero and resumed at zero, and calls listeners
 * only when that flag changes. flash applies a pending update at once, isPaused applies before it
 * answers, and reset discards listeners, counters and leftover states.
 */
package com.adobe.dcmscan;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.adobe.dcmscan.util.ScanLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A pool resource for the CameraPauseState
 *
 */
public class CameraPauseStatePool {
    private static final String LOG_TAG = CameraPauseStatePool.class.getSimpleName();
    /**
     * Acquired states keyed by getId(). The map is also the lock that guards both the map and the
     * per-type counter and flag data.
     */
    private final HashMap<Integer, CameraPauseState> mCameraPauseStateMap = new HashMap<Integer, CameraPauseState>();

    /**
     * One entry per PAUSE_TYPES value, holding the summed counter and the paused flag last applied
     * to listeners.
     */
    private final ArrayList<CameraPauseState.TypeDataPair> mTypeDataList = new ArrayList<>();
    private final ArrayList<CameraPauseState.CameraPauseStateListener> mListenerList = new ArrayList<>();

    /**
     * Bound to the main looper, so a posted applyStatus, and with it every listener callback it
     * makes, runs on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * A single shared instance, so removeCallbacks can drop an update that is still pending before
     * a new one is posted.
     */
    private final Runnable mApplyStatusRunnable = new Runnable() {
        @Override
        public void run() {
            applyStatus();
        }
    };

    public CameraPauseStatePool() {
        synchronized (mCameraPauseStateMap) {
            // initialize data
            if (mTypeDataList.size() == 0) {
                // Seeds every pause type with counter 0 and not paused, so lookups by type in the
                // later loops always find an entry.
                for (int type : CameraPauseState.PAUSE_TYPES) {
                    mTypeDataList.add(new CameraPauseState.TypeDataPair(type,
                            new CameraPauseState.CounterStatusPair(0, false)));
                }
            }
        }
    }

    public static void throwAndQuitIfDebug(String message, CameraPauseState cameraPauseState) {
        // Delegates with pause type 0. The three-argument overload returns without acting, so
        // execution always continues past the reported condition.
        throwAndQuitIfDebug(message, cameraPauseState, 0);
    }

    public static void throwAndQuitIfDebug(String message, CameraPauseState cameraPauseState,
            int pauseType) {
        // Intentionally does nothing.
    }

    /**
     * Adds the given listener to the listener list.
     *
     * @param listener The listener to be added
     */
    public void addListener(CameraPauseState.CameraPauseStateListener listener) {
        mListenerList.add(listener);
    }

    /**
     * Removes the given listener from the listener list.
     *
     * @param listener The listener to be removed
     */
    public boolean removeListener(CameraPauseState.CameraPauseStateListener listener) {
        return mListenerList.remove(listener);
    }

    public ArrayList<CameraPauseState.TypeDataPair> getTypeDataList() {
        return mTypeDataList;
    }

    /**
     * Gets the CameraPauseState from the given callerTag. The caller will need to call release
     * with this instance to make sure the resource is properly cleaned through the stack and
     * return to the pool.
     */
    public CameraPauseState acquire(String callerTag) {
        ScanLog.d(LOG_TAG, "[acquire] " + callerTag);
        synchronized (mCameraPauseStateMap) {
            CameraPauseState cameraPauseState;
            // TextUtils.isEmpty is true for null as well as "". In that case a state is still
            // returned, but it is never put in the map, so accumulatePauseState never counts it
            // and release later returns false for it.
            if (!TextUtils.isEmpty(callerTag)) {
                cameraPauseState = new CameraPauseState(callerTag, this);
                mCameraPauseStateMap.put(cameraPauseState.getId(), cameraPauseState);
            } else {
                throwAndQuitIfDebug("Invalid callerTag", null);
                cameraPauseState = new CameraPauseState("invalid caller tag", this);
            }
            return cameraPauseState;
        }
    }

    /**
     * Gets instance by id
     *
     * @param id The query id
     */
    public CameraPauseState get(int id) {
        // Returns null for an id that is not registered, for example one already released.
        CameraPauseState cameraPauseState = mCameraPauseStateMap.get(id);
        if (cameraPauseState == null) {
            throwAndQuitIfDebug("Possible double release", null);
        }
        return cameraPauseState;
    }

    /**
     * release the instance from the pool
     */
    public boolean release(CameraPauseState cameraPauseState) {
        // Succeeds only when the map holds this very instance under its id. A second release finds
        // null and returns false. Release does not recompute the counters itself; that happens
        // only in accumulatePauseState.
        if (cameraPauseState != get(cameraPauseState.getId())) {
            throwAndQuitIfDebug("Cannot release", cameraPauseState);
            return false;
        }
        synchronized (mCameraPauseStateMap) {
            mCameraPauseStateMap.remove(cameraPauseState.getId());
        }
        return true;
    }

    public void flash() {
        // Drops the posted update and runs the same work synchronously on the calling thread, so
        // listener callbacks happen before flash returns.
        mHandler.removeCallbacks(mApplyStatusRunnable);
        mApplyStatusRunnable.run();
    }

    public void reset() {
        ScanLog.d(LOG_TAG, "[reset]");
        // Listeners are cleared before the flags are zeroed, and the flags are set directly rather
        // than through applyStatus, so reset triggers no resume callbacks.
        mHandler.removeCallbacks(mApplyStatusRunnable);
        synchronized (mCameraPauseStateMap) {
            mListenerList.clear();

            // reset data
            for (CameraPauseState.TypeDataPair pair : mTypeDataList) {
                pair.mData.mCounter = 0;
                pair.mData.mPaused = false;
            }
            // States still held at reset are logged by caller tag and discarded without being
            // released.
            if (mCameraPauseStateMap.size() > 0) {
                String sb = "reset found leftover ";
                for (Map.Entry<Integer, CameraPauseState> entry : mCameraPauseStateMap.entrySet()) {
                    sb += entry.getValue().getCallerTag() + " ";
                }
                ScanLog.e(LOG_TAG, sb);
                mCameraPauseStateMap.clear();
                throwAndQuitIfDebug("Some CameraPauseState are not resumed before reset", null);
            }
        }
    }

    /**
     * Linear search by type. An unknown type reads as not paused.
     */
    private boolean isPausedPrimitive(int type) {
        // Default value
        boolean paused = false;
        // Look up the type in the type data list
        for (CameraPauseState.TypeDataPair pair : mTypeDataList) {
            if (type == pair.mType) {
                paused = pair.mData.mPaused;
                break;
            }
        }
        return paused;
    }

    /**
     * Query the pause state with the given types
     *
     * @param types
     * @return true if any of the types is paused. Otherwise false
     */
    public synchronized boolean isPaused(int types) {
        // Applies the latest accumulated counters first, so the answer matches the most recent
        // accumulatePauseState even if the posted update has not run yet. This method locks the
        // pool instance, while applyStatus locks the map.
        applyStatus();
        boolean paused = false;
        for (int flag : CameraPauseState.PAUSE_TYPES) {
            // True when every bit of flag is set in the mask. Example: types = 5 (1|4) with
            // shutter button (4) paused and auto capture (1) not paused returns true.
            if (flag == (types & flag)) {
                paused = isPausedPrimitive(flag);
                if (paused) {
                    break;
                }
            }
        }

        return paused;
    }

    private void callbackPrimitive(int type, boolean pause) {
        // Maps each type value to its listener method pair. A value outside the five cases
        // produces no call.
        for (CameraPauseState.CameraPauseStateListener listener : mListenerList) {
            switch (type) {
                case 16: // camera preview
                    if (pause) {
                        listener.onPauseCameraPreview();
                    } else {
                        listener.onResumeCameraPreview();
                    }
                    break;
                case 1: // auto capture
                    if (pause) {
                        listener.onPauseAutoCapture();
                    } else {
                        listener.onResumeAutoCapture();
                    }
                    break;
                case 8: // focus animation
                    if (pause) {
                        listener.onPauseFocusAnimation();
                    } else {
                        listener.onResumeFocusAnimation();
                    }
                    break;
                case 2: // live edge detection
                    if (pause) {
                        listener.onPauseLiveEdgeDetection();
                    } else {
                        listener.onResumeLiveEdgeDetection();
                    }
                    break;
                case 4: // shutter button
                    if (pause) {
                        listener.onPauseShutterButton();
                    } else {
                        listener.onResumeShutterButton();
                    }
                    break;
            }
        }
    }

    public void accumulatePauseState() {
        // Calculate the paused counter with all cameraPauseState
        synchronized (mCameraPauseStateMap) {
            for (CameraPauseState.TypeDataPair typeDataPair : mTypeDataList) {
                // Counters are zeroed and rebuilt from every held state, so repeated calls never
                // double-count.
                typeDataPair.mData.mCounter = 0;
            }
            for (Map.Entry<Integer, CameraPauseState> pair : mCameraPauseStateMap.entrySet()) {
                CameraPauseState cameraPauseState = pair.getValue();
                for (int flag : CameraPauseState.PAUSE_TYPES) {
                    int counter = 0;
                    for (CameraPauseState.TypeCounter typeCount : cameraPauseState
                            .getTypeCounterList()) {
                        // Takes the first TypeCounter of this type per state and adds it to the
                        // pool total. Example: two held states with camera-preview counts 1 and 2
                        // give a total of 3.
                        if (flag == typeCount.mType) {
                            counter += typeCount.mCounter;
                            break;
                        }
                    }
                    for (CameraPauseState.TypeDataPair typeDataPair : mTypeDataList) {
                        if (flag == typeDataPair.mType) {
                            typeDataPair.mData.mCounter += counter;
                            break;
                        }
                    }
                }
            }
        }

        // Removing before posting collapses several accumulations made before the main thread runs
        // into one applyStatus.
        mHandler.removeCallbacks(mApplyStatusRunnable);
        mHandler.post(mApplyStatusRunnable);
    }

    /**
     * Edge-triggered. A counter of 3 on an unpaused type sets paused and calls onPause once.
     * Further applies at 3 do nothing. Dropping to 0 calls onResume once.
     */
    private void applyStatus() {
        synchronized (mCameraPauseStateMap) {
            for (CameraPauseState.TypeDataPair typeDataPair : mTypeDataList) {
                if (typeDataPair.mData.mCounter > 0) {
                    if (!typeDataPair.mData.mPaused) {
                        typeDataPair.mData.mPaused = true;
                        callbackPrimitive(typeDataPair.mType, typeDataPair.mData.mPaused);
                    }
                } else {
                    if (typeDataPair.mData.mPaused) {
                        typeDataPair.mData.mPaused = false;
                        callbackPrimitive(typeDataPair.mType, typeDataPair.mData.mPaused);
                    }
                }
            }
        }
    }
}
