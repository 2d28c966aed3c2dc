/*
 * Schedules AsyncTaskWrapper jobs by string key: new keys wait in a reserved list, and
 * promoteOneTask moves the head into the running list and starts it on a shared thread pool while
 * fewer than the limit run. A job added under a key already present is merged into that entry's
 * wrapper, so one execution notifies every merged caller. Each started wrapper gets a completion
 * callback that sweeps finished entries and refills the running list. List access holds the
 * queue's monitor, and a ticketed pause stops promotion.
 */
package com.adobe.dcmscan.util;

import androidx.core.util.Pair;

import java.util.ArrayList;
import java.util.ListIterator;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * AsyncTaskQueue serializes the execution of AsyncTasks based on a maximum number of tasks allowed to run
 * concurrently.  Additionally, it allows multiple AsyncTasks associated with each other to be aggregated into
 * a single queue entry and treated as a single AsyncTask, and register a single completion callback to notify
 * all associated AsyncTasks at once.
 */
public class AsyncTaskQueue {
    private final static String LOG_TAG = "AsyncTaskQueue";
    /**
     * Shared by every queue instance; the per-queue limit, not the pool, caps concurrency.
     */
    private final static Executor sExecutor = Executors.newCachedThreadPool();

    private static final int INITIAL_TICKET = 0;
    private static final AtomicInteger sTicketIssuer = new AtomicInteger(INITIAL_TICKET);

    /**
     * The newest promotion sits at index 0; entries stay until the completion sweep finds their
     * wrapper done or a removal drops them.
     */
    private final ArrayList<Pair<String,AsyncTaskWrapper<Void, ?, ?>>> mRunningTasks = new ArrayList<>();
    /**
     * Waiting entries in run order; index 0 is promoted next.
     */
    private final ArrayList<Pair<String,AsyncTaskWrapper<Void, ?, ?>>> mReservedTasks = new ArrayList<>();
    private int mMaxAllowedRunningTasks = 1;
    private boolean mPaused = false;
    /**
     * INITIAL_TICKET means not paused; otherwise this holds the ticket that resume must present.
     */
    private int mTicket = INITIAL_TICKET;

    /**
     * Constructors
     */

    public AsyncTaskQueue(int maxAllowedRunningTasks) {
        mMaxAllowedRunningTasks = maxAllowedRunningTasks;
    }

    /**
     * Private helper methods
     */

    private synchronized boolean updateByKey(String key, AsyncTaskWrapper<Void, ?, ?> task, ArrayList<Pair<String, AsyncTaskWrapper<Void, ?, ?>>> taskList, boolean remove) {
        // Only the first entry with an equal key is examined. When adding, handled is true only if
        // that wrapper accepted the task's callback, which needs the same task class; a class
        // mismatch returns false, so the caller looks further or queues a second entry under the
        // same key. When removing, handled is true once the key matched.
        boolean handled = false;
        ListIterator<Pair<String, AsyncTaskWrapper<Void, ?, ?>>> listIterator = taskList.listIterator();
        while (listIterator.hasNext()) {
            Pair<String, AsyncTaskWrapper<Void, ?, ?>> taskEntry = listIterator.next();
            if (key.equals(taskEntry.first)) {
                if (remove) {
                    if (null == task) {
                        taskEntry.second.cancel(true);
                        listIterator.remove();
                    } else {
                        taskEntry.second.remove(task.getTask());
                        if (taskEntry.second.isCancelled()) {
                            listIterator.remove();
                        }
                    }
                    handled = true;
                } else {
                    handled = taskEntry.second.add(task.getTask());
                }
                break;
            }
        }
        return handled;
    }

