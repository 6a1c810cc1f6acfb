/*
 * Finishes an install with three steps in a fixed order: the finish panel, the deletion of the
 * downloaded archives, and the launch of the activator. The two check box models are made once in
 * the constructor, one from the key and installer and the other from the installer and download
 * manager. The panel shows them and the two later steps read them. The notes text is built by the
 * context from the folder, the selected products, the options, the key, the download manager and
 * the installer.
 */
package com.mathworks.installwizard.workflow;

import com.mathworks.install.InstallOption;
import com.mathworks.install.Installer;
import com.mathworks.install.ValidatedFik;
import com.mathworks.installwizard.command.DownloadManager;
import com.mathworks.installwizard.command.InstallCommandStepFactory;
import com.mathworks.installwizard.model.InstallModelFactory;
import com.mathworks.installwizard.model.InstallWizardContext;
import com.mathworks.wizard.model.Model;
import com.mathworks.wizard.ui.CheckBoxConfiguration;
import com.mathworks.wizard.ui.panels.PanelStepBuilder;

import java.io.File;
import java.util.Properties;

/**
 * Ends an install: the finish panel shows the notes and offers activation and the deletion of the
 * downloaded archives; the archives are deleted and the activation is launched as chosen there.
 */
final class PostInstallationWorkflow extends AbstractSimpleInstallWorkflow {
    private final Properties properties;
    private final File installationFolder;
    private final InstallWizardContext context;
    private final Installer installer;
    private final InstallOption[] installOptions;
    private final ValidatedFik validatedFik;
    private final DownloadManager downloadManager;
    private final Model<CheckBoxConfiguration> activate;
    /**
     * The deletion step reads this model, so the archives go only as the panel's check box leaves
     * it.
     */
    private final Model<CheckBoxConfiguration> deleteArchives;

    PostInstallationWorkflow(final InstallModelFactory modelFactory,
                             final InstallCommandStepFactory commandStepFactory,
                             final Properties properties,
                             final File installationFolder,
                             final InstallWizardContext context,
                             final Installer installer,
                             final InstallOption[] installOptions,
                             final ValidatedFik validatedFik,
                             final DownloadManager downloadManager) {
        super(commandStepFactory);
        this.properties = properties;
        this.installationFolder = installationFolder;
        this.context = context;
        this.installer = installer;
        // The array is cloned, so a later change to the caller's array does not reach the notes.
        this.installOptions = installOptions.clone();
        this.validatedFik = validatedFik;
        this.downloadManager = downloadManager;
        // Built from the key and the installer; the launch step reads it, together with the
        // properties.
        this.activate = modelFactory.createActivateCheckBoxConfigurationModel(validatedFik, installer);
        this.deleteArchives = modelFactory.createDeleteCheckBoxConfigurationModel(installer, downloadManager);
    }

    @Override
    protected void construct(final PanelStepBuilder panelStepBuilder, final InstallCommandStepFactory commandStepFactory) {
        // Built when construct runs, so the notes list the products selected on the installer at
        // that moment.
        final String notes = context.buildNotesText(installationFolder, installer.getSelectedAvailableProducts(), installOptions,
                                                    validatedFik, downloadManager, installer);
        // The finish panel sets both check boxes, so the steps that read them come after it.
        addStep(panelStepBuilder.buildFinishStep(notes, activate, deleteArchives));
        // The download manager, the installation folder and the check box model together decide
        // which archives this step deletes.
        addStep(commandStepFactory.createDeleteDWSArchivesStep(downloadManager, installationFolder, deleteArchives));
        // The properties given to the constructor go to the activator launch unchanged.
        addStep(commandStepFactory.createLaunchActivatorStep(activate, properties));
    }
}
