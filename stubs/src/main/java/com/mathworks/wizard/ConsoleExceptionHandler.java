package com.mathworks.wizard;

import com.google.inject.Inject;
import com.mathworks.wizard.ui.WizardUI;

/**
 * Stand-in for the wizard framework: shows exceptions as error messages (their message, or their
 * class name when they have none), logs stack traces to stderr, and ends the run with FAILED when
 * an exception requires it.
 */
public final class ConsoleExceptionHandler implements ExceptionHandler {
    private static final String ERROR_TITLE = "Error";

    private final WizardUI wizardUI;
    private final ExitHandler exitHandler;

    @Inject
    public ConsoleExceptionHandler(final WizardUI wizardUI, final ExitHandler exitHandler) {
        this.wizardUI = wizardUI;
        this.exitHandler = exitHandler;
    }

    @Override
    public void handleException(final Throwable throwable) {
        wizardUI.showErrorMessage(ERROR_TITLE, describe(throwable));
    }

    @Override
    public void handleException(final Throwable throwable, final String title, final String message) {
        wizardUI.showErrorMessage(title, message == null || message.isEmpty() ? describe(throwable) : message);
    }

    @Override
    public void logException(final Throwable throwable) {
        throwable.printStackTrace();
    }

    @Override
    public void unwindAndExit(final Throwable throwable) {
        handleException(throwable);
        exitHandler.exit(ExitStatus.FAILED);
    }

    @Override
    public void handleExceptionThatRequiresExit(final Throwable throwable) {
        unwindAndExit(throwable);
    }

    private static String describe(final Throwable throwable) {
        final String message = throwable.getMessage();
        return message == null || message.isEmpty() ? throwable.getClass().getName() : message;
    }
}
