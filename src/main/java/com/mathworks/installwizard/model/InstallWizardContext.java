/*
 * Declares what a wizard context supplies: the confirmation text and the notes text shown to the
 * user, plus the install configuration the context holds. Both texts are built from the install
 * location, installer and download manager; the notes text also uses the products, chosen options
 * and validated key.
 */
package com.mathworks.installwizard.model;

import com.mathworks.install.AvailableProduct;
import com.mathworks.install.InstallConfiguration;
import com.mathworks.install.InstallOption;
import com.mathworks.install.Installer;
import com.mathworks.install.ValidatedFik;
import com.mathworks.installwizard.command.DownloadManager;

import java.io.File;

public interface InstallWizardContext {
    String buildConfirmationText(File currentInstallLocation, Installer installer, DownloadManager downloadManager);
    String buildNotesText(File currentInstallLocation,
                                 AvailableProduct[] availableProducts,
                                 InstallOption[] customiseOptionsResult,
                                 ValidatedFik validatedFik,
                                 DownloadManager downloadManager,
                                 Installer installer);

    InstallConfiguration getInstallConfiguration();
}
