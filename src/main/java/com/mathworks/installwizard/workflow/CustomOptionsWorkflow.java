/*
 * Builds the wizard stage for optional install features such as shortcuts, a license service and a
 * symbolic link. The constructor scans a copy of the option array and creates a model for each
 * recognised option type. construct turns those models into panel steps, license-server validation
 * and symbolic-link path checks. License-service steps are added only when a LICENSE_SERVICE
 * option was seen, and each symbolic-link check runs only while that option exists and is
 * selected. evaluateWorkflow encodes every option's context and selection as one string, and
 * createNewBranch passes the same installer, folder, context, key, options and download manager to
 * the installation workflow.
 */
package com.mathworks.installwizard.workflow;

import com.mathworks.install.InstallOption;
import com.mathworks.install.Installer;
import com.mathworks.install.ValidatedFik;
import com.mathworks.install.service.Service;
import com.mathworks.installwizard.command.DownloadManager;
import com.mathworks.installwizard.command.InstallCommandStepFactory;
import com.mathworks.installwizard.model.InstallModelFactory;
import com.mathworks.installwizard.model.InstallOptionModelAdapter;
import com.mathworks.installwizard.model.InstallWizardContext;
import com.mathworks.installwizard.model.InstallWizardProperties;
import com.mathworks.instutil.licensefiles.LicenseLocationFactory;
import com.mathworks.wizard.Step;
import com.mathworks.wizard.Workflow;
import com.mathworks.wizard.model.DefaultedModel;
import com.mathworks.wizard.model.InstallOptionModel;
import com.mathworks.wizard.ui.panels.PanelStepBuilder;
import com.mathworks.wizard.workflow.Condition;

import java.io.File;
import java.util.Properties;

final class CustomOptionsWorkflow extends AbstractBranchingInstallWorkflow<String> {
    private final Installer installer;
    private final File installationFolder;
    private final InstallWizardContext installWizardContext;
    private final ValidatedFik validatedFik;
    /**
     * Shallow copy of the caller's array: later changes to the caller's array do not reach this
     * workflow, but the InstallOption objects themselves are shared.
     */
    private final InstallOption[] installOptions;
    /**
     * The option models stay null when no option of the matching type was passed in.
     */
    private InstallOptionModel desktopOption;
    private InstallOptionModel startMenuOption;
    /**
     * Set only when a LICENSE_SERVICE option is present, and it decides whether construct adds the
     * license-service panel and validation steps.
     */
    private boolean installingLicenseService;
    private InstallOptionModel licenseServiceOption;
    private final Service licenseManagerService;
    private DownloadManager downloadManager;
    private InstallOptionModel symbolicLinkOption;
    private LicenseLocationFactory licenseLocationFactory;
    /**
     * String view of symbolicLinkOption that the path-check steps validate. It is assigned
     * together with symbolicLinkOption, so both are null or both are set.
     */
    private DefaultedModel<String> symbolicLinkModel;

    CustomOptionsWorkflow(final InstallModelFactory modelFactory,
                          final InstallCommandStepFactory commandStepFactory,
                          final InstallWorkflowFactory workflowFactory,
                          final Installer installer,
                          final File installationFolder,
                          final InstallWizardContext installWizardContext,
                          final Properties properties,
                          final ValidatedFik validatedFik,
                          final InstallOption[] installOptions,
                          final Service licenseManagerService,
                          final DownloadManager downloadManager,
                          final LicenseLocationFactory licenseLocationFactory) {
        super(modelFactory, commandStepFactory, workflowFactory, properties);
        this.installer = installer;
        this.installationFolder = installationFolder;
        this.installWizardContext = installWizardContext;
        this.validatedFik = validatedFik;
        this.downloadManager = downloadManager;
        this.installOptions = installOptions.clone();
        this.licenseManagerService = licenseManagerService;
        this.licenseLocationFactory = licenseLocationFactory;
        // If two options share a type, the later one overwrites the model built for the earlier
        // one.
        for (final InstallOption installOption : this.installOptions) {
            switch (installOption.getType()) {
                case DESKTOP_SHORTCUT: {
                    desktopOption = modelFactory.createDesktopOptionModel(installOption);
                    break;
                }
                case LICENSE_SERVICE: {
                    installingLicenseService = true;
                    licenseServiceOption = modelFactory.createLicenseServiceModel(installOption);
                    break;
                }
                case START_MENU_SHORTCUT: {
                    startMenuOption = modelFactory.createStartMenuOptionModel(installOption);
                    break;
                }
                case FILE_ASSOCIATION: {
                    modelFactory.createFileAssociationOptionModel(installOption);
                    break;
                }
                case SYMBOLIC_LINK: {
                    symbolicLinkOption = modelFactory.createSymbolicLinkOptionModel(installOption);
                    symbolicLinkModel = new InstallOptionModelAdapter(symbolicLinkOption);
                    break;
                }
                // Other option types get no model and add no steps.
                default:
                    // ignored
            }
        }
    }

