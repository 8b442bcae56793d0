/*
 * Offers two fixed queues for running tasks. main posts each task to the Android main looper. work
 * hands each task to a single-thread executor, so its tasks run one after another in the order
 * they were submitted.
 */
package com.yy.cim.shared;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Where the SDK runs its work: main is the Android main thread, work one background thread that
 * runs its tasks in order.
 */
public final class DispatchQueue {
    public static final DispatchQueue main = new DispatchQueue(null);
    /**
     * The one worker thread is named cim-work and marked as a daemon.
     */
    public static final DispatchQueue work = new DispatchQueue(Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable task) {
            Thread thread = new Thread(task, "cim-work");
            thread.setDaemon(true);
            return thread;
        }
    }));

    private final Executor executor;

    private DispatchQueue(Executor executor) {
        this.executor = executor;
    }

    public void async(Runnable task) {
        // A null executor marks the main queue; each call builds a new Handler on the main looper
        // and posts the task to it.
        if (executor == null) {
            new Handler(Looper.getMainLooper()).post(task);
        } else {
            executor.execute(task);
        }
    }
}
