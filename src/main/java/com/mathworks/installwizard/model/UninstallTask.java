/*
 * Background task that runs an uninstall through the Installer. It passes the installer, source
 * folder, wizard, exception handler, logger and observers to AbstractBackgroundTask and supplies
 * the uninstall error title, the total work units, the uninstall call and the accessible status
 * name.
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

final class UninstallTask extends AbstractBackgroundTask {

    UninstallTask(Installer installer,
                  File installSourceDir,
                  WizardUI wizard,
                  ExceptionHandler exceptionHandler,
                  AppLogger logger,
                  InstallStatusObserver... observers) {
        super(installer, installSourceDir, wizard, exceptionHandler, logger, observers);
    }

    @Override
    public ResourceKeys getErrorTitleResourceKey() {
        return ResourceKeys.ERROR_UNINSTALLER;
    }

    /**
     * Total work units come from the installer's uninstall count for the same source folder that
     * execute is given.
     */
    protected long calculateTotalUnits(Installer installer, File installSourceDir) {
        return installer.getUninstallTotalUnits(installSourceDir);
    }

    /**
     * Hands the flow-control handler and observers to Installer.uninstall; IOException and
     * InterruptedException propagate to the caller.
     */
    protected void execute(Installer installer, File installSourceDir, InstallFlowControlHandler handler, InstallStatusObserver[] observers) throws IOException, InterruptedException {
        installer.uninstall(installSourceDir, handler, observers);
    }


    public String getAccessibleName() {
        return ResourceKeys.STATUS_ACCESSIBLE_UNINSTALL.getString();
    }

}
