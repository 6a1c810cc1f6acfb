package com.mathworks.install;

import java.io.IOException;

/**
 * Small working replacement of the install engine's error handler for grouped commands: a failure
 * is shown to the user as an alert, and the install goes on.
 */
public class DisplayCommandErrorHandler {

    public void handleError(final String message, final IOException cause, final InstallFlowControlHandler handler) {
        handler.alert(message + " (" + cause.getMessage() + ")");
    }
}
