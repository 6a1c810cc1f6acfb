/*
 * Shows one panel with the email and the page model. It then branches to the login, which is
 * rebuilt only when the email differs from the one it was last built for. The same three model
 * objects are passed to the login branch, so the values set in them are the ones seen there.
 */
package com.mathworks.installwizard.workflow;

import com.mathworks.installwizard.command.InstallCommandStepFactory;
import com.mathworks.installwizard.model.InstallModelFactory;
import com.mathworks.installwizard.model.InstallWizardProperties;
import com.mathworks.wizard.Workflow;
import com.mathworks.wizard.model.Model;
import com.mathworks.wizard.ui.panels.PanelStepBuilder;

import java.util.Properties;

/**
 * After an account is created: asks the user to verify the account's email at the given page, then
 * branches to the login that follows the verification. The second model holds the account's
 * password.
 */
final class EmailVerificationWorkflow extends AbstractBranchingInstallWorkflow<String> {
    /**
     * Passed in by the creator and handed on to the branch; this class neither reads nor sets its
     * value itself.
     */
    private final Model<String> unlockUrl;
    private final Model<String> password;
    private final Model<String> email;

    EmailVerificationWorkflow(final InstallModelFactory modelFactory,
                              final InstallCommandStepFactory commandStepFactory,
                              final InstallWorkflowFactory workflowFactory,
                              final Model<String> unlockUrl,
                              final Model<String> password,
                              final Model<String> email,
                              final Properties properties) {
        super(modelFactory, commandStepFactory, workflowFactory, properties);
        this.unlockUrl = unlockUrl;
        this.password = password;
        this.email = email;
    }

    @Override
    protected void construct(final PanelStepBuilder panelStepBuilder, final InstallCommandStepFactory commandStepFactory) {
        // The password model is not given to this panel; it is kept only to pass to the login
        // branch.
        addStep(panelStepBuilder.buildEmailVerificationStep(email, unlockUrl));
    }

    @Override
    protected String evaluateWorkflow(final InstallWizardProperties installWizardProperties) {
        // With only the email as the key, a changed password and an unchanged email reuse the
        // built branch; that branch holds the password model itself, so it still reads the new
        // value.
        return email.get();
    }

    @Override
    protected Workflow createNewBranch(final InstallWorkflowFactory installWorkflowFactory, final Properties properties) {
        return installWorkflowFactory.createEmailVerificationLoginWorkflow(properties, unlockUrl, password, email);
    }
}
