// Stands in for the WhisperLink SDK's task executor: a named thread pool that runs Tasks.
package com.amazon.whisperlink.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {
    private final String name;
    private ExecutorService pool;

    public TaskExecutor(String name) {
        this.name = name;
    }

    public synchronized void initialize(int threads) {
        pool = Executors.newFixedThreadPool(threads, r -> new Thread(r, name));
    }

    public synchronized void execute(Task task) {
        if (pool == null) {
            throw new IllegalStateException(name + " is not initialized");
        }
        pool.execute(task);
    }

    /** Lets running tasks finish for beforeForce ms, then interrupts them; waits total ms at most. */
    public synchronized void shutDown(long beforeForce, long total) {
        if (pool == null) {
            return;
        }
        pool.shutdown();
        try {
            if (!pool.awaitTermination(beforeForce, TimeUnit.MILLISECONDS)) {
                pool.shutdownNow();
                pool.awaitTermination(Math.max(0, total - beforeForce), TimeUnit.MILLISECONDS);
            }
        } catch (InterruptedException e) {
            pool.shutdownNow();
            Thread.currentThread().interrupt();
        }
        pool = null;
    }

    public abstract static class Task implements Runnable {
        protected abstract void doRun() throws Exception;

        @Override
        public final void run() {
            try {
                doRun();
            } catch (Exception e) {
                Log.error("TaskExecutor", "Task failed", e);
            }
        }
    }
}
