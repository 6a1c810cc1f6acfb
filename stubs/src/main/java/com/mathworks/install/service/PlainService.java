package com.mathworks.install.service;

import java.io.File;
import java.util.function.Function;

/**
 * Small working replacement of the install engine's service: a plain name and program location.
 * This engine installs no services, so none ever exists.
 */
final class PlainService implements Service {
    private final String displayName;
    private final Function<File, File> programLocator;

    PlainService(final String displayName, final Function<File, File> programLocator) {
        this.displayName = displayName;
        this.programLocator = programLocator;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String getLocation(final File folder) {
        return programLocator.apply(folder).getAbsolutePath();
    }

    @Override
    public boolean exists(final File folder) throws ServiceException {
        throw new ServiceException(displayName + " is not installed: this install engine installs no services.");
    }
}
