/*
 * Holds one lazily created pool of three daemon worker threads, shared by every caller, such as
 * CoreBase.onModelChanged. Tasks past the third running one wait in the pool's queue and start in
 * submission order as threads free up. preload wraps each task so that a RuntimeException it
 * throws is logged rather than reaching the worker thread.
 */
package cn.fenbedex.corelib.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/** Runs {@link PreloadTask}s on a small pool of background threads. */
public class TaskManager {
    private static volatile TaskManager instance;

    private final ExecutorService executor;

    private TaskManager() {
        final AtomicInteger count = new AtomicInteger();
        executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                // The shared counter names the threads core-task-1, core-task-2 and so on. Daemon
                // status means idle workers do not hold the process open.
                Thread t = new Thread(r, "core-task-" + count.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        });
    }

    public static TaskManager getInstance() {
        // Double-checked locking: the unsynchronized read skips the lock once the volatile field
        // is set, and the second check stops two racing threads from each building a pool.
        if (instance == null) {
            synchronized (TaskManager.class) {
                if (instance == null) {
                    instance = new TaskManager();
                }
            }
        }
        return instance;
    }

    /** Runs the task on a background thread; an exception it throws is logged. */
    public void preload(final PreloadTask task) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (RuntimeException e) {
                    Logger.logException(e);
                }
            }
        });
    }
}
