package com.mathworks.install;

/**
 * Small working replacement of the install engine's flow control: how a running install or
 * uninstall asks the task that runs it to retry, to pause or stop, to alert the user, or to exit.
 */
public interface InstallFlowControlHandler {
    boolean shouldRetry(String title, String message, Throwable throwable);

    /**
     * Waits while the task is paused; throws InterruptedException when it was cancelled.
     *
     * @return whether the task had been paused
     */
    boolean checkTaskState() throws InterruptedException;

    void alert(String message);

    void exitImmediately(Throwable throwable) throws InterruptedException;
}
