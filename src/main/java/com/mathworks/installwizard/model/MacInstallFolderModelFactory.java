/*
 * Presents the install destination to the user as its parent folder. The displayed model wraps the
 * real destination model and reads back the parent that FolderUtils returns for it. When the user
 * sets a new folder, the model keeps the destination's current last path element and places it
 * under the chosen folder.
 */
package com.mathworks.installwizard.model;

import com.mathworks.install.DefaultDirectoryProvider;
import com.mathworks.install.InstallConfiguration;
import com.mathworks.install.Installer;
import com.mathworks.instutil.FolderUtils;
import com.mathworks.wizard.model.DefaultedModel;

import java.io.File;

final class MacInstallFolderModelFactory extends AbstractInstallFolderModelFactory {

    private FolderUtils folderUtils;

    MacInstallFolderModelFactory(InstallConfiguration installConfiguration,
                                 DefaultDirectoryProvider defaultDirectoryProvider,
                                 FolderUtils folderUtils) {
        super(installConfiguration, defaultDirectoryProvider);
        this.folderUtils = folderUtils;
    }

    @Override
    public DefaultedModel<String> createDisplayedFolderModel(DefaultedModel<String> folderModel,
                                                             Installer installer) {
        return new MacDestinationFolderModel(folderModel, folderUtils);
    }

    private static class MacDestinationFolderModel implements DefaultedModel<String> {

        private final DefaultedModel<String> destinationFolderModel;
        private final FolderUtils folderUtils;

        MacDestinationFolderModel(final DefaultedModel<String> destinationFolderModel,
                                         final FolderUtils folderUtils) {
            this.destinationFolderModel = destinationFolderModel;
            this.folderUtils = folderUtils;
        }

        /**
         * Both the default and the current value pass through FolderUtils.getParent, so the
         * displayed pair stays consistent.
         */
        public String getDefault() {
            return getParent(destinationFolderModel.getDefault());
        }

        public String get() {
            return getParent(destinationFolderModel.get());
        }

        private String getParent(String filepath) {
            return folderUtils.getParent(new File(filepath));
        }

        /**
         * Example: with the destination "/Applications/App.app", setting "/opt/tools" stores
         * "/opt/tools/App.app" in the wrapped model.
         */
        public void set(String filepath) {
            final String leafName = new File(destinationFolderModel.get()).getName();
            destinationFolderModel.set(new File(filepath, leafName).getPath());
        }
    }
}
