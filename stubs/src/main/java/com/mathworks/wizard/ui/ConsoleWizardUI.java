package com.mathworks.wizard.ui;

import java.io.PrintStream;

/**
 * Stand-in for the wizard framework: the wizard UI of a run without a window. Messages go to the
 * console (errors and warnings to stderr, with their title). Questions get their default answer:
 * a yes/no question is answered yes, except one asked as an error (the retry after a failed
 * download), which is answered no since nothing can change before a retry; a question with options
 * gets the default of its option type, and a warning is answered with continue. Each answer is
 * printed beside its question.
 */
public final class ConsoleWizardUI implements WizardUI {

    @Override
    public void showErrorMessage(final String title, final String message) {
        System.err.println(title + ": " + message);
    }

    @Override
    public boolean showWarningMessage(final String title, final String message) {
        System.err.println(title + ": " + message + " -> continue");
        return true;
    }

    @Override
    public void showInformationMessage(final String title, final String message) {
        System.out.println(title + ": " + message);
    }

    @Override
    public boolean getResponseToYesNoQuestion(final String title, final String message, final MessageType type) {
        final boolean answer = !MessageType.ERROR.equals(type);
        streamFor(type).println(title + ": " + message + (answer ? " -> yes" : " -> no"));
        return answer;
    }

    @Override
    public Response getResponseToQuestion(final String title, final String message, final MessageType type,
                                          final OptionType options) {
        final Response response = OptionType.DEFAULT_NO_YES_NO.equals(options) ? Response.NO : Response.YES;
        streamFor(type).println(title + ": " + message + " -> " + response.name().toLowerCase());
        return response;
    }

    @Override
    public void closeAndDispose() {
        // There is no window to close.
    }

    private static PrintStream streamFor(final MessageType type) {
        return MessageType.ERROR.equals(type) || MessageType.WARNING.equals(type) ? System.err : System.out;
    }
}
