/*
 * Collects sign-in details on a login panel and chooses the next branch from them. The panel step
 * gets the email, password and create-account models and writes the user's input into them. The
 * evaluated list and the branch choice both read those same models after the panel has run.
 */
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
 * Shows the login panel, then branches to signing in with the email and password given there, or
 * to creating an account when the user asks for one.
 */
class LoginPanelWorkflow extends AbstractBranchingInstallWorkflow<List<Object>> {
    private final Model<String> email;
    private final Model<String> password;
    /**
     * Starts as false, so the workflow goes to login unless the panel sets it.
     */
    private final Model<Boolean> createAccount = new ModelImpl<Boolean>(false);

    /**
     * A known email fills the panel in advance; the password never does.
     */
    LoginPanelWorkflow(final InstallModelFactory modelFactory,
                       final InstallCommandStepFactory commandStepFactory,
                       final InstallWorkflowFactory workflowFactory,
                       final Properties properties) {
        // When the properties have no email the value is "", not null. The password always starts
        // as "".
        this(modelFactory, commandStepFactory, workflowFactory,
             new ModelImpl<String>(properties.getProperty(PropertyKey.EMAIL.get(), "")), new ModelImpl<String>(""),
             properties);
    }

    LoginPanelWorkflow(final InstallModelFactory modelFactory,
                       final InstallCommandStepFactory commandStepFactory,
                       final InstallWorkflowFactory workflowFactory,
                       final Model<String> email,
                       final Model<String> password,
                       final Properties properties) {
        super(modelFactory, commandStepFactory, workflowFactory, properties);
        this.email = email;
        this.password = password;
    }

    @Override
    protected final void construct(final PanelStepBuilder panelStepBuilder, final InstallCommandStepFactory commandStepFactory) {
        // This panel is the only step, so every value read later comes from it.
        addStep(panelStepBuilder.buildLoginStep(email, password, createAccount));
    }

    @Override
    protected final List<Object> evaluateWorkflow(final InstallWizardProperties installWizardProperties) {
        // The list holds the flag, then the email, then the password. A change to any of them
        // gives a different list.
        return Arrays.<Object>asList(createAccount.get(), email.get(), password.get());
    }

    @Override
    protected final Workflow createNewBranch(final InstallWorkflowFactory installWorkflowFactory, final Properties properties) {
        // The flag is unboxed here, so it has to hold a non-null Boolean.
        if (createAccount.get()) {
            // When an account is requested, the email and password are ignored.
            return installWorkflowFactory.createCreateAccountWorkflow(properties);
        }
        // Passes the current model values as plain strings.
        return installWorkflowFactory.createLoginWorkflow(email.get(), password.get(), properties);
    }
}
