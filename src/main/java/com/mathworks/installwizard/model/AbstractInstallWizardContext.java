/*
 * Builds the two texts the wizard shows before installing. One is a confirmation summary: install
 * folder, an overwrite warning, a licensing section from the subclass, the product list and the
 * total download size, with sections separated by the platform line separator. The other is a
 * notes text: the configuration's setup notes plus one connection note when the download manager
 * could not connect, joined with HTML breaks. Subclasses provide only the licensing section. Every
 * other part comes from the installer, the download manager and the install configuration passed
 * in.
 */
package com.mathworks.installwizard.model;

import com.mathworks.install.AvailableProduct;
import com.mathworks.install.InstallConfiguration;
import com.mathworks.install.InstallOption;
import com.mathworks.install.Installer;
import com.mathworks.install.ValidatedFik;
import com.mathworks.installwizard.command.DownloadManager;
import com.mathworks.net.hyperlink.HyperlinkProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import static com.mathworks.installwizard.resources.ResourceKeys.CONFIRM_DIR;
import static com.mathworks.installwizard.resources.ResourceKeys.CONFIRM_DOWNLOAD;
import static com.mathworks.installwizard.resources.ResourceKeys.CONFIRM_OVERWRITE;
import static com.mathworks.installwizard.resources.ResourceKeys.CONFIRM_PRODUCTS;
import static com.mathworks.installwizard.resources.ResourceKeys.CONFIRM_TOTAL_DOWNLOAD_SIZE;
import static com.mathworks.installwizard.resources.ResourceKeys.SETUP_NO_WEB_BUT_NEW_PRODUCTS;
import static com.mathworks.installwizard.resources.ResourceKeys.SETUP_UNABLE_TO_CHECK_FOR_UPDATES;

abstract class AbstractInstallWizardContext implements InstallWizardContext {
    /**
     * Used between confirmation sections. Notes are joined with <br><br> instead.
     */
    private static final String SEP = System.getProperty("line.separator");

    private final InstallConfiguration installConfiguration;
    private final HyperlinkProvider hyperlinkProvider;
    private final String archString;

    AbstractInstallWizardContext(InstallConfiguration installConfiguration, HyperlinkProvider hyperlinkProvider, String archString) {
        this.installConfiguration = installConfiguration;
        this.hyperlinkProvider = hyperlinkProvider;
        this.archString = archString;
    }

    @Override
    public String buildConfirmationText(File installPath, Installer install, final DownloadManager downloadManager) {
        StringBuilder confirmPage = new StringBuilder();
        appendInstallFolder(installPath, confirmPage);
        appendOverWriteMessage(confirmPage, install, installPath);
        appendLicensingInformation(confirmPage);
        appendSelectedProducts(install, confirmPage, downloadManager);
        appendDownloadSize(install, confirmPage, downloadManager);
        return confirmPage.toString();
    }

    private void appendOverWriteMessage(StringBuilder confirmPage, Installer install, File installPath) {
        // The path is first mapped through the install configuration, and the warning is added
        // only when at least one selected product is already installed there.
        if (install.getSelectedProductsAlreadyInstalled(new File(installConfiguration.getInstallationPath(installPath.getAbsolutePath()))).length > 0) {
            confirmPage.append(SEP).append(CONFIRM_OVERWRITE.getString()).append(SEP);
        }
    }

    private static void appendDownloadSize(Installer install, StringBuilder confirmPage, DownloadManager downloadManager) {
        final long downloadSizeBytes = downloadManager.getBytesToBeDownloaded(install.getAvailableProducts());
        if (downloadSizeBytes > 0) {
            // Integer division rounds down. For example, 5,500,000 bytes shows as 5 MB and
            // anything under 1,048,576 bytes shows as 0. Nothing is shown when the size is 0.
            final long downloadSizeMB = downloadSizeBytes / (1024 * 1024);
            confirmPage.append(SEP).append(CONFIRM_TOTAL_DOWNLOAD_SIZE.getString(downloadSizeMB));
        }
    }

    @Override
    public String buildNotesText(File installPath, AvailableProduct[] products, InstallOption[] installOptions, ValidatedFik fik, final DownloadManager downloadManager, Installer installer) {
        Collection<String> notes = new ArrayList<>();
        notes.addAll(Arrays.asList(installConfiguration.getSetupNotes(installPath, products, installOptions, hyperlinkProvider, archString)));
        // Extra notes are added only when the download manager could not connect.
        if (downloadManager.couldNotConnect()) {
            Collection<Integer> availableProductNumbers = new ArrayList<>();
            for (AvailableProduct availableProduct : installer.getAvailableProducts()) {
                availableProductNumbers.add(availableProduct.getProductNumber());
            }
            boolean newProductsFound = false;
            // If any updatable product number in the key is missing from the available products,
            // the "new products" note is added once and the loop stops. Otherwise the "unable to
            // check" note is added.
            for (Integer updatableProduct : fik.getUpdatableProducts()) {
                if (!availableProductNumbers.contains(updatableProduct)) {
                    newProductsFound = true;
                    // The note number is one past the current count. With two configuration notes,
                    // this note is numbered 3.
                    notes.add(SETUP_NO_WEB_BUT_NEW_PRODUCTS.getString(notes.size() + 1));
                    break;
                }
            }
            if (!newProductsFound) {
                notes.add(SETUP_UNABLE_TO_CHECK_FOR_UPDATES.getString(notes.size() + 1));
            }
        }
        return assembleNotes(notes);
    }

    @Override
    public InstallConfiguration getInstallConfiguration() {
        return installConfiguration;
    }

    private static String assembleNotes(Collection<String> notes) {
        StringBuilder setupNotes = new StringBuilder();
        for (String note : notes) {
            // The separator goes only between notes, so no notes gives an empty string.
            if (setupNotes.length() > 0)
                setupNotes.append("<br><br>");
            setupNotes.append(note);
        }
        return setupNotes.toString();
    }

    abstract void appendLicensingInformation(StringBuilder confirmPage);

    private static void appendSelectedProducts(Installer installer, StringBuilder confirmPage, DownloadManager downloadManager) {
        confirmPage.append(SEP).append(CONFIRM_PRODUCTS.getString()).append(SEP);
        for (AvailableProduct product : installer.getAvailableProducts()) {
            // Only products that can be installed are listed. Those with a nonzero download size
            // are wrapped in the download message.
            if (product.canInstall()) {
                String confirmMessage;
                if (downloadManager.getDownloadSize(product) > 0) {
                    confirmMessage = CONFIRM_DOWNLOAD.getString(product.getNameAndVersion());
                } else {
                    confirmMessage = product.getNameAndVersion();
                }
                confirmPage.append(confirmMessage).append(SEP);
            }
        }
    }

    private static StringBuilder appendInstallFolder(File installPath, StringBuilder confirmPage) {
        return confirmPage
                .append(CONFIRM_DIR.getString())
                .append(SEP)
                .append(installPath.getAbsolutePath())
                .append(SEP);
    }
}
