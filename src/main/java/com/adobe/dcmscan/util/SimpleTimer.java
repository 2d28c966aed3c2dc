package com.adobe.dcmscan.util;

import android.os.SystemClock;

/**
 * A simple stop watch that can be started, restarted, and queried.
 */
public class SimpleTimer {

    /**
     * Start time in elapsedRealtime milliseconds; every measurement is relative to it.
     */
    private long mStart;

    /**
     * Initializes the timer state, and starts the timer running.
     */
    public SimpleTimer() {
        mStart = now();
    }

    /**
     * Gets the number of milliseconds elapsed since the last start.
     *
     * @return current elapsed milliseconds
     */
    public long get() {
        // Calculate time since starting
        return now() - mStart;
    }

    /**
     * Returns the current elapsed time and starts the stop watch again
     * (same as calling end()).
     *
     * @return current elapsed milliseconds
     */
    public long restart() {
        return end();
    }

    /**
     * Starts the timer from now, discarding any previously elapsed time.
     */
    public void start() {
        mStart = now();
    }

    /**
     * Returns the elapsed time and starts the stop watch again.
     *
     * @return the milliseconds between this last start() and end()
     */
    public long end() {
        long ms = get(); // always take final measurement
        start(); // should be called last so that following work will not count against the stop watch
        return ms;
    }

    private long now() {
        // elapsedRealtime is monotonic and keeps counting during deep sleep, so changes to the
        // wall clock do not affect measurements.
        return SystemClock.elapsedRealtime();
    }
}
