/*
 * Drives the offline install path. It shows the license agreement, then runs a step that resets a
 * download-manager model. Its result is the agreement value. The next branch is the
 * build-installer workflow, which receives the key, the typical-install label, a context created
 * here, and the same download-manager model.
 */
package com.mathworks.installwizard.workflow;

import com.mathworks.install.ValidatedFik;
import com.mathworks.installwizard.command.DownloadManager;
import com.mathworks.installwizard.command.InstallCommandStepFactory;
import com.mathworks.installwizard.model.InstallModelFactory;
import com.mathworks.installwizard.model.InstallWizardContext;
import com.mathworks.installwizard.model.InstallWizardProperties;
import com.mathworks.wizard.Workflow;
import com.mathworks.wizard.model.Model;
import com.mathworks.wizard.model.ModelImpl;
import com.mathworks.wizard.resources.WizardResourceKeys;
import com.mathworks.wizard.ui.panels.PanelStepBuilder;

import java.util.Properties;

final class DefaultOfflineWorkflow extends AbstractBranchingInstallWorkflow {

    private final InstallWizardContext installwizardContext;
    private final Model<Boolean> agreeToLicense;
    /**
     * One model object is given both to the reset step and to the next workflow, so a value stored
     * by the step reaches the next workflow.
     */
    private final Model<DownloadManager> downloadManager;
    private final ValidatedFik validatedFik;

    DefaultOfflineWorkflow(final InstallModelFactory modelFactory,
                           final InstallCommandStepFactory commandStepFactory,
                           final InstallWorkflowFactory workflowFactory,
                           final Properties properties,
                           final ValidatedFik validatedFik) {
        super(modelFactory, commandStepFactory, workflowFactory, properties);
        this.validatedFik = validatedFik;
        this.downloadManager = new ModelImpl<DownloadManager>();
        this.agreeToLicense = modelFactory.createAgreeToLicenseSwitch();
        // A new context is created for each instance of this workflow and handed on in
        // createNewBranch.
        this.installwizardContext = modelFactory.createContext();
    }

    @Override
    protected void construct(PanelStepBuilder panelStepBuilder, InstallCommandStepFactory commandStepFactory) {
        addStep(commandStepFactory.createLicenseAgreementStep(panelStepBuilder, agreeToLicense));
        addStep(commandStepFactory.createResetDownloadManagerStep(downloadManager));
    }

    @Override
    protected Object evaluateWorkflow(final InstallWizardProperties installWizardProperties) {
        // Returns the current value of the agreement switch unchanged, typed as Object.
        return agreeToLicense.get();
    }

    @Override
    protected Workflow createNewBranch(final InstallWorkflowFactory installWorkflowFactory, final Properties properties) {
        // The typical-install label resource is passed as the build-installer workflow's label
        // argument.
        return installWorkflowFactory.createBuildInstallerWorkflow(properties, this.validatedFik, 
                                                                   WizardResourceKeys.TYPICALCUSTOM_LABEL_TYPICAL.getString(), 
                                                                   this.installwizardContext, 
                                                                   this.downloadManager);
    }
}
