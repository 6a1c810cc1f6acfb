package com.mathworks.installwizard;

import com.google.inject.Module;
import com.google.inject.util.Modules;
import com.mathworks.install.InstallModule;
import com.mathworks.installwizard.model.ModelModule;
import com.mathworks.wizard.AbstractLauncher;
import com.mathworks.wizard.ExitStatus;

/**
 * A simple application launcher used to start the install wizard.
 */
public final class Launcher extends AbstractLauncher {

    /**
     * The default stays FAILED until main has received an exit code from the wizard.
     */
    private static int exitStatus = ExitStatus.FAILED.getExitCode();

    /**
     * The main hook point, launches the install wizard with the given command line arguments.
     *
     * @param args Command line arguments.
     */
    public static void main(final String[] args) {
        final Launcher launcher = new Launcher();
        launcher.launchStandalone(args);
        // Blocks until the wizard finishes, so getExitStatus reports FAILED while it is still
        // running.
        exitStatus = launcher.waitForExitCode();
    }

    /**
     * Returns the exit status of the install wizard.
     *
     * @return Application exit status.
     */
    public static int getExitStatus() {
        return exitStatus;
    }

    protected Module[] getModules() {
        // Bindings in CommercialMatlabInstallerModule take precedence over those in the four base
        // modules.
        return new Module[] {
                Modules.override(
                        new InstallerModule(),
                        new InstallWizardModule(), 
                        new InstallModule(new CommercialMatlabInstallConfiguration()),
                        new ModelModule()).with(new CommercialMatlabInstallerModule())};
    }
}
