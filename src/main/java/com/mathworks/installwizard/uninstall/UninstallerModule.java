/*
 * Guice module for the uninstaller. It binds the first workflow and one commercial install
 * configuration, and gives values to the client string and controlling products names declared in
 * InstallWizardModule.
 */
package com.mathworks.installwizard.uninstall;

import com.google.inject.AbstractModule;
import com.google.inject.name.Names;
import com.mathworks.install.InstallConfiguration;
import com.mathworks.installwizard.CommercialMatlabInstallConfiguration;
import com.mathworks.installwizard.InstallWizardModule;
import com.mathworks.installwizard.resources.ResourceKeys;
import com.mathworks.installwizard.uninstall.workflow.InitialWorkflow;
import com.mathworks.instutil.InstutilResourceKeys;
import com.mathworks.wizard.Workflow;

/**
 * Gives the uninstaller what InstallerModule gives the installer: its first workflow, the client
 * string, the controlling products and the install configuration.
 */
final class UninstallerModule extends AbstractModule {
    private static final String[] CONTROLLING_PRODUCTS = {"ML", "DW"};

    @Override
    protected void configure() {
        bind(Workflow.class).to(InitialWorkflow.class);
        // One configuration object is made when configure runs and is given to every injection of
        // InstallConfiguration.
        bind(InstallConfiguration.class).toInstance(new CommercialMatlabInstallConfiguration());
        // The client string is the resource text formatted with the release string, computed once
        // while the module is configured.
        bind(String.class).annotatedWith(Names.named(InstallWizardModule.CLIENT_STRING)).toInstance(ResourceKeys.CLIENT_STRING.getString(InstutilResourceKeys.RELEASE.getString()));
        // This array object itself is what is injected wherever the named controlling products are
        // asked for.
        bind(String[].class).annotatedWith(Names.named(InstallWizardModule.CONTROLLING_PRODUCTS)).toInstance(CONTROLLING_PRODUCTS);
    }
}
