/*
 * Builds the typical install branch of the wizard. It collects and checks an install folder and,
 * when the validated key cannot activate, a license file. It then produces the confirmation text
 * and the follow-on installation workflow. The constructor derives the folder, displayed-folder
 * and file-system models from the model factory. `construct` queues the steps that fill and check
 * those models, and `evaluateWorkflow` and `createNewBranch` read them afterwards. The license
 * file contents model is handed to the validation step and later read by both the confirmation
 * text and the license-type install options.
 */
package com.mathworks.installwizard.workflow;

import com.mathworks.install.InstallOption;
import com.mathworks.install.InstallOptionType;
import com.mathworks.install.Installer;
import com.mathworks.install.ValidatedFik;
import com.mathworks.installwizard.command.DownloadManager;
import com.mathworks.installwizard.command.InstallCommandStepFactory;
import com.mathworks.installwizard.model.InstallModelFactory;
import com.mathworks.installwizard.model.InstallWizardContext;
import com.mathworks.installwizard.model.InstallWizardProperties;
import com.mathworks.instutil.Platform;
import com.mathworks.instutil.Registry;
import com.mathworks.wizard.Workflow;
import com.mathworks.wizard.model.DefaultedModel;
import com.mathworks.wizard.model.FileSystem;
import com.mathworks.wizard.model.Model;
import com.mathworks.wizard.model.ModelImpl;
import com.mathworks.wizard.ui.panels.PanelStepBuilder;

import java.io.File;
import java.util.Properties;

/**
 * The String branch value is the confirmation text built by `getText`.
 */
final class TypicalWorkflow extends AbstractBranchingInstallWorkflow<String> {

    private final Installer install;
    private final ValidatedFik validatedFik;
    private final DownloadManager downloadManager;

    private final DefaultedModel<String> folderModel;
    private final DefaultedModel<String> displayedFolderModel;
    private final FileSystem fileSystem;
    private final InstallWizardContext context;
    
    private final Model<String> licenseFilePathModel;
    /**
     * This model is created here rather than by the factory, so this workflow is the only owner
     * that passes it to the validation step.
     */
    private final Model<String> licenseFileContentsModel = new ModelImpl<String>();

    /**
     * Platform and registry are read only by the `canChangeFolder` checks in `construct`.
     */
    private Platform platform;
    private Registry registry;


    TypicalWorkflow(final InstallModelFactory modelFactory, final InstallCommandStepFactory commandStepFactory,
                    final InstallWorkflowFactory workflowFactory, final Installer install,
                    final Properties additionalProperties, final ValidatedFik validatedFik,
                    final InstallWizardContext context, final DownloadManager downloadManager,
                    final Platform platform, final Registry registry) {
        super(modelFactory, commandStepFactory, workflowFactory, additionalProperties);
        this.downloadManager = downloadManager;
        this.platform = platform;
        this.registry = registry;

        this.folderModel = modelFactory.createFolderModel();
        // The displayed folder is derived from the raw folder model and the installer. Some checks
        // below use the displayed form and others use the raw one.
        this.displayedFolderModel = modelFactory.createDisplayedFolderModel(folderModel, install);
        // The file system is tied to the same folder model, so the space check sees whatever
        // folder the steps settle on.
        this.fileSystem = modelFactory.createFileSystem(install, folderModel, downloadManager);
        this.context = context;

        this.licenseFilePathModel = modelFactory.createLicenseFileModel();
        this.install = install;
        this.validatedFik = validatedFik;
    }

    /**
     * Performs the factory call for the public `createNewBranch`, always supplying this workflow's
     * download manager.
     */
    Workflow createNewBranch(final InstallWorkflowFactory workflowFactory, final Installer install, final File folder,
                             final ValidatedFik validatedFik, final InstallWizardContext context,
                             final Properties additionalProperties, final InstallOption[] installOptions) {
        return workflowFactory.createInstallationWorkflow(install, folder, context, additionalProperties, validatedFik, installOptions, downloadManager);
    }

