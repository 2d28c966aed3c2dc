package com.adobe.dcmscan.util;

import java.util.ArrayList;

/**
 * AsyncTaskWrapper wraps an AsyncTaskEx class so that multiple instances of it can be queued up and executed as
 * if they were a single task instance.
 */
public class AsyncTaskWrapper<Params, Progress, Result> extends AsyncTaskEx<Params, Progress, Result> {

    private AsyncTaskEx<Params, ?, Result> mTask;
    private ArrayList<ITaskCompleted> mTaskCallbacks = new ArrayList<>();
    private ITaskCompleted mOriginalTaskCallback;
    private boolean mTaskCompleted = false;


    /**
     * Constructor
     */

    public AsyncTaskWrapper(AsyncTaskEx<Params, Progress, Result> task) {
        if (task == null) {
            throw new IllegalArgumentException();
        }
        mTask = task;
        // The wrapped task's own callback is kept first in the list and is notified with every
        // merged caller. A null entry is skipped at completion.
        mOriginalTaskCallback = mTask.getCallback();
        mTaskCallbacks.add(mOriginalTaskCallback);
        mTask.setCallback(new AsyncTaskEx.ITaskCompleted<Result>() {
            @Override
            public void onTaskCompleted(Result result) {
                // Set before notifying, so the queue's completion listener already sees this
                // wrapper as completed when it prunes the running list.
                mTaskCompleted = true;
                // Callbacks may add tasks to this wrapper while being notified, so a snapshot is
                // iterated.
                for (ITaskCompleted callback : new ArrayList<>(mTaskCallbacks)) {
                    // Scenario:  If a callback decides to add a new task to this wrapper, it will get
                    // added to the original list, which we're iterating.  So we iterate over a copy
                    // of the original list.
                    if (callback != null) {
                        callback.onTaskCompleted(result);
                    }
                }
                // Restored after the fan-out, so the wrapped task's callback only reports to the
                // wrapper once.
                mTask.setCallback(mOriginalTaskCallback);
            }
        });
    }


    /**
     * Public methods
     */

    public boolean isTaskCompleted() {
        return mTaskCompleted;
    }

    /**
     * Merging records only the other task's callback. That task never runs itself and receives the
     * wrapped task's result.
     */
    public boolean add(AsyncTaskEx task) {
        if (kindof(task)) {
            return mTaskCallbacks.add(task.getCallback());
        }
        return false;
    }


    public boolean remove(AsyncTaskEx task) {
        boolean status = false;
        if (kindof(task)) {
            // Callbacks are matched by equals, so a task whose callback was never added is not
            // found.
            status = mTaskCallbacks.remove(task.getCallback());
            if (!status && mTask == task) {
                // Special case to handle being asked to remove the original wrapped task itself
                status = mTaskCallbacks.remove(mOriginalTaskCallback);
            }
            // The wrapped task is cancelled only when its last callback is removed.
            if (status && 0 == mTaskCallbacks.size()) {
                // cancel task only if mTaskCallbacks is empty
                mTask.cancel(true);
            }
        }
        return status;
    }

    public void attach(ITaskCompleted callback) {
        mTaskCallbacks.add(callback);
    }

    public void detach(ITaskCompleted callback) {
        mTaskCallbacks.remove(callback);
    }

    /**
     * Compares exact runtime class names, so a subclass of the wrapped task's class does not
     * match. Null never matches.
     */
    public boolean kindof(Object anotherObject) {
        if (null != anotherObject) {
            return mTask.getClass().getName().equals(anotherObject.getClass().getName());
        }
        return false;
    }

    // This runs on the UI thread
    @Override
    public void onPreExecute() {
        // The wrapper's lifecycle is forwarded to the wrapped task. That task is never executed on
        // its own, and its code runs on the wrapper's threads.
        mTask.onPreExecute();
    }

    // This runs on a background thread
    @Override
    public Result doInBackground(Params... params) {
        return mTask.doInBackground(params);
    }

    // This runs on the UI thread
    @Override
    public void onPostExecute(Result result) {
        mTask.onPostExecute(result);
    }

    // This runs on the UI thread
    @Override
    public void onCancelled() {
        mTask.onCancelled();
    }

    public AsyncTaskEx getTask() {
        return mTask;
    }

}
