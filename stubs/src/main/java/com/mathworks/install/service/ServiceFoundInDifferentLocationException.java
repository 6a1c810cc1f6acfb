package com.mathworks.install.service;

/**
 * Small working replacement of the install engine's error for a service installed from another
 * folder. Never thrown here: no service is ever installed by this engine.
 */
public class ServiceFoundInDifferentLocationException extends ServiceException {
    public ServiceFoundInDifferentLocationException(final String message) {
        super(message);
    }
}
