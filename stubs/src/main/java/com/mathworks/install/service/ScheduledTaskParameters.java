package com.mathworks.install.service;

import java.io.File;

/**
 * Small working replacement of the install engine's description of a scheduled task: its name and
 * the program it runs for an installation folder and platform.
 */
public interface ScheduledTaskParameters {
    String getTaskName();

    File getProgram(File matlabRoot, String platform);
}
