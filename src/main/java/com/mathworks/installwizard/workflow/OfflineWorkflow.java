package com.mathworks.installwizard.workflow;

import com.mathworks.installwizard.command.InstallCommandStepFactory;
import com.mathworks.installwizard.model.InstallModelFactory;
import com.mathworks.installwizard.model.InstallWizardProperties;
import com.mathworks.wizard.Step;
import com.mathworks.wizard.Workflow;
import com.mathworks.wizard.model.Model;
import com.mathworks.wizard.model.ModelImpl;
import com.mathworks.wizard.ui.panels.PanelStepBuilder;
import com.mathworks.wizard.workflow.Condition;

import java.util.Properties;

/**
 * Offline branch where the user enters the key: after the license agreement and the key panel the
 * entered key is checked, and the branch follows from it: no key, a File Installation Key, an
 * activation key (of no use offline), or an invalid key.
 */
final class OfflineWorkflow extends AbstractBranchingInstallWorkflow<String> {
    private final Model<Boolean> agreeToLicense;
    private final Model<Boolean> hasFik;
    private final Model<String> fik;
    /**
     * Both start false, and stay false when no key is entered, because the checks below are
     * skipped then.
     */
    private final Model<Boolean> isFik = new ModelImpl<Boolean>(false);
    private final Model<Boolean> isActivationKey = new ModelImpl<Boolean>(false);

    OfflineWorkflow(final InstallModelFactory modelFactory,
                    final InstallCommandStepFactory commandStepFactory,
                    final InstallWorkflowFactory workflowFactory,
                    final Properties properties) {
        super(modelFactory, commandStepFactory, workflowFactory, properties);
        this.agreeToLicense = modelFactory.createAgreeToLicenseSwitch();
        this.hasFik = modelFactory.createHasFikSwitch();
        this.fik = modelFactory.createFikModel();
    }

    @Override
    protected void construct(final PanelStepBuilder panelStepBuilder, final InstallCommandStepFactory commandStepFactory) {
        // The license agreement comes first, then the key panel. The checks below read what the
        // panel wrote.
        addStep(commandStepFactory.createLicenseAgreementStep(panelStepBuilder, agreeToLicense));
        addStep(panelStepBuilder.buildFileInstallationKeyStep(hasFik, fik));
        // The key is checked only when the user says there is one.
        addConditionalSteps(new Condition() {
            @Override
            public boolean isSatisfied() {
                return hasFik.get();
            }
        }, new Step[]{commandStepFactory.createCheckEnteredKeyIsFikStep(fik, isFik),
                      commandStepFactory.createCheckEnteredKeyIsActivationKeyStep(fik, isActivationKey)});
    }

    /**
     * The key entered, or null without one, so a new key gives a new branch.
     */
    @Override
    protected String evaluateWorkflow(final InstallWizardProperties installWizardProperties) {
        return hasFik.get() ? fik.get() : null;
    }

    @Override
    protected Workflow createNewBranch(final InstallWorkflowFactory installWorkflowFactory, final Properties properties) {
        // Order matters: no key is tested first, and a key that passes both checks goes the File
        // Installation Key way.
        if (!hasFik.get()) {
            return installWorkflowFactory.createNoFikWorkflow();
        } else if (isFik.get()) {
            return installWorkflowFactory.createOfflineFikWorkflow(fik.get(), properties);
        } else if (isActivationKey.get()) {
            return installWorkflowFactory.createOfflineActivationKeyWorkflow();
        } else {
            // Anything that is neither kind of key goes on as an invalid File Installation Key.
            return installWorkflowFactory.createOfflineInvalidFikWorkflow(fik.get(), properties);
        }
    }
}
