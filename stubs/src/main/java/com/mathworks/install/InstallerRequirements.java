package com.mathworks.install;

/**
 * Small working replacement of the install engine's view of the machine's state that an install
 * or uninstall depends on; the wizard's own module provides the implementation.
 */
public interface InstallerRequirements {
    boolean userIsAdmin();

    boolean anyMatlabRunning();

    boolean isRunningInEmulationMode();
}
