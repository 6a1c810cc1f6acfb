/*
 * Asks the installer to check the folder held in the folder model, and turns the installer's
 * refusal into an error dialog and a step back.
 */
package com.mathworks.installwizard.command;

import com.mathworks.install.Installer;
import com.mathworks.install.InvalidInstallationFolderException;
import com.mathworks.installwizard.resources.ResourceKeys;
import com.mathworks.wizard.model.DefaultedModel;
import com.mathworks.wizard.ui.WizardUI;

import java.io.File;

/**
 * Stops on a destination folder that the selected products cannot be installed into over what it
 * holds; the installer's message says why.
 */
class CheckIfOverwriteImpossibleStep extends AbstractCommandStep {
    /**
     * Package-private, so the subclass that does the fuller overwrite checks uses the same
     * installer, folder model and UI.
     */
    final Installer installer;
    final DefaultedModel<String> folderModel;
    final WizardUI wizardUI;

    CheckIfOverwriteImpossibleStep(final Installer installer,
                                   final DefaultedModel<String> folderModel,
                                   final WizardUI wizardUI) {
        this.installer = installer;
        this.folderModel = folderModel;
        this.wizardUI = wizardUI;
    }

    boolean forwardVisitStep() {
        try {
            // The folder string is read on each forward visit, so a folder changed since the last
            // visit is checked again.
            installer.checkIfOverwritePossible(new File(folderModel.get()));
            return true;
        } catch (final InvalidInstallationFolderException e) {
            wizardUI.showErrorMessage(ResourceKeys.OVERWRITE_TITLE_WARNING.getString(), e.getMessage());
            return false;
        }
    }
}
