/*
 * Looks up the entitlement for an activation key with the session token and passes it on to the
 * install. The constructor wraps the key and the token in models for the lookup step to read. The
 * lookup writes its answer into the entitlement model. That one model then feeds the error
 * condition, the evaluated value and the next branch, so all three see what the lookup stored.
 */
package com.mathworks.installwizard.workflow;

import com.mathworks.installwizard.command.InstallCommandStepFactory;
import com.mathworks.installwizard.model.InstallModelFactory;
import com.mathworks.installwizard.model.InstallWizardProperties;
import com.mathworks.installwizard.resources.ResourceKeys;
import com.mathworks.internal.mwaws.client.v5.MWAEntitlement;
import com.mathworks.wizard.Step;
import com.mathworks.wizard.Workflow;
import com.mathworks.wizard.model.Model;
import com.mathworks.wizard.model.ModelImpl;
import com.mathworks.wizard.ui.panels.PanelStepBuilder;
import com.mathworks.wizard.workflow.Condition;

import java.util.Properties;

/**
 * Asks the licence server for the entitlement of the activation key, on behalf of the signed-in
 * user, and branches to installing with it. When no single entitlement comes back the account is
 * shown as not permitted to install and the wizard goes back.
 */
final class HasActivationKeyWorkflow extends AbstractBranchingInstallWorkflow<MWAEntitlement> {
    private final Model<String> activationKey;
    private final Model<String> token;
    /**
     * Starts with no value. The lookup step added in construct is what fills it.
     */
    private final Model<MWAEntitlement> entitlement = new ModelImpl<MWAEntitlement>();

    HasActivationKeyWorkflow(final InstallModelFactory modelFactory,
                             final InstallCommandStepFactory commandStepFactory,
                             final InstallWorkflowFactory workflowFactory,
                             final String activationKey,
                             final String token,
                             final Properties properties) {
        super(modelFactory, commandStepFactory, workflowFactory, properties);
        this.activationKey = new ModelImpl<String>(activationKey);
        this.token = new ModelImpl<String>(token);
    }

    @Override
    protected void construct(final PanelStepBuilder panelStepBuilder, final InstallCommandStepFactory commandStepFactory) {
        // The lookup has to stay first, because each later check and method reads the model that
        // this step writes.
        addStep(commandStepFactory.createGetEntitlementByActivationKeyStep(token, activationKey, entitlement));
        // This condition is tested after the lookup has run, so it sees the lookup's answer.
        addConditionalSteps(new Condition() {
            @Override
            public boolean isSatisfied() {
                // No entitlement from the lookup leads to the not-permitted message.
                return entitlement.get() == null;
            }
        }, new Step[]{commandStepFactory.createShowErrorMessageStep(ResourceKeys.USERNAME_NOT_PERMITTED_TITLE.getString(),
                                                                    ResourceKeys.USERNAME_NOT_PERMITTED_MESSAGE.getString())});
    }

    @Override
    protected MWAEntitlement evaluateWorkflow(final InstallWizardProperties installWizardProperties) {
        // The entitlement found is the evaluated value, so a different lookup result gives a
        // different value.
        return entitlement.get();
    }

    @Override
    protected Workflow createNewBranch(final InstallWorkflowFactory installWorkflowFactory, final Properties properties) {
        // The token goes in the second argument, so the entitlement branch keeps the same session.
        // A null entitlement is passed through unchanged.
        return installWorkflowFactory.createHasEntitlementWorkflow(entitlement.get(), token.get(), properties);
    }
}
