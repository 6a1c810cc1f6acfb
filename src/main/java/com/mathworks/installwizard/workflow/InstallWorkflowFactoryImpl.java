/*
 * Guice-injected workflow factory that passes all its dependencies to
 * AbstractInstallWorkflowFactory. It overrides only offline-workflow creation, building an
 * OfflineWorkflow with no ValidatedFik argument.
 */
package com.mathworks.installwizard.workflow;

import com.google.inject.Inject;
import com.mathworks.install.service.ServiceFactory;
import com.mathworks.installwizard.command.InstallCommandStepFactory;
import com.mathworks.installwizard.model.InstallModelFactory;
import com.mathworks.instutil.Platform;
import com.mathworks.instutil.Registry;
import com.mathworks.instutil.licensefiles.LicenseLocationFactory;
import com.mathworks.instutil.system.HostIdProvider;
import com.mathworks.wizard.Workflow;

import java.util.Properties;

public final class InstallWorkflowFactoryImpl extends AbstractInstallWorkflowFactory {

    /**
     * Kept here because createOfflineWorkflow needs them to build the offline workflow.
     */
    private final InstallModelFactory modelFactory;
    private final InstallCommandStepFactory commandStepFactory;

    /**
     * Guice supplies every argument, and all of them are passed to the superclass constructor.
     */
    @Inject
    public InstallWorkflowFactoryImpl(final InstallModelFactory modelFactory,
                                      final InstallCommandStepFactory commandStepFactory,
                                      final HostIdProvider hostIdProvider,
                                      final Properties properties,
                                      final ServiceFactory serviceFactory,
                                      final LicenseLocationFactory licenseLocationFactory,
                                      final Platform platform,
                                      final Registry registry) {
        super(modelFactory, commandStepFactory, hostIdProvider, properties, serviceFactory, licenseLocationFactory, platform, registry);
        this.modelFactory = modelFactory;
        this.commandStepFactory = commandStepFactory;
    }

    @Override
    public Workflow createOfflineWorkflow(final Properties properties) {
        // Passes this factory as the workflow factory, so the offline workflow's next branch is
        // created through it.
        return new OfflineWorkflow(this.modelFactory, this.commandStepFactory, this, properties);
    }
}
