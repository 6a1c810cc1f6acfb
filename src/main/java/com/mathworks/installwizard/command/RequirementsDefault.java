package com.mathworks.installwizard.command;

import com.mathworks.install.InstallerRequirements;

/**
 * Requirements for non-Windows platforms, where these checks are not made and fixed answers are
 * returned.
 */
public final class RequirementsDefault implements InstallerRequirements {

    public boolean userIsAdmin() {
        return true; // default to true to run commands for UNIX & Macintosh
    }

    public boolean anyMatlabRunning() {
        return false;
    }

    public boolean isRunningInEmulationMode() {
        return false;
    }
}
