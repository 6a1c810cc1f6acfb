package com.mathworks.install;

/**
 * Small working replacement of the install engine's error for a folder that cannot be installed
 * into or uninstalled from; the message says why.
 */
public class InvalidInstallationFolderException extends Exception {
    public InvalidInstallationFolderException(final String message) {
        super(message);
    }
}
