package com.mathworks.installwizard.workflow;

import com.mathworks.installwizard.command.InstallCommandStepFactory;
import com.mathworks.installwizard.model.InstallModelFactory;
import com.mathworks.installwizard.model.InstallWizardProperties;
import com.mathworks.internal.mwaws.client.v5.MWAEntitlement;
import com.mathworks.wizard.Workflow;
import com.mathworks.wizard.model.Model;
import com.mathworks.wizard.model.ModelImpl;
import com.mathworks.wizard.ui.panels.PanelStepBuilder;

import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * Signs in with the given email and password and fetches the account's entitlements. With
 * entitlements the user picks one; without any the user is asked for an activation key.
 */
final class LoginWorkflow extends AbstractBranchingInstallWorkflow<List<Object>> {
    private final Model<String> email;
    private final Model<String> password;
    /**
     * Empty until the login step writes it. The entitlement lookup and both branches read it.
     */
    private final Model<String> token = new ModelImpl<String>();
    /**
     * Filled by the lookup step; the branch below reads its length.
     */
    private final Model<MWAEntitlement[]> entitlements = new ModelImpl<MWAEntitlement[]>();

    LoginWorkflow(final InstallModelFactory modelFactory,
                  final InstallCommandStepFactory commandStepFactory,
                  final InstallWorkflowFactory workflowFactory,
                  final String email,
                  final String password,
                  final Properties properties) {
        super(modelFactory, commandStepFactory, workflowFactory, properties);
        this.email = new ModelImpl<String>(email);
        this.password = new ModelImpl<String>(password);
    }

    @Override
    protected void construct(final PanelStepBuilder panelStepBuilder, final InstallCommandStepFactory commandStepFactory) {
        // This must run first, because the lookup below needs the token this step writes.
        addStep(commandStepFactory.createLoginStep(email, password, token));
        // A refused lookup stops here with its error.
        addStep(commandStepFactory.createGetEntitlementsStep(token, entitlements));
    }

    /**
     * The token and email go with the properties, for the activation after the install.
     */
    @Override
    protected List<Object> evaluateWorkflow(final InstallWizardProperties installWizardProperties) {
        // Set each time the workflow is evaluated, not only once.
        installWizardProperties.setToken(token.get());
        installWizardProperties.setEmail(email.get());
        return Arrays.<Object>asList(token.get(), entitlements.get());
    }

    @Override
    protected Workflow createNewBranch(final InstallWorkflowFactory installWorkflowFactory, final Properties properties) {
        // An empty array sends the user to provide an activation key. A null array fails here.
        if (entitlements.get().length > 0) {
            // Both branches get the token written by the login step.
            return installWorkflowFactory.createEntitlementSelectionWorkflow(entitlements.get(), token.get(), properties);
        }
        return installWorkflowFactory.createProvideActivationKeyWorkflow(token.get(), properties);
    }
}