    @Override
    protected final void construct(final PanelStepBuilder panelStepBuilder,
                                   final InstallCommandStepFactory stepFactory) {

        addStep(stepFactory.createCheckIfNoProductsStep(install));
        // When the folder may be changed, the user picks it in a panel. Otherwise the fixed folder
        // is only checked for conflicts.
        if (context.getInstallConfiguration().canChangeFolder(platform, registry, install)) {
            addStep(panelStepBuilder.buildFolderSelectionStep(displayedFolderModel, fileSystem));
        } else {
            addStep(stepFactory.createCheckForFolderConflictStep(folderModel));
        }
        addStep(stepFactory.createCheckPathForNonEnglishCharactersStep(folderModel));
        addStep(stepFactory.createCheckPathForInvalidCharactersStep(displayedFolderModel));
        addStep(stepFactory.createVerifyRootDirectoryStep(folderModel));
        addStep(stepFactory.createCheckPathForExistenceStep(displayedFolderModel));
        // The folder is created before the write-permission, overwrite and archive steps, so they
        // run against a folder that exists.
        addStep(stepFactory.createCreateFolderIfItDoesNotAlreadyExistStep(folderModel));
        addStep(stepFactory.createCheckWritePermissionsStep(folderModel));
        addStep(stepFactory.createCheckIfOverwriteImpossibleStep(folderModel, install));
        addStep(stepFactory.createAddDWSArchivesInDestinationStep(folderModel, install, validatedFik));
        addStep(stepFactory.createWarnIfNotEnoughAvailableSpaceStep(fileSystem));
        if (context.getInstallConfiguration().canChangeFolder(platform, registry, install)) {
            addStep(stepFactory.createCheckOverwritesStep(folderModel, install));
        }

        // The controlling-products check is added after all folder steps, so it sees the final
        // folder model.
        this.addStep(stepFactory.createCheckControllingProductsStep(install, folderModel, downloadManager));

        // Without activation the user has to supply a license file instead
        if (!validatedFik.canActivate()) {
            this.addStep(panelStepBuilder.buildLicenseFilePanelStep(licenseFilePathModel));
            this.addStep(stepFactory.createValidateLicenseFileStep(licenseFilePathModel, licenseFileContentsModel));
        }
    }


    /**
     * Runs after the queued steps. It stores the raw folder, not the displayed form, as the root.
     */
    @Override
    protected final String evaluateWorkflow(final InstallWizardProperties properties) {
        properties.setRoot(folderModel.get());
        return getText();
    }

    @Override
    protected Workflow createNewBranch(final InstallWorkflowFactory workflowFactory,
                                       final Properties additionalProperties) {
        // Options are fetched for the current product selection at branch time, so they reflect
        // any selection made earlier in the wizard.
        final InstallOption[] installOptions = install.getInstallOptionsForCurrentProductSelection();
        for (final InstallOption installOption : installOptions) {
            // Only the three license-file option types receive the license contents as their
            // context. Every other option is left unchanged.
            if (InstallOptionType.CLIENT_LICENSE_FILE.equals(installOption.getType()) ||
                    InstallOptionType.SERVER_LICENSE_FILE.equals(installOption.getType()) ||
                    InstallOptionType.SERVER_AND_CLIENT_LICENSE_FILE.equals(installOption.getType())) {
                installOption.setContext(licenseFileContentsModel.get());
            }
        }
        return createNewBranch(workflowFactory, install, new File(folderModel.get()), validatedFik, context,
                               additionalProperties, installOptions);
    }

    private String getText() {
        // The confirmation text is built for the raw folder, and the license contents are appended
        // directly after it with no separator.
        final StringBuilder confirmationText = new StringBuilder(context.buildConfirmationText(new File(folderModel.get()), install, downloadManager));

        confirmationText.append(licenseFileContentsModel.get());
        return confirmationText.toString();
    }
}
