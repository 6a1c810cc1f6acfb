/*
 * Validates a File Installation Key and prepares a fresh download manager, then builds the
 * installer as a typical install. The key, validated-key and download-manager models are
 * package-visible, so subclasses in this package share them. The offline key subclasses add only
 * constructors, so they run exactly these steps.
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

/**
 * Branch for a File Installation Key: the key is validated (an invalid key is reported and sends
 * the user back), the download manager is reset, and the installer is built as a typical install.
 */
class HasFikWorkflow extends AbstractBranchingInstallWorkflow<Object> {
    /**
     * Holds the key text that the validation step reads.
     */
    final Model<String> fik;
    /**
     * Filled by the validation step. Both evaluateWorkflow and createNewBranch read it, so they
     * run only after that step.
     */
    final Model<ValidatedFik> validatedFik = new ModelImpl<ValidatedFik>();
    /**
     * Filled by the reset step. The model itself, not its value, is passed to the build branch.
     */
    final Model<DownloadManager> downloadManager = new ModelImpl<DownloadManager>();
    private final InstallWizardContext context;

    /**
     * Offline: the context has no license number.
     */
    HasFikWorkflow(final InstallModelFactory modelFactory,
                   final InstallCommandStepFactory commandStepFactory,
                   final InstallWorkflowFactory workflowFactory,
                   final String fik,
                   final Properties properties) {
        // Delegates with a freshly created context, so each offline key starts from a new context.
        this(modelFactory, commandStepFactory, workflowFactory, fik, modelFactory.createContext(), properties);
    }

    HasFikWorkflow(final InstallModelFactory modelFactory,
                   final InstallCommandStepFactory commandStepFactory,
                   final InstallWorkflowFactory workflowFactory,
                   final String fik,
                   final InstallWizardContext context,
                   final Properties properties) {
        super(modelFactory, commandStepFactory, workflowFactory, properties);
        this.fik = new ModelImpl<String>(fik);
        this.context = context;
    }

    @Override
    protected void construct(final PanelStepBuilder panelStepBuilder, final InstallCommandStepFactory commandStepFactory) {
        // Validation comes first, so the reset below only happens once a key has been converted.
        addStep(commandStepFactory.createConvertKeyToValidFikStep(fik, validatedFik));
        addStep(commandStepFactory.createResetDownloadManagerStep(downloadManager));
    }

    @Override
    protected Object evaluateWorkflow(final InstallWizardProperties installWizardProperties) {
        // Unwraps the validated key's inner value. This throws if validation left the model empty.
        return validatedFik.get().get();
    }

    /**
     * This method is final, so every key subclass ends in the same typical build.
     */
    @Override
    protected final Workflow createNewBranch(final InstallWorkflowFactory installWorkflowFactory, final Properties properties) {
        // The typical label and this workflow's context go with the validated key. The download
        // manager is passed as a model, so it is read there rather than here.
        return installWorkflowFactory.createBuildInstallerWorkflow(properties, validatedFik.get(),
                                                                   WizardResourceKeys.TYPICALCUSTOM_LABEL_TYPICAL.getString(),
                                                                   context, downloadManager);
    }
}
