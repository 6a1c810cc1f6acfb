/*
 * Answers the installer's environment questions on Windows through native code: administrator
 * rights, whether MATLAB is running, and whether the process runs under emulation.
 */
package com.mathworks.installwizard.command;

import com.mathworks.install.InstallerRequirements;

public final class RequirementsWindows implements InstallerRequirements {

    public final boolean userIsAdmin() {
        // The native check reports an error code, and only 0 counts as administrator; any other
        // code returns false.
        int errorCode = RunningAsAdministrator();
        if (errorCode == 0) {//no error
            return true;
        } else {
            return false;
        }
    }

    public final boolean isRunningInEmulationMode() {
        return this.isRunningInWindowsEmulationMode();
    }

    /**
     * These native methods need their library linked before first use, or the JVM throws
     * UnsatisfiedLinkError.
     */
    public final native boolean anyMatlabRunning();

    private native boolean isRunningInWindowsEmulationMode();

    private static native int RunningAsAdministrator();
}
