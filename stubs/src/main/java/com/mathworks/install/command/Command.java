package com.mathworks.install.command;

import com.mathworks.install.InstallFlowControlHandler;

import java.io.File;
import java.io.IOException;

/**
 * Small working replacement of the install engine's command: a step run in an install (execute)
 * or in an uninstall (undo), given the arch string and the installation folder.
 */
public interface Command {
    void execute(String arch, File root, InstallFlowControlHandler handler) throws IOException, InterruptedException;

    void undo(String arch, File root, InstallFlowControlHandler handler) throws IOException, InterruptedException;
}
