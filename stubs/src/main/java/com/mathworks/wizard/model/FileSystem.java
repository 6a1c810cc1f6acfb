package com.mathworks.wizard.model;

import java.io.IOException;

/**
 * Stand-in for the wizard framework: the space an installation needs and finds, in megabytes.
 */
public interface FileSystem {
    long getMegabytesRequired();

    long getMegabytesAvailable() throws IOException;
}