    @Override
    protected void construct(final PanelStepBuilder panelStepBuilder, final InstallCommandStepFactory commandStepFactory) {
        if (installingLicenseService) {
            // The network license location is resolved from the absolute install folder path and
            // passed to the panel as a File.
            final String licenseLocation = this.licenseLocationFactory.getNetworkServerLicenseLocation(this.installationFolder.getAbsolutePath()).getLicenseLocation();
            addStep(panelStepBuilder.buildLicenseServicePanelStep(
                licenseServiceOption,
                licenseManagerService.getDisplayName(),
                licenseManagerService.getLocation(installationFolder),
                new File(licenseLocation)));
            // Added after the panel step so it checks the license-service selection the user has
            // just made.
            addStep(commandStepFactory.createValidateLicenseServerSelectionStep(licenseServiceOption, licenseManagerService, installationFolder));
        }
        // desktopOption or startMenuOption can still be null here when the matching option type
        // was absent.
        addStep(panelStepBuilder.buildInstallationOptionsStep(desktopOption, startMenuOption));
        addStep(panelStepBuilder.buildSymlinkOnlyInstallationOptionsStep(symbolicLinkOption));
        // The checks keep this order: character checks, root check, existence check, folder
        // creation, and then the link-permission check on the folder.
        addSymbolicLinkStep(commandStepFactory.createCheckPathForNonEnglishCharactersStep(symbolicLinkModel));
        addSymbolicLinkStep(commandStepFactory.createCheckPathForInvalidCharactersStep(symbolicLinkModel));
        addSymbolicLinkStep(commandStepFactory.createVerifyRootDirectoryStep(symbolicLinkModel));
        addSymbolicLinkStep(commandStepFactory.createCheckPathForExistenceStep(symbolicLinkModel));
        addSymbolicLinkStep(commandStepFactory.createCreateFolderIfItDoesNotAlreadyExistStep(symbolicLinkModel));
        addSymbolicLinkStep(commandStepFactory.createCheckSymbolicLinkCreationPermissionsStep(symbolicLinkModel));
    }

    /**
     * Wraps one step in a Condition object. It decides whether the step applies when isSatisfied
     * is called, not when the step is added, so a later change to the selection is seen.
     */
    private void addSymbolicLinkStep(final Step symbolicLinkStep) {
        addConditionalSteps(new Condition() {
            @Override
            public boolean isSatisfied() {
                // The null check comes first so that no method is called on a missing option.
                // Because both fields are set together, a non-null model implies a non-null
                // option.
                return symbolicLinkModel != null && symbolicLinkOption.isSelected();
            }
        }, new Step[]{symbolicLinkStep});
    }

    @Override
    protected String evaluateWorkflow(final InstallWizardProperties installWizardProperties) {
        // With contexts "desk" (selected) and "menu" (not selected), the result is
        // "desktruemenufalse". Any change to a selection changes the string.
        final StringBuilder result = new StringBuilder();
        for (final InstallOption installOption : installOptions) {
            result.append(installOption.getContext()).append(installOption.isSelected());
        }
        return result.toString();
    }

    @Override
    protected Workflow createNewBranch(final InstallWorkflowFactory installWorkflowFactory, final Properties properties) {
        // Hands on the copied option array, whose elements the option models were built from.
        return installWorkflowFactory.createInstallationWorkflow(installer, installationFolder, installWizardContext, properties, validatedFik, installOptions, downloadManager);
    }
}
