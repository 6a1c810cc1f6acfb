package com.mathworks.instutil;

import com.google.inject.Singleton;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Small working replacement for the install utilities: hands out one shared thread pool whose
 * threads are daemon threads, so they never keep the program running.
 */
@Singleton
public class ExecutorServiceManager {
    private final ExecutorService multiThreadedExecutorService = Executors.newCachedThreadPool(runnable -> {
        final Thread thread = new Thread(runnable, "instutil-worker");
        thread.setDaemon(true);
        return thread;
    });

    public ExecutorService getMultiThreadedExecutorService() {
        return multiThreadedExecutorService;
    }
}
