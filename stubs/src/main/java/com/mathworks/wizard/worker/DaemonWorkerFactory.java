package com.mathworks.wizard.worker;

/**
 * Stand-in for the wizard framework: runs each piece of work on a new daemon thread, so a worker
 * never keeps the program alive after main returns.
 */
public final class DaemonWorkerFactory implements WorkerFactory {

    @Override
    public void runInBackground(final Runnable work) {
        final Thread worker = new Thread(work, "wizard-worker");
        worker.setDaemon(true);
        worker.start();
    }
}
