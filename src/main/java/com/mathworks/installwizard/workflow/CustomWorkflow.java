/*
 * Builds the wizard stage where the user picks the install folder. The constructor derives a
 * folder model, a displayed-folder model built from it and the installer, and a file system over
 * the installer, folder and download manager. construct adds a no-products check, the folder
 * panel, and then ordered path checks, folder creation, write-permission, overwrite and disk-space
 * steps. evaluateWorkflow stores the chosen folder as the root and returns confirmation text. The
 * product-selection branch receives the same folderModel and fileSystem, so it works on the folder
 * chosen here.
 */
package com.mathworks.installwizard.workflow;

import com.mathworks.install.Installer;
import com.mathworks.install.ValidatedFik;
import com.mathworks.installwizard.command.DownloadManager;
import com.mathworks.installwizard.command.InstallCommandStepFactory;
import com.mathworks.installwizard.model.InstallModelFactory;
import com.mathworks.installwizard.model.InstallWizardContext;
import com.mathworks.installwizard.model.InstallWizardProperties;
import com.mathworks.installwizard.resources.ResourceKeys;
import com.mathworks.wizard.Workflow;
import com.mathworks.wizard.model.DefaultedModel;
import com.mathworks.wizard.model.FileSystem;
import com.mathworks.wizard.model.Model;
import com.mathworks.wizard.model.ModelImpl;
import com.mathworks.wizard.ui.panels.PanelStepBuilder;

import java.util.Properties;

final class CustomWorkflow extends AbstractBranchingInstallWorkflow<String> {
    private final Installer install;
    private final DownloadManager downloadManager;
    private final DefaultedModel<String> folderModel;
    private final DefaultedModel<String> displayedFolderModel;
    private final FileSystem fileSystem;
    private final Model<String> licenseFileContentsModel = new ModelImpl();
    private ValidatedFik validatedFik;
    private InstallWizardContext installWizardContext;

    CustomWorkflow(InstallModelFactory modelFactory,
                   InstallCommandStepFactory commandStepFactory,
                   InstallWorkflowFactory workflowFactory,
                   Installer install,
                   Properties properties,
                   DownloadManager downloadManager,
                   ValidatedFik validatedFik,
                   InstallWizardContext installWizardContext) {
        super(modelFactory, commandStepFactory, workflowFactory, properties);
        this.downloadManager = downloadManager;
        this.install = install;
        this.validatedFik = validatedFik;
        this.installWizardContext = installWizardContext;
        this.folderModel = modelFactory.createFolderModel();
        this.displayedFolderModel = modelFactory.createDisplayedFolderModel(folderModel, install);
        // The file system is built over the same folderModel, so the space warning and the later
        // branch see the folder the user picks.
        this.fileSystem = modelFactory.createFileSystem(this.install, folderModel, downloadManager);
    }

    @Override
    protected final void construct(PanelStepBuilder panelStepBuilder, InstallCommandStepFactory commandStepFactory) {
        addStep(commandStepFactory.createCheckIfNoProductsStep(install));
        addStep(panelStepBuilder.buildFolderSelectionStep(displayedFolderModel, fileSystem));

        // Some checks read folderModel and others displayedFolderModel. Each step is bound to the
        // model object it receives here.
        addStep(commandStepFactory.createCheckPathForNonEnglishCharactersStep(folderModel));
        addStep(commandStepFactory.createCheckPathForInvalidCharactersStep(displayedFolderModel));
        addStep(commandStepFactory.createVerifyRootDirectoryStep(folderModel));
        addStep(commandStepFactory.createCheckPathForExistenceStep(displayedFolderModel));
        // The folder is created before the write-permission check, so permissions are tested on a
        // folder that exists.
        addStep(commandStepFactory.createCreateFolderIfItDoesNotAlreadyExistStep(folderModel));
        addStep(commandStepFactory.createCheckWritePermissionsStep(folderModel));
        addStep(commandStepFactory.createCheckIfOverwriteImpossibleStep(folderModel, install));
        addStep(commandStepFactory.createAddDWSArchivesInDestinationStep(folderModel, install, validatedFik));
        // The space warning runs last, after the overwrite check and the archive step.
        addStep(commandStepFactory.createWarnIfNotEnoughAvailableSpaceStep(fileSystem));
    }

    @Override
    protected final String evaluateWorkflow(InstallWizardProperties installWizardProperties) {
        // Setting the root is a side effect of evaluation, done before the confirmation text is
        // built.
        installWizardProperties.setRoot(folderModel.get());

        return getText();
    }

    @Override
    protected Workflow createNewBranch(InstallWorkflowFactory installWorkflowFactory, Properties properties) {
        return installWorkflowFactory.createProductSelectionWorkflow(properties, downloadManager, this.install, this.validatedFik, this.installWizardContext, folderModel, fileSystem);
    }

    /**
     * The text has these lines: the directory prompt, the folder path, a blank line, the products
     * prompt, and the license-file contents. The platform line separator joins them.
     */
    private String getText() {
        String lsep = System.getProperty("line.separator");
        return new StringBuilder(ResourceKeys.CONFIRM_DIR.getString()).append(lsep).append(folderModel.get()).append(lsep).append(lsep).append(ResourceKeys.CONFIRM_PRODUCTS.getString()).append(lsep).append(licenseFileContentsModel.get()).toString();
    }
}
