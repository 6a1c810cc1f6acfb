package com.mathworks.installwizard.workflow;

import com.mathworks.install.ValidatedFik;
import com.mathworks.installwizard.command.InstallCommandStepFactory;
import com.mathworks.installwizard.model.InstallModelFactory;
import com.mathworks.installwizard.model.InstallWizardProperties;
import com.mathworks.internal.dws.client.v3.BitVer;
import com.mathworks.wizard.PropertyKey;
import com.mathworks.wizard.Workflow;
import com.mathworks.wizard.model.Model;
import com.mathworks.wizard.model.ModelImpl;
import com.mathworks.wizard.ui.panels.PanelStepBuilder;

import java.util.Properties;

/**
 * The key entered online is a File Installation Key: validates it, turns its updatable products
 * into download service entries, and branches to the install with that key for the signed-in
 * user. No license number is known for a typed key.
 */
final class OnlineFikWorkflow extends AbstractBranchingInstallWorkflow<String> {
    /**
     * The license number that the confirmation leaves out.
     */
    private static final String NO_LICENSE_NUMBER = "0";
    private final Model<String> fik;
    private final String token;
    private final Model<ValidatedFik> validatedFik = new ModelImpl<ValidatedFik>();
    private final Model<BitVer[]> bitVers = new ModelImpl<BitVer[]>();

    OnlineFikWorkflow(final InstallModelFactory modelFactory,
                      final InstallCommandStepFactory commandStepFactory,
                      final InstallWorkflowFactory workflowFactory,
                      final String fik,
                      final Properties properties) {
        super(modelFactory, commandStepFactory, workflowFactory, properties);
        this.fik = new ModelImpl<String>(fik);
        this.token = properties.getProperty(PropertyKey.TOKEN.get());
    }

    @Override
    protected void construct(final PanelStepBuilder panelStepBuilder, final InstallCommandStepFactory commandStepFactory) {
        addStep(commandStepFactory.createConvertKeyToValidFikStep(fik, validatedFik));
        addStep(commandStepFactory.createConvertValidFikToBitVerStep(validatedFik, bitVers));
    }

    @Override
    protected String evaluateWorkflow(final InstallWizardProperties installWizardProperties) {
        return fik.get();
    }

    @Override
    protected Workflow createNewBranch(final InstallWorkflowFactory installWorkflowFactory, final Properties properties) {
        return installWorkflowFactory.createDWSEnabledHasFikWorkflow(fik.get(), bitVers.get(), token, NO_LICENSE_NUMBER,
                                                                     properties);
    }
}
