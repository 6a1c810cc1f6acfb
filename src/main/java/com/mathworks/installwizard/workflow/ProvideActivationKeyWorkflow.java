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
 * For a signed-in user without an entitlement: asks for a key, then branches on what the key is:
 * a File Installation Key, an activation key, or neither.
 */
final class ProvideActivationKeyWorkflow extends AbstractBranchingInstallWorkflow<List<Object>> {
    private final String token;
    private final Model<String> key;
    /**
     * Both flags start false, so a key that neither check flags goes to the invalid-key branch.
     */
    private final Model<Boolean> isFik = new ModelImpl<Boolean>(false);
    private final Model<Boolean> isActivationKey = new ModelImpl<Boolean>(false);

    ProvideActivationKeyWorkflow(final InstallModelFactory modelFactory,
                                 final InstallCommandStepFactory commandStepFactory,
                                 final InstallWorkflowFactory workflowFactory,
                                 final String token,
                                 final Properties properties) {
        super(modelFactory, commandStepFactory, workflowFactory, properties);
        this.token = token;
        // The key given in the properties, if any, fills the panel in advance.
        this.key = modelFactory.createFikModel();
    }

    @Override
    protected void construct(final PanelStepBuilder panelStepBuilder, final InstallCommandStepFactory commandStepFactory) {
        addStep(panelStepBuilder.buildActivationKeyStep(key));
        // Both checks run on the same entered key, one after the other.
        addStep(commandStepFactory.createCheckEnteredKeyIsFikStep(key, isFik));
        addStep(commandStepFactory.createCheckEnteredKeyIsActivationKeyStep(key, isActivationKey));
    }

    /**
     * The token goes with the properties, for the activation key lookup and the activation after
     * the install.
     */
    @Override
    protected List<Object> evaluateWorkflow(final InstallWizardProperties installWizardProperties) {
        installWizardProperties.setToken(token);
        // The key and both check results make up the branch key, so entering a different key
        // builds a new branch.
        return Arrays.<Object>asList(key.get(), isFik.get(), isActivationKey.get());
    }

    @Override
    protected Workflow createNewBranch(final InstallWorkflowFactory installWorkflowFactory, final Properties properties) {
        // The File Installation Key test comes first, so a key flagged as both kinds takes that
        // branch.
        if (isFik.get()) {
            return installWorkflowFactory.createOnlineFikWorkflow(key.get(), properties);
        } else if (isActivationKey.get()) {
            return installWorkflowFactory.createOnlineActivationKeyWorkflow(key.get(), properties);
        } else {
            return installWorkflowFactory.createOnlineInvalidFikWorkflow(key.get(), properties);
        }
    }
}
