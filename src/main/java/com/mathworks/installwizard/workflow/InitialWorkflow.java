/*
 * Runs the first wizard stage. It loads native libraries from a library folder, starts reading
 * archive folders, shows the welcome panel where the connection mode is chosen, and checks
 * installer requirements. The chosen mode is both the evaluation result and the switch for the
 * next branch: ONLINE leads to the online workflow, and any other value leads to the offline
 * workflow.
 */
package com.mathworks.installwizard.workflow;

import com.mathworks.installwizard.command.InstallCommandStepFactory;
import com.mathworks.installwizard.model.InstallModelFactory;
import com.mathworks.installwizard.model.InstallWizardProperties;
import com.mathworks.wizard.Workflow;
import com.mathworks.wizard.model.ConnectionMode;
import com.mathworks.wizard.model.Model;
import com.mathworks.wizard.ui.panels.PanelStepBuilder;

import java.io.File;
import java.util.Properties;

final class InitialWorkflow extends AbstractBranchingInstallWorkflow<Object> {
    private final File libDir;
    private final File[] archiveDirs;
    private final Model<ConnectionMode> connectionModeModel;

    InitialWorkflow(InstallModelFactory modelFactory,
                    InstallCommandStepFactory commandStepFactory,
                    InstallWorkflowFactory workflowFactory,
                    File libraryDir,
                    File[] archiveDirectories,
                    Properties properties) {
        super(modelFactory, commandStepFactory, workflowFactory, properties);
        this.libDir = libraryDir;
        // Copy of the caller's array, so later changes to that array do not change which folders
        // are read.
        this.archiveDirs = archiveDirectories.clone();
        this.connectionModeModel = modelFactory.createConnectionModeModel();
    }

    @Override
    protected void construct(PanelStepBuilder panelStepBuilder, InstallCommandStepFactory commandStepFactory) {
        // Native libraries are loaded before archives are read. The requirements check comes after
        // the welcome panel.
        addStep(commandStepFactory.createLoadNativeLibrariesStep(this.libDir.getAbsolutePath()));
        addStep(commandStepFactory.createStartReadingArchivesStep(this.archiveDirs));
        // The proxy-connect step is handed to the welcome panel rather than added as a separate
        // step of this workflow.
        addStep(panelStepBuilder.buildWelcomeStep(connectionModeModel, commandStepFactory.createProxyConnectToServicesStep()));
        addStep(commandStepFactory.createCheckInstallerRequirementsStep());
    }

    @Override
    protected Object evaluateWorkflow(final InstallWizardProperties installWizardProperties) {
        return connectionModeModel.get();
    }

    @Override
    protected Workflow createNewBranch(final InstallWorkflowFactory installWorkflowFactory, final Properties properties) {
        // equals is called on the constant, so a null or any other mode leads to the offline
        // branch instead of failing.
        if (ConnectionMode.ONLINE.equals(connectionModeModel.get())) {
            return installWorkflowFactory.createOnlineWorkflow(properties);
        } else {
            return installWorkflowFactory.createOfflineWorkflow(properties);
        }
    }
}
