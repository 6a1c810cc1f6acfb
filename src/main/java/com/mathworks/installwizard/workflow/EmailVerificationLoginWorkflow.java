package com.mathworks.installwizard.workflow;

import com.mathworks.installwizard.command.InstallCommandStepFactory;
import com.mathworks.installwizard.model.InstallModelFactory;
import com.mathworks.installwizard.model.InstallWizardProperties;
import com.mathworks.wizard.Workflow;
import com.mathworks.wizard.model.Model;
import com.mathworks.wizard.model.ModelImpl;
import com.mathworks.wizard.ui.panels.PanelStepBuilder;

import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * Once the new account's email is verified, shows the login panel filled with the account's email
 * and password, then branches to signing in, or to creating another account when the user asks
 * for one. The second model holds the account's password.
 */
final class EmailVerificationLoginWorkflow extends AbstractBranchingInstallWorkflow<List<Object>> {
    private final Model<String> password;
    private final Model<String> email;
    private final Model<Boolean> createAccount = new ModelImpl<Boolean>(false);

    EmailVerificationLoginWorkflow(final InstallModelFactory modelFactory,
                                   final InstallCommandStepFactory commandStepFactory,
                                   final InstallWorkflowFactory workflowFactory,
                                   final Model<String> unlockUrl,
                                   final Model<String> password,
                                   final Model<String> email,
                                   final Properties properties) {
        super(modelFactory, commandStepFactory, workflowFactory, properties);
        this.password = password;
        this.email = email;
    }

    @Override
    protected void construct(final PanelStepBuilder panelStepBuilder, final InstallCommandStepFactory commandStepFactory) {
        addStep(panelStepBuilder.buildLoginStep(email, password, createAccount));
    }

    @Override
    protected List<Object> evaluateWorkflow(final InstallWizardProperties installWizardProperties) {
        return Arrays.<Object>asList(createAccount.get(), email.get(), password.get());
    }

    @Override
    protected Workflow createNewBranch(final InstallWorkflowFactory installWorkflowFactory, final Properties properties) {
        if (createAccount.get()) {
            return installWorkflowFactory.createCreateAccountWorkflow(properties);
        }
        return installWorkflowFactory.createLoginWorkflow(email.get(), password.get(), properties);
    }
}
