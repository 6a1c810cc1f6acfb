package com.mathworks.wizard.command;

import com.mathworks.wizard.Step;
import com.mathworks.wizard.StepCallback;
import com.mathworks.wizard.ui.WizardUI;
import com.mathworks.wizard.worker.WorkerFactory;

import java.util.concurrent.Callable;

/**
 * Stand-in for the wizard framework: shows its message and runs a service call on a worker. The
 * wizard goes forward when the call returns true and back when it returns false; an exception from
 * the call is shown as an error, then the wizard goes back. Going back passes over it.
 */
public final class ServiceTaskStep implements Step {
    private final Callable<Boolean> callable;
    private final WorkerFactory workerFactory;
    private final WizardUI wizardUI;
    private final String title;
    private final String message;

    public ServiceTaskStep(final Callable<Boolean> callable, final WorkerFactory workerFactory, final WizardUI wizardUI,
                           final String title, final String message) {
        this.callable = callable;
        this.workerFactory = workerFactory;
        this.wizardUI = wizardUI;
        this.title = title;
        this.message = message;
    }

    @Override
    public void forwardVisitStep(final StepCallback callback) {
        wizardUI.showInformationMessage(title, message);
        workerFactory.runInBackground(() -> {
            boolean succeeded = false;
            try {
                succeeded = Boolean.TRUE.equals(callable.call());
            } catch (final Exception e) {
                final String text = e.getMessage();
                wizardUI.showErrorMessage(title, text == null || text.isEmpty() ? e.getClass().getName() : text);
            }
            if (succeeded) {
                callback.stepForward();
            } else {
                callback.stepBack();
            }
        });
    }

    @Override
    public void reverseVisitStep(final StepCallback callback) {
        callback.stepBack();
    }
}
