/*
 * Finds the archives folder that the download manager derives from the installation folder. It
 * deletes that folder as a whole only when it holds files, every product in the product model is
 * selected, and the user answers yes. A failed delete goes to the exception handler but does not
 * stop the wizard.
 */
package com.mathworks.installwizard.command;

import com.mathworks.install.AvailableProduct;
import com.mathworks.installwizard.resources.ResourceKeys;
import com.mathworks.instutil.IO;
import com.mathworks.wizard.ExceptionHandler;
import com.mathworks.wizard.model.ProductModel;
import com.mathworks.wizard.ui.MessageType;
import com.mathworks.wizard.ui.WizardUI;

import java.io.File;
import java.io.IOException;

/**
 * After an uninstall of every product, offers to delete the downloaded archives left in the
 * installation folder. It asks only when there are some, and always goes on.
 */
final class DeleteDownloadedArchivesStep extends AbstractCommandStep {
    private final WizardUI wizardUI;
    private final ExceptionHandler exceptionHandler;
    private final IO io;
    private final File installationFolder;
    private final DownloadManager downloadManager;
    private final ProductModel<AvailableProduct> productModel;

    DeleteDownloadedArchivesStep(final WizardUI wizardUI,
                                 final ExceptionHandler exceptionHandler,
                                 final IO io,
                                 final File installationFolder,
                                 final DownloadManager downloadManager,
                                 final ProductModel<AvailableProduct> productModel) {
        this.wizardUI = wizardUI;
        this.exceptionHandler = exceptionHandler;
        this.io = io;
        this.installationFolder = installationFolder;
        this.downloadManager = downloadManager;
        this.productModel = productModel;
    }

    boolean forwardVisitStep() {
        final File archivesFolder = downloadManager.getArchivesFolder(installationFolder);
        // listFiles returns null when the path does not exist or is not a directory; the null
        // check below covers that case.
        final File[] archives = archivesFolder.listFiles();
        // The products that stay installed may still need the archives.
        if (archives != null && archives.length > 0 && allProductsRemoved() &&
                wizardUI.getResponseToYesNoQuestion(ResourceKeys.UNINSTALL_ARCHIVES_TITLE.getString(),
                                                    ResourceKeys.UNINSTALL_ARCHIVES_QUESTION.getString(archivesFolder.getAbsolutePath()),
                                                    MessageType.QUESTION)) {
            // Reached only after the user agrees. The && chain puts the dialog last, so it is
            // never shown for an empty or absent folder or when some product is not selected.
            try {
                io.deleteDirectory(archivesFolder);
            } catch (final IOException e) {
                // Reported but not fatal: the step still returns true, so the wizard goes on even
                // if some archives remain.
                exceptionHandler.handleException(e);
            }
        }
        return true;
    }

    /**
     * Also true for an empty product list, because the loop then finds no unselected product. With
     * A selected and B not selected, it returns false at B.
     */
    private boolean allProductsRemoved() {
        for (final AvailableProduct product : productModel.getAvailable()) {
            if (!product.isSelected()) {
                return false;
            }
        }
        return true;
    }
}
