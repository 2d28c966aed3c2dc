/*
 * Shared between the caller and the worker task. cancel sets a flag that the worker reads after
 * sending, and interrupts the task through its Future. Both fields are volatile because different
 * threads write and read them.
 */
package com.adobe.creativesdk.foundation.internal.net;

import java.util.concurrent.Future;

/** The running request: it can be cancelled until its answer has been delivered. */
public class AdobeNetworkHttpTaskHandle {
    private volatile Future<?> future;
    private volatile boolean cancelled;

    void setFuture(Future<?> future) {
        this.future = future;
    }

    public void cancel() {
        cancelled = true;
        Future<?> f = future;
        if (f != null) {
            f.cancel(true);
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /** True while the request waits to run or is running. */
    public boolean isScheduled() {
        Future<?> f = future;
        // False before the future is attached, and false once the task is done or cancelled.
        return f != null && !f.isDone();
    }
}
