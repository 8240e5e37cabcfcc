package net.galnorio.janetter.android.util;

import android.annotation.TargetApi;
import android.os.AsyncTask;

import net.galnorio.janetter.android.JanetterApplication;

/**
 * AsyncTask that runs on the thread pool executor on API 11 and later.
 *
 * @param <Params>
 * @param <Progress>
 * @param <Result>
 */
public abstract class CompatAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    private static final String TAG = CompatAsyncTask.class.getSimpleName();

    /**
     * Creates a {@link CompatAsyncTask} that executes the code passed in a background thread and does nothing when it completes.
     *
     * @param backgroundTask
     */
    public static CompatAsyncTask<Void, Void, Void> createSimple(final Runnable backgroundTask) {
        // Runs backgroundTask off the UI thread with no pre or post hook.
        return createWithHooks(backgroundTask, null, null);
    }

    /**
     * Creates a {@link CompatAsyncTask} with a run in a background thread and a run
     * on complete.
     *
     * @param backgroundTask
     * @param runWhenComplete
     */
    public static CompatAsyncTask<Void, Void, Void> createWithPostRun(final Runnable backgroundTask, final Runnable runWhenComplete) {
        // Runs backgroundTask off the UI thread, then runWhenComplete on the UI thread.
        return createWithHooks(backgroundTask, null, runWhenComplete);
    }

    /**
     * Creates a {@link CompatAsyncTask} whose hooks are called like AsyncTask's. Any of the params can be null if no action is
     * desired.
     *
     * @param backgroundTask runs in a background thread
     * @param runBeforeExec  run in the UI thread before backgroundTask is executed
     * @param runOnComplete  run in the UI thread after backgroundTask finishes
     */
    public static CompatAsyncTask<Void, Void, Void> createWithHooks(final Runnable backgroundTask, final Runnable runBeforeExec,
                                                                    final Runnable runOnComplete) {
        // Null runnables are skipped, so any combination of hooks may be omitted.
        return new CompatAsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                if (backgroundTask != null) {
                    backgroundTask.run();
                }

                return null;
            }

            @Override
            protected void onPostExecute(final Void param) {
                super.onPostExecute(param);

                if (runOnComplete != null) {
                    runOnComplete.run();
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                if (runBeforeExec != null) {
                    runBeforeExec.run();
                }
            }

        };
    }

    /**
     * On API 11 and later runs the task using #executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, args),
     * otherwise with #execute(args).
     *
     * @param params
     */
    @TargetApi(11)
    public void executeParallel(Params... params) {
        // From API 11 on, execute() runs tasks one at a time on a serial executor. The thread pool
        // lets this task run alongside others instead of waiting behind them.
        if (JanetterApplication.sdkVersion >= 11) {
            this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        } else {
            this.execute(params);
        }
    }

}
