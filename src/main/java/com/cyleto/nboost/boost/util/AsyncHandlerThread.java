/*
 * Provides one shared background thread, named "optimAsyncTask", that is started lazily on first
 * use. post queues runnables on its looper, so they run one at a time in posting order.
 */
package com.cyleto.nboost.boost.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

public class AsyncHandlerThread extends HandlerThread {
    private static AsyncHandlerThread instance = null;
    private static Handler handler;

    private AsyncHandlerThread() {
        super("optimAsyncTask", Process.THREAD_PRIORITY_DEFAULT);
    }

    /**
     * Synchronized so that concurrent first calls create and start only one thread. getLooper
     * blocks until the new thread's looper is ready.
     */
    private static synchronized void ensureStarted() {
        if (instance == null) {
            instance = new AsyncHandlerThread();
            instance.start();
            handler = new Handler(instance.getLooper());
        }
    }

    public static Handler getHandler() {
        ensureStarted();
        return handler;
    }

    public static void post(Runnable r) {
        try {
            ensureStarted();
            // Any exception while starting or posting is printed, and the runnable is then
            // dropped.
            handler.post(r);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
