package com.mathworks.install.service;

/**
 * Small working replacement of the install engine's service error; it says that a service is not
 * installed.
 */
public class ServiceException extends Exception {
    public ServiceException(final String message) {
        super(message);
    }
}
