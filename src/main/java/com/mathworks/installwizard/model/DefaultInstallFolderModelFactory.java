package com.mathworks.installwizard.model;

import com.mathworks.install.DefaultDirectoryProvider;
import com.mathworks.install.InstallConfiguration;
import com.mathworks.install.Installer;
import com.mathworks.wizard.model.DefaultedModel;

/**
 * Creates models for collecting user input for the install folder to install products into.
 * <p/>
 * The displayed folder model keeps its own value and forwards every new value to the underlying folder model.
 */
class DefaultInstallFolderModelFactory extends AbstractInstallFolderModelFactory {
    DefaultInstallFolderModelFactory(InstallConfiguration installConfiguration, DefaultDirectoryProvider defaultDirectoryProvider) {
        super(installConfiguration, defaultDirectoryProvider);
    }

    @Override
    public final DefaultedModel<String> createDisplayedFolderModel(final DefaultedModel<String> folderModel, final Installer install) {
        return new DefaultedModel<String>() {
            // Starts from the underlying model's default. After that, it keeps its own copy of the
            // value and does not read the underlying model's get().
            private String value = getDefault();

            @Override
            public String getDefault() {
                return folderModel.getDefault();
            }

            @Override
            public String get() {
                return value;
            }

            @Override
            public void set(String value) {
                // The displayed value and the underlying model are updated together, so the
                // underlying model always holds the last value entered.
                this.value = value;
                folderModel.set(value);
            }
        };
    }

}
