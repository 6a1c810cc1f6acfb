/*
 * Creates the model for the install folder, plus a displayed form derived from that model and an
 * Installer.
 */
package com.mathworks.installwizard.model;

import com.mathworks.install.Installer;
import com.mathworks.wizard.model.DefaultedModel;

interface InstallFolderModelFactory {
    DefaultedModel<String> createFolderModel();
    
    DefaultedModel<String> createDisplayedFolderModel(DefaultedModel<String> installFolderModel, Installer installer);
}
