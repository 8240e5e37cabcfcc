/*
 * Runs background tasks on one process-wide fixed thread pool reached through static methods.
 * start must run first. Until then, and after stop, the pool reference is null and execute throws
 * NullPointerException.
 */
package net.galnorio.janetter.android.image.cache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.galnorio.janetter.android.util.AppLog;

public class BackgroundExecutor {

    static final String TAG = "a";

    public static void execute(Runnable task) {
        INSTANCE.submitTask(task);
    }

    /**
     * The old pool is shut down, not aborted, so its queued tasks still finish. size must be
     * positive or newFixedThreadPool throws.
     */
    public static void start(int size) {
        INSTANCE.stopExecutorService();
        INSTANCE.startExecutorService(size);
    }

    public static void stop() {
        INSTANCE.stopExecutorService();
    }

    private static final BackgroundExecutor INSTANCE = new BackgroundExecutor();
    private ExecutorService executor;

    private void submitTask(Runnable task) {
        this.executor.execute(task);
    }

    private void startExecutorService(int numThreads) {
        AppLog.info(TAG, "startExecutorService");
        stopExecutorService(); // 一応
        this.executor = Executors.newFixedThreadPool(numThreads);
    }

    private void stopExecutorService() {
        AppLog.info(TAG, "stopExecutorService");

        if (this.executor != null) {
            this.executor.shutdown();
            this.executor = null;
        }
    }
}
