/*
 * Handles an activation key typed online. It shows a warning, then branches to the entitlement
 * lookup for that key. The session token is read from the properties once, when the workflow is
 * built, and passed to the lookup along with the key.
 */
package com.mathworks.installwizard.workflow;

import com.mathworks.installwizard.command.InstallCommandStepFactory;
import com.mathworks.installwizard.model.InstallModelFactory;
import com.mathworks.installwizard.model.InstallWizardProperties;
import com.mathworks.installwizard.resources.ResourceKeys;
import com.mathworks.wizard.PropertyKey;
import com.mathworks.wizard.Workflow;
import com.mathworks.wizard.ui.panels.PanelStepBuilder;

import java.util.Properties;

/**
 * The key entered online is an activation key: tells the user that the installer will look up the
 * license it belongs to, then branches to that lookup with the session token of the properties.
 */
final class OnlineActivationKeyWorkflow extends AbstractBranchingInstallWorkflow<String> {
    private final String activationKey;
    /**
     * Fixed at construction. A later change to the token property does not reach this workflow.
     */
    private final String token;

    OnlineActivationKeyWorkflow(final InstallModelFactory modelFactory,
                                final InstallCommandStepFactory commandStepFactory,
                                final InstallWorkflowFactory workflowFactory,
                                final String activationKey,
                                final Properties properties) {
        super(modelFactory, commandStepFactory, workflowFactory, properties);
        this.activationKey = activationKey;
        // This is null when the properties carry no token, and a null token is passed on as it is.
        this.token = properties.getProperty(PropertyKey.TOKEN.get());
    }

    @Override
    protected void construct(final PanelStepBuilder panelStepBuilder, final InstallCommandStepFactory commandStepFactory) {
        // Uses a warning rather than an error, with the title shared with the offline
        // activation-key message.
        addStep(commandStepFactory.createShowWarningMessageStep(ResourceKeys.ACTIVATION_KEY_PROVIDED_TITLE.getString(),
                                                                ResourceKeys.ACTIVATION_KEY_PROVIDED.getString()));
    }

    @Override
    protected String evaluateWorkflow(final InstallWizardProperties installWizardProperties) {
        // The key text is the evaluated value, so another key gives another value.
        return activationKey;
    }

    @Override
    protected Workflow createNewBranch(final InstallWorkflowFactory installWorkflowFactory, final Properties properties) {
        // Hands the key and the stored token to the entitlement lookup.
        return installWorkflowFactory.createHasActivationKeyWorkflow(activationKey, token, properties);
    }
}
