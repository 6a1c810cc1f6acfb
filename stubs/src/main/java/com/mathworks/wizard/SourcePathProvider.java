package com.mathworks.wizard;

/**
 * Stand-in for the wizard framework: the folder the wizard was started from (for the installer the
 * folder holding archives/, for the uninstaller the installed folder).
 */
public interface SourcePathProvider {
    String getSourcePath();
}
