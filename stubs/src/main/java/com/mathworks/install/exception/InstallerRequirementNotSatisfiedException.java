package com.mathworks.install.exception;

/**
 * Small working replacement of the install engine's report of an unmet install or uninstall
 * requirement, with its level and the title and message to show.
 */
public class InstallerRequirementNotSatisfiedException extends Exception {
    private final ExceptionLevel exceptionLevel;
    private final String title;

    public InstallerRequirementNotSatisfiedException(final ExceptionLevel exceptionLevel, final String title,
                                                     final String message) {
        super(message);
        this.exceptionLevel = exceptionLevel;
        this.title = title;
    }

    public ExceptionLevel getExceptionLevel() {
        return exceptionLevel;
    }

    public String getTitle() {
        return title;
    }
}
