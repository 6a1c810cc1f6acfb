package com.mathworks.wizard;

/**
 * Stand-in for the wizard framework: ends the wizard run with the given status.
 */
public interface ExitHandler {
    void exit(ExitStatus status);
}