    private synchronized void promoteOneTask() {
        // Does nothing while paused, with nothing waiting, or at the running limit, so callers can
        // invoke it after every change.
        if (!mPaused && mReservedTasks.size() > 0 && mRunningTasks.size() < mMaxAllowedRunningTasks) {
            Pair<String, AsyncTaskWrapper<Void, ?, ?>> taskEntry = mReservedTasks.get(0);
            AsyncTaskWrapper<Void, ?, ?> taskWrapper = taskEntry.second;
            taskWrapper.attach(new AsyncTaskEx.ITaskCompleted() {
                @Override
                public void onTaskCompleted(Object result) {
                    // Runs when the wrapped task finishes or is cancelled; locking on the queue
                    // serializes this with add and remove from other threads.
                    synchronized (AsyncTaskQueue.this) {
                        // Remove all completed tasks in the running tasks queue,
                        // which could be possible if tasks were added to a wrapper while running.
                        for (int i = mRunningTasks.size()-1; i >= 0; i--) {
                            // Swept from the end so removing index i does not shift entries still
                            // to be visited; checking every wrapper also clears others that
                            // finished earlier.
                            Pair<String, AsyncTaskWrapper<Void, ?, ?>> runningTaskEntry = mRunningTasks.get(i);
                            AsyncTaskWrapper<Void, ?, ?> runningTaskWrapper = runningTaskEntry.second;
                            if (runningTaskWrapper.isTaskCompleted()) {
                                mRunningTasks.remove(i);
                            }
                        }
                        if (!mPaused) {
                            // Promote as many waiting tasks until the queue is full or there are no more tasks to run.
                            while (mRunningTasks.size() < mMaxAllowedRunningTasks && mReservedTasks.size() > 0) {
                                // Each call promotes one entry; e.g. a limit of 3 with one left
                                // running and four waiting promotes two here.
                                promoteOneTask();
                            }
                        }
                    }
                }
            });
            mRunningTasks.add(0, taskEntry);
            mReservedTasks.remove(0);
            taskWrapper.executeOnExecutor(sExecutor);
        }
    }

    /**
     * Public methods
     */

    public synchronized boolean add(String key, AsyncTaskWrapper<Void, ?, ?> task, boolean front) {
        boolean status = false;
        if (key != null) {
            // Search entire task list for existing tasks with same key.
            // Tasks are stored in two arrays and we try to merge key matching entries into one.
            status = updateByKey(key, task, mRunningTasks, false);
            // Running entries are tried first, so a same-key, same-class task joins the execution
            // already under way rather than a waiting one.
            if (!status) {
                status = updateByKey(key, task, mReservedTasks, false);
            }
            // If no prior key match was found, the new task goes into the reserved task list
            if (!status) {
                if (!front) {
                    mReservedTasks.add(new Pair<>(key, task));
                } else {
                    // front puts the task ahead of everything waiting, making it the next to
                    // start.
                    mReservedTasks.add(0, new Pair<>(key, task));
                }
            }
        }
        promoteOneTask();
        // True when merged into an existing entry, false when newly queued or the key was null.
        return status;
    }

    public synchronized boolean add(String key, AsyncTaskWrapper task) {
        return add(key, task, false);
    }

    public synchronized boolean remove(String key, AsyncTaskWrapper task) {
        // The result is true when the key matched in either list, even if that entry held no
        // callback for the task.
        boolean status = false;
        if (key != null) {
            // Search entire task list for existing tasks with same key.
            status = updateByKey(key, task, mRunningTasks, true);
            if (!status) {
                status = updateByKey(key, task, mReservedTasks, true);
            }
        }
        promoteOneTask();
        return status;
    }

    private ArrayList<Pair<String,AsyncTaskWrapper<Void, ?, ?>>> filterBySuffix(ArrayList<Pair<String,AsyncTaskWrapper<Void, ?, ?>>> tasks, String suffix) {
        ArrayList<Pair<String,AsyncTaskWrapper<Void, ?, ?>>> result = new ArrayList<>();
        for (Pair<String,AsyncTaskWrapper<Void, ?, ?>> entry : tasks) {
            if (entry.first != null && entry.first.endsWith(suffix)) {
                result.add(entry);
            }
        }
        return result;
    }

