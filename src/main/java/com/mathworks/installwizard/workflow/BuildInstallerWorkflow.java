/*
 * Shows an optional typical-or-custom choice, finishes reading archives, and builds the Installer
 * for a validated FIK. It then branches to the custom or typical workflow, using that Installer
 * and the download manager. The branch key joins the FIK text with the custom switch, so the key
 * differs whenever either of them changes.
 */
package com.mathworks.installwizard.workflow;

import com.mathworks.install.Installer;
import com.mathworks.install.ValidatedFik;
import com.mathworks.installwizard.command.DownloadManager;
import com.mathworks.installwizard.command.InstallCommandStepFactory;
import com.mathworks.installwizard.model.InstallModelFactory;
import com.mathworks.installwizard.model.InstallWizardContext;
import com.mathworks.installwizard.model.InstallWizardProperties;
import com.mathworks.wizard.Workflow;
import com.mathworks.wizard.model.Model;
import com.mathworks.wizard.model.ModelImpl;
import com.mathworks.wizard.ui.panels.PanelStepBuilder;

import java.util.Properties;

final class BuildInstallerWorkflow extends AbstractBranchingInstallWorkflow<String> {

    private final ValidatedFik validatedFik;
    /**
     * Created by the model factory, and read both for the branch key and to pick custom over
     * typical.
     */
    private final Model<Boolean> customSwitch;
    /**
     * Filled by the build step and read when the branch is created.
     */
    private final Model<Installer> installerModel = new ModelImpl<Installer>();
    private final String labelText;
    private final InstallWizardContext context;
    /**
     * Kept as a Model and unwrapped only in createNewBranch, so the value present at branch time
     * is the one that gets used.
     */
    private Model<DownloadManager> downloadManager;

    BuildInstallerWorkflow(final InstallModelFactory factory,
                           final InstallCommandStepFactory commandStepFactory,
                           final InstallWorkflowFactory workflowFactory,
                           final Properties installerProperties,
                           final ValidatedFik validatedFik,
                           final String labelText,
                           final InstallWizardContext context,
                           final Model<DownloadManager> downloadManager) {
        super(factory, commandStepFactory, workflowFactory, installerProperties);
        this.labelText = labelText;
        this.context = context;
        this.downloadManager = downloadManager;
        customSwitch = factory.createCustomSwitch();
        this.validatedFik = validatedFik;
    }

    @Override
    protected void construct(final PanelStepBuilder stepFactory, final InstallCommandStepFactory commandStepFactory) {
        // When the configuration allows no choice, the panel is skipped and customSwitch keeps
        // whatever value the factory gave it.
        if (context.getInstallConfiguration().canChooseTypicalOrCustom()) {
            addStep(stepFactory.buildTypicalCustomStep(customSwitch, labelText));
        }
        // Archive reading is finished before the build step runs.
        addStep(commandStepFactory.createFinishReadingArchivesStep());
        addStep(commandStepFactory.createBuildInstallerStep(validatedFik, installerModel, downloadManager));
    }

    @Override
    protected String evaluateWorkflow(final InstallWizardProperties properties) {
        // Example: FIK text "K" with custom chosen gives "Ktrue", and with typical chosen gives
        // "Kfalse".
        return validatedFik.get().concat(Boolean.toString(customSwitch.get()));
    }

    @Override
    protected Workflow createNewBranch(final InstallWorkflowFactory factory, final Properties properties) {
        // Both branches pass the same Installer, FIK, context and download manager; only the
        // workflow type changes.
        if(customSwitch.get()) {
            return factory.createCustomWorkflow(installerModel.get(), properties, validatedFik, context, downloadManager.get());
        }
        return factory.createTypicalWorkflow(installerModel.get(), properties, validatedFik, context, downloadManager.get());
    }
}
