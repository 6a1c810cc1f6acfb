package com.mathworks.install.exception;

/**
 * Small working replacement of the install engine's severity of an unmet requirement: SEVERE ends
 * the wizard, ERROR sends the user back, WARNING lets the user choose.
 */
public enum ExceptionLevel {
    SEVERE,
    ERROR,
    WARNING
}
