package com.adobe.libs.buildingblocks.utils;

import android.os.AsyncTask;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * An abstract class that uses AsyncTask to execute a task either serially or
 * parallelly.
 */
public abstract class BBAsyncTask<Params, Progress, Result> extends
		AsyncTask<Params, Progress, Result> {

	private EXECUTOR_TYPE mExecutorType = EXECUTOR_TYPE.PARALLEL;
	/**
	 * One cached pool is shared by every parallel task. It creates threads as needed and reuses
	 * idle ones, so concurrent tasks are not capped.
	 */
	private static Executor PARALLEL_EXECUTOR = Executors.newCachedThreadPool();

	public static enum EXECUTOR_TYPE {
		PARALLEL, SERIAL
	}

	/**
	 * Creates an instance of this class with a default {@link EXECUTOR_TYPE}
	 * value of PARALLEL
	 */
	public BBAsyncTask() {
		this.mExecutorType = EXECUTOR_TYPE.PARALLEL;
	}

	/**
	 * Creates an instance of this class with the specified
	 * {@link EXECUTOR_TYPE}
	 *
	 * @param executorType
	 *            one of {@link EXECUTOR_TYPE}
	 */
	public BBAsyncTask(EXECUTOR_TYPE executorType) {
		// A null type makes taskExecute throw NullPointerException, since switching on a null enum
		// throws.
		this.mExecutorType = executorType;
	}

	/**
	 * Calls the appropriate execute method depending on the value of
	 * {@link #mExecutorType}
	 *
	 * @param params
	 *            the parameters passed to the task
	 */
	@SafeVarargs
	public final void taskExecute(Params... params) {
		// Only taskExecute applies the chosen executor. Like execute, it may run once per
		// instance.
		switch (mExecutorType) {

		case PARALLEL:
			executeOnExecutor(PARALLEL_EXECUTOR, params);
			BBLogUtils.logFlow("Parallel thread executor information: "
					+ PARALLEL_EXECUTOR);
			break;

		case SERIAL:
			executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, params);
			BBLogUtils.logFlow("Serial thread executor information: "
					+ AsyncTask.SERIAL_EXECUTOR);
			break;

		default:
			break;
		}

	}

}
