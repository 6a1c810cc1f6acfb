package com.mathworks.wizard.model;

import java.util.concurrent.Callable;

/**
 * Stand-in for the wizard framework: a long task (install, uninstall) that a status panel follows.
 * call() returns true when the task finished.
 */
public interface BackgroundTask extends Callable<Boolean> {
    @Override
    Boolean call();

    void addStatusObserver(TaskStatusObserver observer);

    String getAccessibleName();
}
