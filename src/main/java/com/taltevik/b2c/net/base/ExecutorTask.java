/*
 * Lets AsyncTask subclasses start through startTask. On Honeycomb and later they run on a shared
 * cached thread pool, so several tasks can run in parallel; older versions use plain execute.
 */
package com.taltevik.b2c.net.base;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public abstract class ExecutorTask<Params, Progress, Result> extends
		AsyncTask<Params, Progress, Result> {
	/**
	 * One pool shared by every subclass; idle threads are reused and new ones are created as
	 * needed.
	 */
	static Executor sharedExecutor = Executors.newCachedThreadPool();

	@SuppressLint("NewApi")
	public final void executeCompat(Params... params)
			throws RejectedExecutionException {
		// A RejectedExecutionException is printed and swallowed on both paths, so callers never
		// see it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			try {
				super.executeOnExecutor(sharedExecutor, params);
			} catch (RejectedExecutionException e) {
				e.printStackTrace();
			}
		else
			try {
				super.execute(params);
			} catch (RejectedExecutionException e) {
				e.printStackTrace();
			}
	}

	public void startTask(Params... params) {
		executeCompat(params);
	}
}
