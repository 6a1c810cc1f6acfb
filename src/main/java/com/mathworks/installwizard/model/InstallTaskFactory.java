package com.mathworks.installwizard.model;

import com.mathworks.install.Installer;
import com.mathworks.wizard.model.BackgroundTask;

import java.io.File;

/**
 * Builds the background tasks that install into, or uninstall from, a folder.
 */
interface InstallTaskFactory {
    /**
     * Each task is for one installer and one destination folder.
     */
    BackgroundTask createInstallTask(Installer installer, File destination);

    BackgroundTask createUninstallTask(Installer installer, File destination);
}
