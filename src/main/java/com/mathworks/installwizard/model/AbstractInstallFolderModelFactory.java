/*
 * Builds the install folder model from the default directory that the provider gives for this
 * configuration. The provider is asked once for each model, when createFolderModel runs. The
 * returned model keeps the user's choice in its own field, while its default stays the folder
 * found at creation.
 */
package com.mathworks.installwizard.model;

import com.mathworks.install.DefaultDirectoryProvider;
import com.mathworks.install.InstallConfiguration;
import com.mathworks.wizard.model.DefaultedModel;

/**
 * Creates the install folder model, which starts at, and keeps as its default, the configuration's
 * default directory; subclasses decide how the folder is displayed.
 */
abstract class AbstractInstallFolderModelFactory implements InstallFolderModelFactory {
    private final InstallConfiguration installConfiguration;
    private final DefaultDirectoryProvider defaultDirectoryProvider;

    AbstractInstallFolderModelFactory(final InstallConfiguration installConfiguration,
                                      final DefaultDirectoryProvider defaultDirectoryProvider) {
        this.installConfiguration = installConfiguration;
        this.defaultDirectoryProvider = defaultDirectoryProvider;
    }

    @Override
    public final DefaultedModel<String> createFolderModel() {
        // Read once and captured by the anonymous model, so getDefault keeps returning this folder
        // even after set has changed the current value.
        final String defaultFolder = defaultDirectoryProvider.getDefaultDirectory(installConfiguration);
        return new DefaultedModel<String>() {
            // Starts equal to the default, so get and getDefault agree until the first set; set
            // stores whatever it is given, null included, with no check.
            private String value = defaultFolder;

            @Override
            public String getDefault() {
                return defaultFolder;
            }

            @Override
            public String get() {
                return value;
            }

            @Override
            public void set(final String value) {
                this.value = value;
            }
        };
    }
}