    private static void cancelTasks(ArrayList<Pair<String, AsyncTaskWrapper<Void, ?, ?>>> taskQueue) {
        for (Pair<String, AsyncTaskWrapper<Void, ?, ?>> entry : taskQueue) {
            if (entry.second != null) {
                entry.second.cancel(true);
            }
        }
    }

    /**
     * Keys are matched by suffix in both lists, and matching running tasks are cancelled as well
     * as removed.
     */
    public synchronized void removeAll(String keyEndsWith) {
        ArrayList<Pair<String, AsyncTaskWrapper<Void, ?, ?>>> list;
        list = filterBySuffix(mRunningTasks, keyEndsWith);
        cancelTasks(list);
        mRunningTasks.removeAll(list);
        list = filterBySuffix(mReservedTasks, keyEndsWith);
        cancelTasks(list);
        mReservedTasks.removeAll(list);
        promoteOneTask();
    }

    private void clear(ArrayList<Pair<String, AsyncTaskWrapper<Void, ?, ?>>> taskQueue) {
        cancelTasks(taskQueue);
        taskQueue.clear();
    }

    public synchronized void clear() {
        clear(mRunningTasks);
        clear(mReservedTasks);
    }

    public synchronized void bringAllToTop(String keyEndsWith) {
        if (keyEndsWith != null) {
            ArrayList<Pair<String, AsyncTaskWrapper<Void, ?, ?>>> list = filterBySuffix(mReservedTasks, keyEndsWith);
            // Skipped when every waiting entry matches, since moving them all leaves the order
            // unchanged.
            if (list.size() != mReservedTasks.size()) {
                mReservedTasks.removeAll(list);
                // Matches keep their relative order; e.g. [a_x, b_y, c_x] with suffix _x becomes
                // [a_x, c_x, b_y]. Nothing is promoted here, so the new order applies at the next
                // promotion.
                mReservedTasks.addAll(0, list);
            }
        }
    }

    private int getNumQueuedTasks(String keyEndsWith, ArrayList<Pair<String,AsyncTaskWrapper<Void, ?, ?>>> taskQueue) {
        int all = taskQueue.size();
        if (keyEndsWith == null) {
            return all;
        }
        int n = 0;
        for (Pair<String,AsyncTaskWrapper<Void, ?, ?>> entry : taskQueue) {
            if (entry.first != null && entry.first.endsWith(keyEndsWith)) {
                n++;
            }
        }
        return n;
    }

    public synchronized int getNumRunningTasks(String keyEndsWith) {
        return getNumQueuedTasks(keyEndsWith, mRunningTasks);
    }

    public synchronized int getNumWaitingTasks(String keyEndsWith) {
        return getNumQueuedTasks(keyEndsWith, mReservedTasks);
    }

    public synchronized int getNumTasks(String keyEndsWith) {
        return getNumRunningTasks(keyEndsWith) + getNumWaitingTasks(keyEndsWith);
    }

    /**
     * Only promotion stops; tasks already running go on, and their completion sweep skips
     * refilling while paused.
     */
    public int pause() {
        if (INITIAL_TICKET == mTicket) {
            mPaused = true;
            mTicket = sTicketIssuer.incrementAndGet();
        } else {
            ScanLog.e(LOG_TAG, "cannot pause already paused queue");
        }
        return mTicket;
    }

    public synchronized void resume(int ticket) {
        if (INITIAL_TICKET != mTicket) {
            // Only the ticket issued by the pause in effect resumes the queue, which then promotes
            // a waiting task at once.
            if (ticket == mTicket) {
                mPaused = false;
                mTicket = INITIAL_TICKET;
                promoteOneTask();
            } else {
                ScanLog.e(LOG_TAG, "cannot resume mismatching queue");
            }
        } else {
            ScanLog.e(LOG_TAG, "cannot resume already resumed queue");
        }
    }

}
