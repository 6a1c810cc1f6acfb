/*
 * Guice-injected workflow factory that passes its shared dependencies to
 * AbstractInstallWorkflowFactory. It overrides only offline-workflow creation, building a
 * DefaultOfflineWorkflow that carries the injected ValidatedFik.
 */
package com.mathworks.installwizard.workflow;

import com.google.inject.Inject;
import com.mathworks.install.ValidatedFik;
import com.mathworks.install.service.ServiceFactory;
import com.mathworks.installwizard.command.InstallCommandStepFactory;
import com.mathworks.installwizard.model.InstallModelFactory;
import com.mathworks.instutil.Platform;
import com.mathworks.instutil.Registry;
import com.mathworks.instutil.licensefiles.LicenseLocationFactory;
import com.mathworks.instutil.system.HostIdProvider;
import com.mathworks.wizard.Workflow;

import java.util.Properties;

public final class DefaultInstallWorkflowFactory extends AbstractInstallWorkflowFactory {

    private final InstallModelFactory modelFactory;
    private final InstallCommandStepFactory cmdStepFactory;
    /**
     * Not passed to the superclass constructor. It is kept here only so offline workflows can
     * receive it.
     */
    private final ValidatedFik validatedFik;

    /**
     * Guice supplies every argument. The base class receives all of them except validatedFik.
     */
    @Inject
    DefaultInstallWorkflowFactory(final InstallModelFactory modelFactory,
                                  final InstallCommandStepFactory cmdStepFactory,
                                  final HostIdProvider hostIdProvider,
                                  final Properties properties,
                                  final ServiceFactory serviceFactory,
                                  final LicenseLocationFactory licenseLocationFactory,
                                  final ValidatedFik validatedFik,
                                  final Platform platform,
                                  final Registry registry) {
        super(modelFactory, cmdStepFactory, hostIdProvider, properties, serviceFactory, licenseLocationFactory, platform, registry);
        this.modelFactory = modelFactory;
        this.cmdStepFactory = cmdStepFactory;
        this.validatedFik = validatedFik;
    }

    @Override
    public Workflow createOfflineWorkflow(final Properties properties) {
        // Passes this factory as the workflow factory, so the offline workflow's next branch is
        // created through this same factory.
        return new DefaultOfflineWorkflow(this.modelFactory,
                                          this.cmdStepFactory, this,
                                          properties,
                                          this.validatedFik);
    }
}
