package com.mathworks.wizard;

/**
 * Stand-in for the wizard framework: shows, logs, or exits on exceptions met by the steps.
 */
public interface ExceptionHandler {
    void handleException(Throwable throwable);

    void handleException(Throwable throwable, String title, String message);

    void logException(Throwable throwable);

    /**
     * Shows the error, then ends the run with FAILED.
     */
    void unwindAndExit(Throwable throwable);

    /**
     * Shows the error, then ends the run with FAILED.
     */
    void handleExceptionThatRequiresExit(Throwable throwable);
}
