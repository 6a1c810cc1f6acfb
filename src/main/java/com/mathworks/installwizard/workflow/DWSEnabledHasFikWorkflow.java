package com.mathworks.installwizard.workflow;

import com.mathworks.install.ValidatedFik;
import com.mathworks.installwizard.command.DownloadManager;
import com.mathworks.installwizard.command.InstallCommandStepFactory;
import com.mathworks.installwizard.model.InstallModelFactory;
import com.mathworks.installwizard.model.InstallWizardContext;
import com.mathworks.installwizard.model.InstallWizardProperties;
import com.mathworks.installwizard.resources.ResourceKeys;
import com.mathworks.internal.dws.client.v3.BitVer;
import com.mathworks.wizard.Workflow;
import com.mathworks.wizard.model.Model;
import com.mathworks.wizard.model.ModelImpl;
import com.mathworks.wizard.resources.WizardResourceKeys;
import com.mathworks.wizard.ui.panels.PanelStepBuilder;

import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * Install with a File Installation Key and the download service: validates the key, starts a new
 * download manager, checks for products to download, asks whether to get them, gets them when the
 * answer is yes, and then branches to building the installer.
 */
final class DWSEnabledHasFikWorkflow extends AbstractBranchingInstallWorkflow<List<Object>> {
    private final Model<String> fik;
    private final Model<BitVer[]> bitVers;
    private final InstallWizardContext context;
    private final Model<ValidatedFik> validatedFik = new ModelImpl<ValidatedFik>();
    private final Model<Boolean> updatesAvailable = new ModelImpl<Boolean>(false);
    private final Model<Boolean> getUpdates = new ModelImpl<Boolean>(false);
    /**
     * Starts empty; the reset step fills it, and the update steps and the installer use it.
     */
    private final Model<DownloadManager> downloadManager = new ModelImpl<DownloadManager>();

    DWSEnabledHasFikWorkflow(final InstallModelFactory modelFactory,
                             final InstallCommandStepFactory commandStepFactory,
                             final InstallWorkflowFactory workflowFactory,
                             final String fik,
                             final BitVer[] bitVers,
                             final String dwsUser,
                             final String accountName,
                             final InstallWizardContext context,
                             final Properties properties) {
        super(modelFactory, commandStepFactory, workflowFactory, properties);
        this.fik = new ModelImpl<String>(fik);
        this.bitVers = new ModelImpl<BitVer[]>(bitVers.clone());
        this.context = context;
    }

    @Override
    protected void construct(final PanelStepBuilder panelStepBuilder, final InstallCommandStepFactory commandStepFactory) {
        addStep(commandStepFactory.createConvertKeyToValidFikStep(fik, validatedFik));
        addStep(commandStepFactory.createResetDownloadManagerStep(downloadManager));
        addStep(commandStepFactory.createCheckForUpdatesStep(bitVers, updatesAvailable, downloadManager));
        // Asked only when there is something to download; otherwise nothing is fetched.
        addStep(commandStepFactory.createShowQuestionMessageStep(ResourceKeys.DWS_QUESTION_TITLE.getString(),
                                                                 ResourceKeys.DWS_QUESTION_MESSAGE.getString(),
                                                                 updatesAvailable, getUpdates));
        addStep(commandStepFactory.createGetUpdatesStep(fik, WizardResourceKeys.RELEASE.getString(), getUpdates,
                                                        downloadManager));
    }

    @Override
    protected List<Object> evaluateWorkflow(final InstallWizardProperties installWizardProperties) {
        return Arrays.<Object>asList(validatedFik.get(), downloadManager.get());
    }

    @Override
    protected Workflow createNewBranch(final InstallWorkflowFactory installWorkflowFactory, final Properties properties) {
        return installWorkflowFactory.createBuildInstallerWorkflow(properties, validatedFik.get(),
                                                                   WizardResourceKeys.TYPICALCUSTOM_LABEL_TYPICAL.getString(),
                                                                   context, downloadManager);
    }
}
