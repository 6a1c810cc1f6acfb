package com.mathworks.installwizard.workflow;

import com.mathworks.install.ValidatedFik;
import com.mathworks.installwizard.command.InstallCommandStepFactory;
import com.mathworks.installwizard.model.InstallModelFactory;
import com.mathworks.installwizard.model.InstallWizardProperties;
import com.mathworks.internal.dws.client.v3.BitVer;
import com.mathworks.internal.mwaws.client.v5.MWAEntitlement;
import com.mathworks.wizard.Workflow;
import com.mathworks.wizard.model.Model;
import com.mathworks.wizard.model.ModelImpl;
import com.mathworks.wizard.ui.panels.PanelStepBuilder;

import java.util.Properties;

/**
 * Takes the File Installation Key of the chosen entitlement, validates it, turns its updatable
 * products into download service entries, and branches to the install with that key; the
 * entitlement's license number goes with it.
 */
final class HasEntitlementWorkflow extends AbstractBranchingInstallWorkflow<String> {
    private final Model<MWAEntitlement> entitlement;
    private final String token;
    private final Model<String> fik = new ModelImpl<String>();
    private final Model<ValidatedFik> validatedFik = new ModelImpl<ValidatedFik>();
    private final Model<BitVer[]> bitVers = new ModelImpl<BitVer[]>();

    HasEntitlementWorkflow(final InstallModelFactory modelFactory,
                           final InstallCommandStepFactory commandStepFactory,
                           final InstallWorkflowFactory workflowFactory,
                           final MWAEntitlement entitlement,
                           final String token,
                           final Properties properties) {
        super(modelFactory, commandStepFactory, workflowFactory, properties);
        this.entitlement = new ModelImpl<MWAEntitlement>(entitlement);
        this.token = token;
    }

    @Override
    protected void construct(final PanelStepBuilder panelStepBuilder, final InstallCommandStepFactory commandStepFactory) {
        addStep(commandStepFactory.createGetFikStep(entitlement, fik));
        addStep(commandStepFactory.createConvertKeyToValidFikStep(fik, validatedFik));
        addStep(commandStepFactory.createConvertValidFikToBitVerStep(validatedFik, bitVers));
    }

    @Override
    protected String evaluateWorkflow(final InstallWizardProperties installWizardProperties) {
        return fik.get();
    }

    @Override
    protected Workflow createNewBranch(final InstallWorkflowFactory installWorkflowFactory, final Properties properties) {
        return installWorkflowFactory.createDWSEnabledHasFikWorkflow(fik.get(), bitVers.get(), token,
                                                                     entitlement.get().getLicenseNumber(), properties);
    }
}
