package com.mathworks.installwizard.workflow;

import com.mathworks.install.ValidatedFik;
import com.mathworks.installwizard.command.InstallCommandStepFactory;
import com.mathworks.installwizard.model.InstallModelFactory;
import com.mathworks.installwizard.model.InstallWizardProperties;
import com.mathworks.wizard.Workflow;
import com.mathworks.wizard.model.Model;
import com.mathworks.wizard.model.ModelImpl;
import com.mathworks.wizard.ui.panels.PanelStepBuilder;

import java.util.Properties;

/**
 * The key entered online is neither a File Installation Key nor an activation key: the key check
 * shows why it is not valid and the wizard goes back. A key that passes the check after all goes
 * on as a File Installation Key.
 */
final class OnlineInvalidFikWorkflow extends AbstractBranchingInstallWorkflow<String> {
    private final Model<String> fik;
    private final Model<ValidatedFik> validatedFik = new ModelImpl<ValidatedFik>();

    OnlineInvalidFikWorkflow(final InstallModelFactory modelFactory,
                             final InstallCommandStepFactory commandStepFactory,
                             final InstallWorkflowFactory workflowFactory,
                             final String fik,
                             final Properties properties) {
        super(modelFactory, commandStepFactory, workflowFactory, properties);
        this.fik = new ModelImpl<String>(fik);
    }

    @Override
    protected void construct(final PanelStepBuilder panelStepBuilder, final InstallCommandStepFactory commandStepFactory) {
        addStep(commandStepFactory.createConvertKeyToValidFikStep(fik, validatedFik));
    }

    @Override
    protected String evaluateWorkflow(final InstallWizardProperties installWizardProperties) {
        return fik.get();
    }

    @Override
    protected Workflow createNewBranch(final InstallWorkflowFactory installWorkflowFactory, final Properties properties) {
        return installWorkflowFactory.createOnlineFikWorkflow(fik.get(), properties);
    }
}
