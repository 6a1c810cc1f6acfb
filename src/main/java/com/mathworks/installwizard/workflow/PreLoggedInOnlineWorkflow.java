/*
 * Drives the online path for a session that starts with a token and an email. It connects to
 * services, shows the license agreement, and then fetches entitlements with a step that lets the
 * wizard continue whatever the outcome. evaluateWorkflow stores the token and email in the wizard
 * properties and returns the agreement as text. createNewBranch picks entitlement selection when
 * any entitlements were found, login when there is no token, and activation-key entry otherwise.
 */
package com.mathworks.installwizard.workflow;

import com.mathworks.installwizard.command.InstallCommandStepFactory;
import com.mathworks.installwizard.model.InstallModelFactory;
import com.mathworks.installwizard.model.InstallWizardProperties;
import com.mathworks.internal.mwaws.client.v5.MWAEntitlement;
import com.mathworks.wizard.Workflow;
import com.mathworks.wizard.model.Model;
import com.mathworks.wizard.model.ModelImpl;
import com.mathworks.wizard.ui.panels.PanelStepBuilder;

import java.util.Properties;

final class PreLoggedInOnlineWorkflow extends AbstractBranchingInstallWorkflow<String> {
    /**
     * The entitlements model starts with this empty array, so foundEntitlements is false until
     * something stores a non-empty array.
     */
    private static final MWAEntitlement[] EMPTY_ENTITLEMENT_ARRAY = new MWAEntitlement[0];
    private final ModelImpl<String> tokenModel;
    private String email;
    private final Model<Boolean> agreeToLicense;
    private final Model<MWAEntitlement[]> entitlements;

    PreLoggedInOnlineWorkflow(InstallModelFactory modelFactory,
                              InstallCommandStepFactory commandStepFactory,
                              InstallWorkflowFactory workflowFactory,
                              Properties properties,
                              String jwt,
                              String userEmail) {
        super(modelFactory, commandStepFactory, workflowFactory, properties);
        this.email = userEmail;
        // Seeded with the given token, so a null token leads to the login branch when no
        // entitlements were found.
        tokenModel = new ModelImpl<>(jwt);
        agreeToLicense = modelFactory.createAgreeToLicenseSwitch();
        entitlements = new ModelImpl<>(EMPTY_ENTITLEMENT_ARRAY);
    }

    @Override
    protected void construct(PanelStepBuilder panelStepBuilder, InstallCommandStepFactory commandStepFactory) {
        addStep(commandStepFactory.createConnectToServicesStep());
        addStep(commandStepFactory.createLicenseAgreementStep(panelStepBuilder, agreeToLicense));
        addStep(commandStepFactory.createGetEntitlementsButAlwaysProceedStep(tokenModel, entitlements));
    }

    @Override
    protected String evaluateWorkflow(final InstallWizardProperties installWizardProperties) {
        installWizardProperties.setToken(tokenModel.get());
        installWizardProperties.setEmail(email);
        // A true agreement yields "true" and a false one yields "false".
        return Boolean.toString(agreeToLicense.get());
    }

    @Override
    protected Workflow createNewBranch(final InstallWorkflowFactory installWorkflowFactory, final Properties properties) {
        // Entitlements are checked first, so when entitlements are found the selection workflow is
        // chosen without looking at the token. The null-token test matters only when none were
        // found.
        if (foundEntitlements()) {
            return installWorkflowFactory.createEntitlementSelectionWorkflow(entitlements.get(), tokenModel.get(), properties);
        } else if (tokenModel.get() == null) {
            return installWorkflowFactory.createLoginPanelWorkflow(properties);
        } else {
            return installWorkflowFactory.createProvideActivationKeyWorkflow(tokenModel.get(), properties);
        }
    }

    /**
     * True only when the entitlements model holds at least one entry.
     */
    private boolean foundEntitlements() {
        return entitlements.get().length > 0;
    }
}
