package com.mathworks.wizard;

/**
 * Stand-in for the wizard framework: how a wizard run ended, with the process exit code of each
 * outcome.
 */
public enum ExitStatus {
    SUCCESS(0),
    FAILED(1),
    CANCELLED(2);

    private final int exitCode;

    ExitStatus(final int exitCode) {
        this.exitCode = exitCode;
    }

    public int getExitCode() {
        return exitCode;
    }
}
