package com.mathworks.instutil;

import com.google.inject.Singleton;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Small working replacement for the install utilities: hands out one shared thread pool whose
 * threads are daemon threads, so they never keep the program running.
 */
@Singleton
public class ExecutorServiceManager {
    private ExecutorService multiThreadedExecutorService;

    public ExecutorServiceManager() {
    }

    public synchronized ExecutorService getMultiThreadedExecutorService() {
        if (multiThreadedExecutorService == null) {
            final AtomicInteger threadNumber = new AtomicInteger();
            final ThreadFactory daemonThreads = runnable -> {
                final Thread thread = new Thread(runnable, "instutil-worker-" + threadNumber.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            };
            multiThreadedExecutorService = Executors.newCachedThreadPool(daemonThreads);
        }
        return multiThreadedExecutorService;
    }
}
