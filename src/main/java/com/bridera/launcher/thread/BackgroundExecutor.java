/*
 * Hands tasks to one shared cached pool, which reuses idle threads and starts new ones when none
 * is free. execute wraps each task so that its thread carries threadName only while the task runs.
 */
package com.bridera.launcher.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks on pooled background threads; each task runs under the thread name it is given.
 */
public class BackgroundExecutor {

    private static final BackgroundExecutor sInstance = new BackgroundExecutor();
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static BackgroundExecutor getInstance() {
        return sInstance;
    }

    public void execute(final Runnable task, final String threadName) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Thread thread = Thread.currentThread();
                String oldName = thread.getName();
                thread.setName(threadName);
                try {
                    task.run();
                } finally {
                    // The old name is restored even when the task throws, so a reused pool thread
                    // never keeps the last task's name.
                    thread.setName(oldName);
                }
            }
        });
    }
}
