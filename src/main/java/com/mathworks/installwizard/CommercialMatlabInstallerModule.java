package com.mathworks.installwizard;

import com.google.inject.AbstractModule;
import com.mathworks.installwizard.workflow.InstallWorkflowFactory;
import com.mathworks.installwizard.workflow.InstallWorkflowFactoryImpl;

/**
 * Overrides the installer's base modules for the commercial installer: its offline branch asks the
 * user for a File Installation Key.
 */
public final class CommercialMatlabInstallerModule extends AbstractModule {

    @Override
    protected void configure() {
        // Every injection of the workflow factory interface gets this implementation within the
        // injector built from this module.
        bind(InstallWorkflowFactory.class).to(InstallWorkflowFactoryImpl.class);
    }
}
