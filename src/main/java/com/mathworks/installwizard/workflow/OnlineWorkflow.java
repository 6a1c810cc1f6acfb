/*
 * Puts two steps on the online path, first the connection to the services and then the license
 * agreement panel. The panel writes the user's choice into a Boolean switch model, and the
 * branching base evaluates that switch through evaluateWorkflow. The branch is always the login
 * panel workflow, whatever the switch holds.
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
 * Online branch for a user who is not signed in: it connects to the services, shows the license
 * agreement, and then branches to the login panel.
 */
final class OnlineWorkflow extends AbstractBranchingInstallWorkflow<Boolean> {
    /**
     * Made once in the constructor. The license step writes this instance and evaluateWorkflow
     * reads the same one.
     */
    private final Model<Boolean> agreeToLicense;

    OnlineWorkflow(final InstallModelFactory modelFactory,
                   final InstallCommandStepFactory commandStepFactory,
                   final InstallWorkflowFactory workflowFactory,
                   final Properties properties) {
        super(modelFactory, commandStepFactory, workflowFactory, properties);
        this.agreeToLicense = modelFactory.createAgreeToLicenseSwitch();
    }

    @Override
    protected void construct(final PanelStepBuilder panelStepBuilder, final InstallCommandStepFactory commandStepFactory) {
        addStep(commandStepFactory.createConnectToServicesStep());
        addStep(commandStepFactory.createLicenseAgreementStep(panelStepBuilder, agreeToLicense));
    }

    @Override
    protected Boolean evaluateWorkflow(final InstallWizardProperties installWizardProperties) {
        // This is read after the license step has set it. createNewBranch does not look at it, so
        // the value only stands for the choice made on the panel.
        return agreeToLicense.get();
    }

    @Override
    protected Workflow createNewBranch(final InstallWorkflowFactory installWorkflowFactory, final Properties properties) {
        // The same login panel workflow comes back for true and for false. The properties are
        // passed on unchanged.
        return installWorkflowFactory.createLoginPanelWorkflow(properties);
    }
}
