package com.mathworks.wizard.model;

/**
 * Stand-in for the wizard framework: told of the progress of a background task.
 */
public interface TaskStatusObserver {
    void updateCurrentStatus(String status);

    void updateOverallStatus(String status);

    void updatePercentComplete(int percent);

    void updateTimeRemainingInSeconds(long seconds);
}
