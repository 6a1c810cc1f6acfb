package com.mathworks.installwizard.workflow;

import com.mathworks.installwizard.command.InstallCommandStepFactory;
import com.mathworks.installwizard.model.InstallModelFactory;
import com.mathworks.installwizard.model.InstallWizardProperties;
import com.mathworks.wizard.PropertyKey;
import com.mathworks.wizard.Workflow;
import com.mathworks.wizard.model.Model;
import com.mathworks.wizard.model.ModelImpl;
import com.mathworks.wizard.ui.panels.PanelStepBuilder;

import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * Shows the create account panel, checks that the emails and the passwords match their
 * confirmations, asks the licence server to create the account, and then branches to the email
 * verification.
 */
final class CreateAccountWorkflow extends AbstractBranchingInstallWorkflow<List<Object>> {
    /**
     * All fields start empty and the newsletter starts unticked.
     */
    private final Model<String> firstName = new ModelImpl<String>("");
    private final Model<String> lastName = new ModelImpl<String>("");
    private final Model<String> email;
    private final Model<String> confirmEmail = new ModelImpl<String>("");
    private final Model<String> password = new ModelImpl<String>("");
    private final Model<String> confirmPassword = new ModelImpl<String>("");
    private final Model<String> country = new ModelImpl<String>("");
    private final Model<Boolean> newsletter = new ModelImpl<Boolean>(false);
    // The account creation names no page where the email is verified.
    private final Model<String> verificationUrl = new ModelImpl<String>("");

    CreateAccountWorkflow(final InstallModelFactory modelFactory,
                          final InstallCommandStepFactory commandStepFactory,
                          final InstallWorkflowFactory workflowFactory,
                          final Properties properties) {
        super(modelFactory, commandStepFactory, workflowFactory, properties);
        // Prefilled from the email setting, or empty when there is none.
        this.email = new ModelImpl<String>(properties.getProperty(PropertyKey.EMAIL.get(), ""));
    }

    @Override
    protected void construct(final PanelStepBuilder panelStepBuilder, final InstallCommandStepFactory commandStepFactory) {
        addStep(panelStepBuilder.buildCreateAccountStep(firstName, lastName, email, confirmEmail, password,
                                                        confirmPassword, country, newsletter));
        // Both confirmations are checked before the server is asked.
        addStep(commandStepFactory.createConfirmEmailsMatchStep(email, confirmEmail));
        // Runs only after the emails matched, and before the server is asked.
        addStep(commandStepFactory.createConfirmPasswordsMatchStep(password, confirmPassword));
        // Reached only when both confirmations matched.
        addStep(commandStepFactory.createCreateAccountStep(firstName, lastName, email, password, country, newsletter));
    }

    @Override
    protected List<Object> evaluateWorkflow(final InstallWizardProperties installWizardProperties) {
        // Written here, since getBranch hands the new branch only the properties as they are after
        // this call.
        installWizardProperties.setEmail(email.get());
        // The key holds every field sent to the server, but not the confirmations. Changing any of
        // them after going back gives a new branch; the list compares its elements one by one.
        return Arrays.<Object>asList(firstName.get(), lastName.get(), email.get(), password.get(), country.get(),
                                     newsletter.get());
    }

    /**
     * The verification is followed by the login, so the password goes along.
     */
    @Override
    protected Workflow createNewBranch(final InstallWorkflowFactory installWorkflowFactory, final Properties properties) {
        // The password and email models are passed on, not copied, so the branch sees later edits.
        return installWorkflowFactory.createEmailVerificationWorkflow(properties, verificationUrl, password, email);
    }
}
