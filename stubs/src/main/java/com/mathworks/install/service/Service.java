package com.mathworks.install.service;

import java.io.File;

/**
 * Small working replacement of the install engine's system service (or scheduled task) that an
 * installation may stop, remove or install.
 */
public interface Service {
    String getDisplayName();

    /**
     * Where the service's program is, for an installation in the folder.
     */
    String getLocation(File folder);

    /**
     * Throws ServiceException when the service is not installed.
     */
    boolean exists(File folder) throws ServiceException;
}
