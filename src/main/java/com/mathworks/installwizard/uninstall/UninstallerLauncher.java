/*
 * Starts the uninstaller through the shared launcher and records the exit code the launcher
 * returns, so other code can read it later. The launcher gets wizard, model and install bindings,
 * and uninstaller bindings replace matching install ones.
 */
package com.mathworks.installwizard.uninstall;

import com.google.inject.Module;
import com.google.inject.util.Modules;
import com.mathworks.install.InstallModule;
import com.mathworks.installwizard.InstallWizardModule;
import com.mathworks.installwizard.InstallWizardPropertyKey;
import com.mathworks.installwizard.model.ModelModule;
import com.mathworks.wizard.AbstractLauncher;
import com.mathworks.wizard.ExitStatus;

import java.util.Collection;

public final class UninstallerLauncher extends AbstractLauncher {
    /**
     * Starts at the FAILED code, so getExitStatus reports failure until main has stored the
     * launcher's own code.
     */
    private static int exitStatus = ExitStatus.FAILED.getExitCode();

    public static void main(final String[] args) {
        final UninstallerLauncher launcher = new UninstallerLauncher();
        launcher.launchStandalone(args, new Module[0]);
        exitStatus = launcher.waitForExitCode();
    }

    public static int getExitStatus() {
        return exitStatus;
    }

    @Override
    protected void addAdditionalArguments(final Collection<String> args) {
        // A char plus a String concatenates, so the key text gets a leading dash.
        args.add('-' + InstallWizardPropertyKey.LMGR_FILES.get());
    }

    @Override
    protected Module[] getModules() {
        // Modules.override makes UninstallerModule bindings win over InstallModule bindings for
        // the same key.
        return new Module[] {
                new InstallWizardModule(),
                new ModelModule(),
                Modules.override(new InstallModule()).with(new UninstallerModule())
        };
    }
}
