/*
 * Runs an installation as a background task. The base class drives progress and error handling,
 * while this class supplies the install-specific parts: the error title key, the unit total the
 * installer computes for the destination, and the call that performs the install.
 */
package com.mathworks.installwizard.model;

import com.mathworks.install.InstallFlowControlHandler;
import com.mathworks.install.Installer;
import com.mathworks.install.status.InstallStatusObserver;
import com.mathworks.installwizard.resources.ResourceKeys;
import com.mathworks.instutil.logging.AppLogger;
import com.mathworks.wizard.ExceptionHandler;
import com.mathworks.wizard.ui.WizardUI;

import java.io.File;
import java.io.IOException;

final class InstallTask extends AbstractBackgroundTask {

    InstallTask(Installer installer,
                       File destination,
                       WizardUI wizardUI,
                       ExceptionHandler exceptionHandler,
                       AppLogger appLogger,
                       InstallStatusObserver... installStatusObservers) {
        super(installer, destination, wizardUI, exceptionHandler, appLogger, installStatusObservers);
    }

    public ResourceKeys getErrorTitleResourceKey() {
        return ResourceKeys.INSTALLALERT_TITLE;
    }

    protected long calculateTotalUnits(final Installer installer, final File destination) {
        return installer.getInstallTotalUnits(destination);
    }

    /**
     * Called by the base class with a flow-control handler and the observers. IOException and
     * InterruptedException from the installer propagate back to the base class.
     */
    protected void execute(final Installer installer,
                                  final File destination,
                                  final InstallFlowControlHandler flowControlHandler,
                                  final InstallStatusObserver[] installStatusObservers) throws IOException,
            InterruptedException {
        // The status observers are passed straight through to the installer.
        installer.install(destination, flowControlHandler, installStatusObservers);
    }

    public String getAccessibleName() {
        return ResourceKeys.STATUS_ACCESSIBLE.getString();
    }
}
