/*
 * Runs the uninstall itself as a fixed sequence of panels and commands around one Installer. The
 * constructor builds every shared model up front: a download manager, a product model and table
 * format, the uninstall task, and delete-preferences option models over a single uninstall-option
 * array. construct then chains the steps in order: product selection; requirement,
 * controlling-product and dependency checks; applying the chosen options; running the task behind
 * a status panel; removing downloaded archives; the finish panel; and finally deactivation.
 */
package com.mathworks.installwizard.uninstall.workflow;

import com.mathworks.install.AvailableProduct;
import com.mathworks.install.InstallOption;
import com.mathworks.install.Installer;
import com.mathworks.installwizard.command.DownloadManager;
import com.mathworks.installwizard.command.InstallCommandStepFactory;
import com.mathworks.installwizard.model.InstallModelFactory;
import com.mathworks.installwizard.workflow.AbstractSimpleInstallWorkflow;
import com.mathworks.instutil.logging.AppLogger;
import com.mathworks.wizard.SourcePathProvider;
import com.mathworks.wizard.model.BackgroundTask;
import com.mathworks.wizard.model.InstallOptionModel;
import com.mathworks.wizard.model.ProductModel;
import com.mathworks.wizard.model.ProductTableFormat;
import com.mathworks.wizard.ui.panels.PanelStepBuilder;

import java.io.File;
import java.util.Properties;

final class UninstallWorkflow extends AbstractSimpleInstallWorkflow {

    private final ProductModel<AvailableProduct> productModel;
    private final ProductTableFormat<AvailableProduct> productTableFormat;
    private final BackgroundTask uninstallTask;
    private final DownloadManager downloadManager;
    private final Installer install;
    private final Properties cmdLineProperties;
    private final File installationFolder;
    private final InstallOptionModel [] deletePreferencesOptionModels;
    private final InstallOption[] uninstallOptions;

    UninstallWorkflow(final SourcePathProvider sourceProvider,
                      final Installer install,
                      final InstallModelFactory modelFactory,
                      final InstallCommandStepFactory commandStepFactory,
                      final Properties cmdLineProperties,
                      final AppLogger logger) {
        super(commandStepFactory);
        this.install = install;
        this.cmdLineProperties = cmdLineProperties;
        // One array, derived from the installer's default preferences option, feeds both the
        // option models shown on the selection panel and the apply step, so both work on the same
        // array.
        this.uninstallOptions = modelFactory.getUninstallOptions(install.getDefaultPreferencesOption());
        // The source path is taken as the installation folder being removed.
        installationFolder = new File(sourceProvider.getSourcePath());
        // The same download manager backs the product model, the table format and the
        // archive-deletion step.
        downloadManager = modelFactory.createDownloadManager(logger);
        productModel = modelFactory.createProductModel(install, downloadManager);
        productTableFormat = modelFactory.createProductTableFormat(productModel, downloadManager);
        // Created once so that the status panel and the run step track the same task.
        uninstallTask = modelFactory.createUninstallTask(install, installationFolder);
        deletePreferencesOptionModels = modelFactory.createDeletePreferencesOptionModels(uninstallOptions);
    }

    @Override
    protected void construct(final PanelStepBuilder stepFactory, final InstallCommandStepFactory commandStepFactory) {
        addStep(stepFactory.buildUninstallerProductSelectionStep(productModel, productTableFormat, deletePreferencesOptionModels));
        addStep(commandStepFactory.createCheckUninstallerRequirementsStep());
        addStep(commandStepFactory.createCheckUninstallerControllingProductStep(install, installationFolder));
        addStep(commandStepFactory.createCheckUninstallerProductDependenciesStep(install, installationFolder));
        // Options are applied only after the three checks and before the uninstall task runs.
        addStep(commandStepFactory.createApplyUninstallOptionSelection(install, uninstallOptions));
        addStep(commandStepFactory.createRunTaskStep(stepFactory.buildStatusStep(uninstallTask, true), uninstallTask));
        addStep(commandStepFactory.createDeleteDownloadedArchivesStep(downloadManager, productModel, installationFolder));
        addStep(stepFactory.buildUninstallerFinishStep());
        // Deactivation is queued after the finish panel and receives the folder as an absolute
        // path, plus the command-line properties.
        addStep(commandStepFactory.createLaunchDeactivationStep(install, installationFolder.getAbsolutePath(), cmdLineProperties));
    }
}
