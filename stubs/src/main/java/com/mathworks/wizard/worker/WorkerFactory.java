package com.mathworks.wizard.worker;

/**
 * Stand-in for the wizard framework: runs work off the thread that visits the steps.
 */
public interface WorkerFactory {
    /**
     * Starts the work on a worker thread and returns at once.
     */
    void runInBackground(Runnable work);
}
