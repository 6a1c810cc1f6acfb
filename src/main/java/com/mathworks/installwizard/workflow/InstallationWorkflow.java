/*
 * Runs the install itself. The user confirms a summary, the chosen options are applied to the
 * installer, and a single background task installs into the folder while a status panel shows its
 * progress. The folder, context, key, options and download manager are then passed on to the
 * post-installation branch.
 */
package com.mathworks.installwizard.workflow;

import com.mathworks.install.InstallOption;
import com.mathworks.install.Installer;
import com.mathworks.install.ValidatedFik;
import com.mathworks.installwizard.command.DownloadManager;
import com.mathworks.installwizard.command.InstallCommandStepFactory;
import com.mathworks.installwizard.model.InstallModelFactory;
import com.mathworks.installwizard.model.InstallWizardContext;
import com.mathworks.installwizard.model.InstallWizardProperties;
import com.mathworks.wizard.Workflow;
import com.mathworks.wizard.model.BackgroundTask;
import com.mathworks.wizard.ui.panels.PanelStepBuilder;

import java.io.File;
import java.util.Properties;

/**
 * Installs: the user confirms the install, the chosen install options are applied, the install
 * task runs with its status panel, then the post-installation branch follows.
 */
final class InstallationWorkflow extends AbstractBranchingInstallWorkflow<String> {
    private final Installer installer;
    private final File installationFolder;
    private final InstallWizardContext context;
    private final ValidatedFik validatedFik;
    private final InstallOption[] installOptions;
    private final DownloadManager downloadManager;
    /**
     * Created once per workflow, so the status panel and the run step share one task.
     */
    private final BackgroundTask installTask;

    InstallationWorkflow(final InstallModelFactory modelFactory,
                         final InstallCommandStepFactory commandStepFactory,
                         final InstallWorkflowFactory workflowFactory,
                         final Installer installer,
                         final File installationFolder,
                         final InstallWizardContext context,
                         final Properties properties,
                         final ValidatedFik validatedFik,
                         final InstallOption[] installOptions,
                         final DownloadManager downloadManager) {
        super(modelFactory, commandStepFactory, workflowFactory, properties);
        this.installer = installer;
        this.installationFolder = installationFolder;
        this.context = context;
        this.validatedFik = validatedFik;
        // The clone makes a shallow copy, so later changes to the caller's array do not reach this
        // workflow. A null array throws here.
        this.installOptions = installOptions.clone();
        this.downloadManager = downloadManager;
        // Bound to this installer and folder when the workflow is created, not when the steps run.
        this.installTask = modelFactory.createInstallTask(installer, installationFolder);
    }

    @Override
    protected void construct(final PanelStepBuilder panelStepBuilder, final InstallCommandStepFactory commandStepFactory) {
        // The summary text is built from the folder, installer and download manager, so it
        // reflects them as they are when construct runs.
        addStep(panelStepBuilder.buildConfirmationStep(context.buildConfirmationText(installationFolder, installer, downloadManager)));
        // Options are applied before the task runs, so the install sees the user's choices.
        addStep(commandStepFactory.createApplyInstallationOptionSelection(installer, installOptions));
        // The status panel shows the same task that the step runs.
        addStep(commandStepFactory.createRunTaskStep(panelStepBuilder.buildStatusStep(installTask, false), installTask));
    }

    @Override
    protected String evaluateWorkflow(final InstallWizardProperties installWizardProperties) {
        // The absolute folder path is the evaluated value, so a different folder yields a
        // different value.
        return installationFolder.getAbsolutePath();
    }

    @Override
    protected Workflow createNewBranch(final InstallWorkflowFactory installWorkflowFactory, final Properties properties) {
        // Passes this workflow's own copy of the options.
        return installWorkflowFactory.createPostInstallationWorkflow(properties, installationFolder, context, validatedFik,
                                                                     installer, installOptions, downloadManager);
    }
}
