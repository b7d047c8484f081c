/*
 * Adds launch helpers to AsyncTask that log each run with the task's class name, insist on the
 * main thread and then start the task. executeTask picks an executor by API level, while
 * executeTaskOnExecutor uses the one the caller passes.
 */
package com.veltania.birdseye.util;

import android.os.AsyncTask;
import android.os.Build;

import com.veltania.birdseye.helper.BirdsEyeApplication;
import com.veltania.birdseye.helper.Utility;

import java.util.concurrent.Executor;

public abstract class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    public final AsyncTask<Params, Progress, Result> executeTask(Params... params) {
        BirdsEyeApplication.getApplication().logEventText("Run [" + getClass().getSimpleName() + "] : " + this);

        // AsyncTask must be started from the UI thread, so this check runs before either execute
        // call.
        Utility.ensureMainThread();

        // From API 11, plain execute runs tasks one at a time, so the thread pool lets them run in
        // parallel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        }
        else {
            return execute(params);
        }
    }

    public final AsyncTask<Params, Progress, Result> executeTaskOnExecutor(Executor exec, Params... params) {
        BirdsEyeApplication.getApplication().logEventText("Run* [" + getClass().getSimpleName() + "] : " + this);

        Utility.ensureMainThread();

        return executeOnExecutor(exec, params);
    }
}
