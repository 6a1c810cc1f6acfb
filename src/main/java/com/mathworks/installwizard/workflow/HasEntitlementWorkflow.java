/*
 * Turns a chosen entitlement into a File Installation Key and reuses the online key flow on it.
 * The parent is given an empty key model. A step added here fills that model before the parent's
 * steps validate it. Only the license number differs from a typed key.
 */
package com.mathworks.installwizard.workflow;

import com.mathworks.installwizard.command.InstallCommandStepFactory;
import com.mathworks.installwizard.model.InstallModelFactory;
import com.mathworks.internal.mwaws.client.v5.MWAEntitlement;
import com.mathworks.wizard.model.Model;
import com.mathworks.wizard.model.ModelImpl;
import com.mathworks.wizard.ui.panels.PanelStepBuilder;

import java.util.Properties;

/**
 * Takes the File Installation Key of the chosen entitlement and goes on as for a key entered
 * online; the entitlement's license number goes with it.
 */
final class HasEntitlementWorkflow extends OnlineFikWorkflow {
    private final Model<MWAEntitlement> entitlement;

    HasEntitlementWorkflow(final InstallModelFactory modelFactory,
                           final InstallCommandStepFactory commandStepFactory,
                           final InstallWorkflowFactory workflowFactory,
                           final MWAEntitlement entitlement,
                           final String token,
                           final Properties properties) {
        // The empty model passed here is the same object as the inherited fik field that the key
        // step fills.
        super(modelFactory, commandStepFactory, workflowFactory, new ModelImpl<String>(), token, properties);
        this.entitlement = new ModelImpl<MWAEntitlement>(entitlement);
    }

    @Override
    protected void construct(final PanelStepBuilder panelStepBuilder, final InstallCommandStepFactory commandStepFactory) {
        // This step has to run before the parent's steps, because the parent's first step
        // validates the key written here.
        addStep(commandStepFactory.createGetFikStep(entitlement, fik));
        super.construct(panelStepBuilder, commandStepFactory);
    }

    @Override
    String getLicenseNumber() {
        // Replaces the parent's "0", so the download service branch gets this entitlement's
        // license number. A null entitlement throws here.
        return entitlement.get().getLicenseNumber();
    }
}
