/*
 * Keeps a queue of wrapped tasks and hands at most one at a time to a single-thread executor. Each
 * wrapper schedules the next task when it ends, even if the task throws.
 */
package com.adobe.dcmscan.util;

import androidx.annotation.NonNull;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs the tasks given to it one after another, in the order they were given, on a background
 * thread.
 */
public class SerialExecutor implements Executor {
    private final ArrayDeque<Runnable> mTasks = new ArrayDeque<>();
    private final Executor mExecutor = Executors.newSingleThreadExecutor();
    private Runnable mActive;

    @Override
    public synchronized void execute(@NonNull final Runnable r) {
        mTasks.offer(() -> {
            try {
                r.run();
            } finally {
                scheduleNext();
            }
        });
        // mActive is null only when no task is running, so a new task starts the chain here;
        // otherwise the running task's finally picks it up.
        if (mActive == null) {
            scheduleNext();
        }
    }

    private synchronized void scheduleNext() {
        if ((mActive = mTasks.poll()) != null) {
            mExecutor.execute(mActive);
        }
    }
}
