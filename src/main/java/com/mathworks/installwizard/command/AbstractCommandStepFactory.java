/*
 * Builds the individual wizard steps that an install or uninstall flow strings together: folder
 * and disk-space checks, archive reading, installer and uninstaller construction, dependency
 * checks, license, activation and account service calls, and small model updates. Most steps are
 * anonymous AbstractCommandStep subclasses whose forwardVisitStep answers a boolean. The two
 * requirement checks drive a StepCallback directly. Service calls are wrapped as Callable<Boolean>
 * and routed through createServiceTaskStep into a ServiceTaskStep. All steps share the
 * collaborators injected through the constructor. Models passed to a create method are read when
 * the step is visited, not when it is built, so values entered on earlier panels are seen.
 * createFinishReadingArchivesStep and createLicenseAgreementStep are the exceptions: they decide
 * their behaviour at creation time.
 */
package com.mathworks.installwizard.command;

import com.mathworks.install.AvailableProduct;
import com.mathworks.install.InstallConfiguration;
import com.mathworks.install.InstallOption;
import com.mathworks.install.Installer;
import com.mathworks.install.InstallerBuilder;
import com.mathworks.install.InstallerRequirements;
import com.mathworks.install.InvalidFikException;
import com.mathworks.install.InvalidInstallationFolderException;
import com.mathworks.install.Product;
import com.mathworks.install.ValidatedFik;
import com.mathworks.install.WrongReleaseFikException;
import com.mathworks.install.XMLParseException;
import com.mathworks.install.exception.InstallerRequirementNotSatisfiedException;
import com.mathworks.installwizard.InstallWizardPropertyKey;
import com.mathworks.installwizard.model.InstallModelFactory;
import com.mathworks.installwizard.resources.ResourceKeys;
import com.mathworks.instutil.IO;
import com.mathworks.instutil.JNIException;
import com.mathworks.instutil.Machine;
import com.mathworks.instutil.VersionUtils;
import com.mathworks.instutil.logging.AppLogger;
import com.mathworks.internal.dws.client.v3.BitVer;
import com.mathworks.internal.dws.client.v3.DownloadService;
import com.mathworks.internal.mwaws.client.v5.ActivationService;
import com.mathworks.internal.mwaws.client.v5.ArrayOfString;
import com.mathworks.internal.mwaws.client.v5.MWAEntitlement;
import com.mathworks.mlwebservices.AccountFactoryImpl;
import com.mathworks.mlwebservices.ActivationKeyScrubber;
import com.mathworks.mlwebservices.loginws.LoginService;
import com.mathworks.net.hyperlink.HyperlinkProvider;
import com.mathworks.wizard.ExceptionHandler;
import com.mathworks.wizard.ExitHandler;
import com.mathworks.wizard.ExitStatus;
import com.mathworks.wizard.SourcePathProvider;
import com.mathworks.wizard.Step;
import com.mathworks.wizard.StepCallback;
import com.mathworks.wizard.command.ServiceTaskStep;
import com.mathworks.wizard.command.TaskStep;
import com.mathworks.wizard.model.BackgroundTask;
import com.mathworks.wizard.model.DefaultedModel;
import com.mathworks.wizard.model.FileSystem;
import com.mathworks.wizard.model.Model;
import com.mathworks.wizard.model.ProductModel;
import com.mathworks.wizard.resources.WizardResourceKeys;
import com.mathworks.wizard.ui.CheckBoxConfiguration;
import com.mathworks.wizard.ui.MessageType;
import com.mathworks.wizard.ui.OptionType;
import com.mathworks.wizard.ui.Response;
import com.mathworks.wizard.ui.WizardUI;
import com.mathworks.wizard.ui.panels.PanelStepBuilder;
import com.mathworks.wizard.worker.WorkerFactory;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Collection;
import java.util.HashSet;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;

/**
 * Base of the command-step factories; each create method returns a fresh Step that closes over its
 * arguments and the shared fields below, so one factory can build many independent steps.
 */
public abstract class AbstractCommandStepFactory implements InstallCommandStepFactory
{
    protected final InstallerBuilder installerBuilder;
    protected final WizardUI wizardUI;
    protected final ExceptionHandler exceptionHandler;
    protected final ExecutorService executorService;
    protected final ExitHandler exitHandler;
    protected final LoginService loginService;
    final IO io;
    private final InstallModelFactory installModelFactory;
    private final DependencyChecker dependencyChecker;
    protected final ActivationService activationService;
    protected final DownloadService downloadService;
    /**
     * Client identifier handed unchanged to every service callable built here, such as login,
     * entitlements, updates and account creation.
     */
    protected final String clientString;
    /**
     * Filled from the constructor's architecture argument and passed to the update check and
     * update download callables.
     */
    protected final String archString;
    protected final AppLogger logger;
    protected final Machine machine;
    /**
     * Filled by the constructor from the String[] argument, in the same order; sent with every
     * entitlement lookup.
     */
    protected final ArrayOfString controllingProducts;
    private final InstallerRequirements installerRequirements;
    private final WorkerFactory workerFactory;
    protected final InstallConfiguration installConfiguration;
    protected final ActivationKeyScrubber activationKeyScrubber;
    /**
     * Wraps the constructor argument as its defaults, so getProperty lookups fall through to the
     * caller's Properties object. It is read only for the destination-folder conflict check.
     */
    private final Properties properties;
    private final HyperlinkProvider hyperlinkProvider;

    /**
     * Only stores collaborators; nothing is called on them here. The controllingProducts array
     * must be non-null, since the loop iterates it, but it may be empty, which leaves the
     * ArrayOfString with no items.
     */
    AbstractCommandStepFactory(// Services
                               final DownloadService downloadService,
                               final ActivationService activationService,
                               final ExecutorService executorService,
                               final InstallerBuilder installerBuilder,
                               final ExitHandler exitHandler,
                               final String architecture,
                               // UI
                               final WizardUI wizardUI,
                               // Error handling
                               final ExceptionHandler exceptionHandler,
                               // Logging
                               final AppLogger logger,
                               // Information
                               final String clientString,
                               final String[] controllingProducts,
                               final Machine machine,
                               final LoginService loginService,
                               final IO io,
                               final InstallModelFactory installModelFactory,
                               final DependencyChecker dependencyChecker,
                               final InstallerRequirements installerRequirements,
                               final WorkerFactory workerFactory,
                               final InstallConfiguration installConfiguration,
                               final ActivationKeyScrubber activationKeyScrubber,
                               final Properties properties, final HyperlinkProvider hyperlinkProvider)
    {
        this.downloadService = downloadService;
        this.activationService = activationService;
        this.executorService = executorService;
        this.installerBuilder = installerBuilder;
        this.exitHandler = exitHandler;
        this.archString = architecture;
        this.wizardUI = wizardUI;
        this.exceptionHandler = exceptionHandler;
        this.logger = logger;
        this.clientString = clientString;
        this.machine = machine;
        this.loginService = loginService;
        this.io = io;
        this.installModelFactory = installModelFactory;
        this.dependencyChecker = dependencyChecker;
        this.installerRequirements = installerRequirements;
        this.workerFactory = workerFactory;
        this.installConfiguration = installConfiguration;
        this.activationKeyScrubber = activationKeyScrubber;
        this.hyperlinkProvider = hyperlinkProvider;
        // Java's Properties(Properties) constructor keeps the argument as its default table rather
        // than copying entries, so later changes to the caller's object stay visible through
        // getProperty.
        this.properties = new Properties(properties);
        this.controllingProducts = new ArrayOfString();
        // Copies each name into the service-side ArrayOfString type that GetEntitlementsCallable
        // and GetEntitlementByActivationKeyCallable expect.
        for (final String controllingProduct : controllingProducts) {
            this.controllingProducts.addItem(controllingProduct);
        }
    }

    /**
     * Starts archive reading on installerBuilder and always reports success. The matching
     * createFinishReadingArchivesStep is what later waits for, or skips, completion.
     */
    public final Step createStartReadingArchivesStep(final File[] archiveDirectories)
    {
        return new AbstractCommandStep()
        {
            boolean forwardVisitStep()
            {
                installerBuilder.startReadingArchives(archiveDirectories);
                return true;
            }
        };
    }

    /**
     * Adds the "archives" subfolder of the chosen destination to the installer builder, for
     * example destination "/opt/app" gives "/opt/app/archives". The folder model is read at visit
     * time, so the destination chosen on an earlier panel is used.
     */
    public final Step createAddDWSArchivesInDestinationStep(final DefaultedModel<String> destinationFolder,
                                                            final Installer installer,
                                                            final ValidatedFik validatedFik)
    {
        return new AbstractCommandStep()
        {
            boolean forwardVisitStep()
            {
                installerBuilder.addArchives(new File[]{new File(destinationFolder.get(), "archives")}, installer, validatedFik);
                return true;
            }
        };
    }

    /**
     * Deletes the download manager's archives folder under destinationFolder only when the check
     * box model holds SELECTED. Any other value, including null, skips deletion.
     */
    public final Step createDeleteDWSArchivesStep(final DownloadManager downloadManager,
                                                  final File destinationFolder,
                                                  final Model<CheckBoxConfiguration> checkBoxConfigurationModel)
    {
        return new AbstractCommandStep()
        {
            boolean forwardVisitStep()
            {
                if (CheckBoxConfiguration.SELECTED.equals(checkBoxConfigurationModel.get())) {
                    try {
                        // An IOException is passed to exceptionHandler, and the step still reaches
                        // return true, so a failed deletion does not stop the wizard from this
                        // step.
                        io.deleteDirectory(downloadManager.getArchivesFolder(destinationFolder));
                    } catch (IOException e) {
                        exceptionHandler.handleException(e);
                    }
                }
                return true;
            }
        };
    }

    /**
     * Compares free megabytes against required megabytes. The warning question is asked only when
     * space is short.
     */
    public final Step createWarnIfNotEnoughAvailableSpaceStep(final FileSystem fileSystem)
    {
        return new AbstractCommandStep()
        {
            boolean forwardVisitStep()
            {
                try {
                    // Short-circuit order matters: with 800 MB available and 500 required the
                    // first test is true and no dialog appears; with 300 available the user's
                    // yes/no answer becomes the result.
                    return fileSystem.getMegabytesAvailable() >= fileSystem.getMegabytesRequired() ||
                           wizardUI.getResponseToYesNoQuestion(ResourceKeys.TITLE_INSTALLSPACE.getString(),
                                                               ResourceKeys.OPTION_INSTALLSPACE.getString(),
                                                               MessageType.WARNING);
                } catch (IOException e) {
                    // If the file system cannot be queried, the exception goes to exceptionHandler
                    // and the step falls through to return false.
                    exceptionHandler.handleException(e);
                }
                return false;
            }
        };
    }

    /**
     * Rejects a folder string that io.isAbsolute does not accept as absolute, such as a bare
     * relative name like "install".
     */
    public final Step createVerifyRootDirectoryStep(final DefaultedModel<String> folder)
    {
        return new AbstractCommandStep()
        {
            boolean forwardVisitStep()
            {
                final String folderVal = folder.get();
                // showFolderError always returns false, so this expression is true for an absolute
                // path and false, after an error dialog, otherwise.
                return io.isAbsolute(folderVal) || showFolderError(ResourceKeys.DIRECTORY_INVALID_DRIVE.getString(folderVal));
            }
        };
    }

    /**
     * Shows the folder error dialog with the shared FOLDER_ERROR title and always returns false.
     * Callers put it on the right side of || so a failed check both reports and yields false.
     */
    private boolean showFolderError(final String message)
    {
        wizardUI.showErrorMessage(ResourceKeys.FOLDER_ERROR.getString(), message);
        return false;
    }

    /**
     * Fails, with an error dialog naming the folder, when io.canWriteToFolder reports the folder
     * as not writable.
     */
    public final Step createCheckWritePermissionsStep(final DefaultedModel<String> folder)
    {
        return new AbstractCommandStep()
        {
            boolean forwardVisitStep()
            {
                final String folderVal = folder.get();
                return io.canWriteToFolder(folderVal) ||
                       showFolderError(ResourceKeys.FOLDER_CANNOT_WRITE.getString(folderVal));
            }
        };
    }

    /**
     * Does not create anything. A missing folder only triggers a yes/no question, and that answer
     * is returned. Actual creation is left to createCreateFolderIfItDoesNotAlreadyExistStep.
     */
    public final Step createCheckPathForExistenceStep(final DefaultedModel<String> displayedFolder)
    {
        return new AbstractCommandStep()
        {
            boolean forwardVisitStep()
            {
                final String folderPath = displayedFolder.get();
                if (io.exists(folderPath)) {
                    return true;
                }
                // folder does not exist yet; ask whether to create it
                return wizardUI.getResponseToYesNoQuestion(ResourceKeys.DIRECTORY_TITLE.getString(),
                                                           ResourceKeys.FOLDER_CREATE_LABEL.getString(folderPath),
                                                           MessageType.QUESTION);
            }
        };
    }

    /**
     * Logs the path, then calls io.mkdirs. A false return from mkdirs produces the FOLDER_FAILED
     * dialog and a false result.
     */
    public final Step createCreateFolderIfItDoesNotAlreadyExistStep(final DefaultedModel<String> folder)
    {
        return new AbstractCommandStep()
        {
            boolean forwardVisitStep()
            {
                final String folderVal = folder.get();
                logger.debugMsg("Creating folder " + folderVal);
                return io.mkdirs(folderVal) ||
                       showFolderError(ResourceKeys.FOLDER_FAILED.getString(folderVal));
            }
        };
    }

    /**
     * Scans the folder path one char at a time and stops at the first char outside the printable
     * ASCII range. An empty path has no chars and passes.
     */
    public final Step createCheckPathForNonEnglishCharactersStep(final DefaultedModel<String> folder)
    {
        return new AbstractCommandStep()
        {
            boolean forwardVisitStep()
            {
                final String folderVal = folder.get();
                for (int i = 0; i < folderVal.length(); i++) {
                    if (isNonEnglishCharacter(folderVal.charAt(i))) {
                        wizardUI.showErrorMessage(ResourceKeys.FOLDER_ERROR.getString(), ResourceKeys.FOLDER_NON_ENGLISH.getString());
                        return false;
                    }
                }
                return true;
            }

            private boolean isNonEnglishCharacter(final char character)
            {
                // Accepts only 32 to 126 inclusive: a space (32) or "~" (126) passes, while a tab
                // (9) or "é" (233) fails, as does each half of a surrogate pair.
                return (character < 32) || (character > 126);
            }
        };
    }

    /**
     * Asks installerBuilder to load the native library from libDirPath. A JNIException is
     * converted into an error dialog and a false result instead of propagating.
     */
    public final Step createLoadNativeLibrariesStep(final String libDirPath)
    {
        return new AbstractCommandStep()
        {
            boolean forwardVisitStep()
            {
                try {
                    installerBuilder.loadNativeLibrary(libDirPath);
                    return true;
                } catch (final JNIException e) {
                    wizardUI.showErrorMessage(ResourceKeys.ERROR_NATIVE_LIBRARY_TITLE.getString(),
                                              ResourceKeys.ERROR_NATIVE_LIBRARY_MESSAGE.getString());
                    return false;
                }
            }
        };
    }

    /**
     * Builds the core installer from the FIK and install configuration, then wraps it in a
     * DWSInstaller together with the download manager currently held in its model. The model's
     * value is read at visit time.
     */
    public final Step createBuildInstallerStep(final ValidatedFik fik, final Model<Installer> installerModel,
                                               final Model<DownloadManager> downloadManager)
    {
        return new AbstractCommandStep()
        {
            boolean forwardVisitStep()
            {
                final DWSInstaller installer = new DWSInstaller(installerBuilder.buildInstaller(fik, installConfiguration),
                                                                installerBuilder, downloadManager.get(), logger, fik);
                // De-duplicates by product number in the order getAvailableProducts returns them.
                // The first product with a number keeps its selection and each later one is
                // deselected. For numbers 7, 3, 7 only the third entry is cleared.
                final Collection<Integer> productNumberSet = new HashSet<Integer>();
                for (final AvailableProduct product : installer.getAvailableProducts()) {
                    final int productNumber = product.getProductNumber();
                    if (productNumberSet.contains(productNumber)) {
                        product.setSelected(false);
                    } else {
                        productNumberSet.add(productNumber);
                    }
                }
                // The installer is stored only after deselection, so readers of installerModel
                // never see duplicate selections.
                installerModel.set(installer);
                return true;
            }
        };
    }

    /**
     * The branch is chosen when the step is created, not when visited. If the builder has already
     * finished, the step is a pass-through. Otherwise BuildInstallerCallable runs as a service
     * task under the archives title and message.
     */
    public final Step createFinishReadingArchivesStep()
    {
        if (installerBuilder.isFinishedReadingArchives()) {
            return new AbstractCommandStep()
            {
                boolean forwardVisitStep()
                {
                    return true;
                }
            };
        } else {
            return createServiceTaskStep(new BuildInstallerCallable(installerBuilder, exceptionHandler, wizardUI),
                                         ResourceKeys.ARCHIVES_TITLE.getString(),
                                         ResourceKeys.ARCHIVES_MESSAGE.getString());
        }
    }

    /**
     * Guards against installing somewhere other than a destination fixed in the properties. When
     * no DESTINATION property exists, any folder passes.
     */
    public Step createCheckForFolderConflictStep(final Model<String> folderModel)
    {
        return new AbstractCommandStep()
        {
            boolean forwardVisitStep()
            {
                // Reads through this.properties, so a value present only in the caller's
                // Properties object passed as defaults is still found.
                final String originalPath =
                    properties.getProperty(InstallWizardPropertyKey.DESTINATION.get());
                // Both paths go through getInstallationPath and getAbsolutePath before comparison,
                // so a relative entry is resolved against the working directory first.
                final String newPath =
                    new File(installConfiguration.getInstallationPath(folderModel.get())).
                        getAbsolutePath();
                // Comparison ignores case: "C:\Apps" and "c:\apps" are treated as the same folder
                // and pass, while "C:\Apps2" fails with a message showing both absolute paths.
                if (originalPath != null && !newPath.equalsIgnoreCase(
                        new File(installConfiguration.getInstallationPath(originalPath)).
                            getAbsolutePath())) {
                    wizardUI.showErrorMessage(ResourceKeys.INSTALLALERT_TITLE.getString(),
                                              ResourceKeys.ERROR_INVALID_DESTINATION_FOLDER.
                                                  getString(new File(installConfiguration.
                                                      getInstallationPath(originalPath)).
                                                      getAbsolutePath(), newPath));
                    return false;
                } else {
                    return true;
                }
            }
        };
    }

    /**
     * Works on the StepCallback directly rather than through AbstractCommandStep, because the
     * three-way outcome (exit, back, forward) cannot be expressed as one boolean.
     */
    @Override
    public Step createCheckInstallerRequirementsStep() {
        return new Step() {
            @Override
            public void reverseVisitStep(StepCallback callback) {
                // Reversing back 1 step
                callback.stepBack();
            }

            @Override
            public void forwardVisitStep(StepCallback callback) {
                try {
                    // stepForward is reached only when the check throws nothing. Every
                    // InstallerRequirementNotSatisfiedException is routed to the shared handler
                    // below.
                    installConfiguration.checkInstallerRequirements(installerRequirements);
                    // Moving forward 1 step
                    callback.stepForward();
                } catch (InstallerRequirementNotSatisfiedException e) {
                    handleInstallerRequirementNotSatisfiedException(callback, e);
                }
            }
        };
    }

    /**
     * Maps the exception level to navigation. SEVERE shows the error and exits with FAILED without
     * touching the callback. ERROR shows the error and steps back. Any other level shows a warning
     * and moves forward only if showWarningMessage returns true.
     */
    private void handleInstallerRequirementNotSatisfiedException(
            final StepCallback callback,
            InstallerRequirementNotSatisfiedException e)
    {
        switch (e.getExceptionLevel()) {
            case SEVERE:
                // Exit the application with failed status
                wizardUI.showErrorMessage(e.getTitle(), e.getMessage());
                // No callback method is called in this branch, so the step leaves navigation to
                // the exit handler.
                exitHandler.exit(ExitStatus.FAILED);
                break;
            case ERROR:
                // Reverse installer by one step
                wizardUI.showErrorMessage(e.getTitle(), e.getMessage());
                callback.stepBack();
                break;
            default:
                // Offer user to continue
                if (wizardUI.showWarningMessage(e.getTitle(), e.getMessage())) {
                    // Moving forward the installer by one step.
                    callback.stepForward();
                } else {
                    // Since the user did not want to continue
                    // Reverse installer by one step
                    callback.stepBack();
                }
                break;
        }
    }

    /**
     * Same flow as the installer requirement step, but the check is checkUninstallerRequirements.
     * Failures use the same level mapping.
     */
    @Override
    public Step createCheckUninstallerRequirementsStep() {
        return new Step() {
            @Override
            public void reverseVisitStep(StepCallback callback) {
                // Rollback to the previous step
                callback.stepBack();
            }

            @Override
            public void forwardVisitStep(StepCallback callback) {
                try {
                    installConfiguration.checkUninstallerRequirements(installerRequirements);
                    // Move forward one step
                    callback.stepForward();
                } catch (InstallerRequirementNotSatisfiedException e) {
                    handleInstallerRequirementNotSatisfiedException(callback, e);
                }
            }
        };
    }

    /**
     * Decides when the step is built. If no agreement is required, a pass-through step is
     * returned. Otherwise the agreement text is loaded now and handed to the panel builder.
     */
    public final Step createLicenseAgreementStep(final PanelStepBuilder builder, final Model<Boolean> licenseAgreedModel)
    {
        if (installConfiguration.requiresLicenseAgreement()) {
            try {
                final URL licenseAgreementURL = installConfiguration.getLicenseAgreementURL();
                return builder.buildLicenseAgreementStep(licenseAgreedModel,
                                                         io.getResourceFromFile(licenseAgreementURL));
            } catch (final IOException e) {
                // A load failure is not raised here. It is captured in a step that calls
                // unwindAndExit with the original IOException only when the wizard reaches it.
                return new AbstractCommandStep()
                {
                    @Override
                    boolean forwardVisitStep()
                    {
                        exceptionHandler.unwindAndExit(e);
                        return false;
                    }
                };
            }
        } else {
            return new AbstractCommandStep()
            {
                @Override
                boolean forwardVisitStep()
                {
                    return true;
                }
            };
        }
    }

    /**
     * Loads file-list data for installationFolder. Each of the four checked exception types is
     * sent to exceptionHandler.unwindAndExit, and control still reaches return true afterwards.
     */
    public final Step createLoadFileListDataStep(final File installationFolder)
    {
        return new AbstractCommandStep()
        {
            @Override
            boolean forwardVisitStep()
            {
                try {
                    installerBuilder.loadFileListData(installationFolder);
                } catch (IOException e) {
                    exceptionHandler.unwindAndExit(e);
                } catch (ExecutionException e) {
                    exceptionHandler.unwindAndExit(e);
                } catch (XMLParseException e) {
                    exceptionHandler.unwindAndExit(e);
                } catch (InterruptedException e) {
                    exceptionHandler.unwindAndExit(e);
                }
                return true;
            }
        };
    }

    /**
     * Builds an uninstaller-side installer from the source path and stores it in the model. If the
     * folder is rejected, the exception's own message is shown under the no-products title and the
     * step returns false.
     */
    public final Step createBuildUninstallerStep(final SourcePathProvider sourceProvider, final Model<Installer> installerModel)
    {
        return new AbstractCommandStep()
        {
            @Override
            boolean forwardVisitStep()
            {
                try {
                    installerModel.set(installerBuilder.buildInstallerForUninstaller(new File(sourceProvider.getSourcePath())));
                    return true;
                } catch (final InvalidInstallationFolderException e) {
                    wizardUI.showErrorMessage(ResourceKeys.ERROR_UNINSTALL_NOPRODUCTS_TITLE.getString(), e.getMessage());
                    return false;
                }
            }
        };
    }

    /**
     * Resolves dependency satisfiers from the folder in the model at visit time. Any missing
     * controlling product is a hard stop with an error dialog; there is no option to continue.
     */
    public final Step createCheckControllingProductsStep(final Installer installer,
                                                         final DefaultedModel<String> folderModel,
                                                         final DownloadManager manager)
    {
        return new AbstractCommandStep()
        {
            @Override
            boolean forwardVisitStep()
            {
                final File installationFolder = new File(folderModel.get());
                final Product[] missingControllingProducts =
                        dependencyChecker.checkMissingControllingProducts(installer.getDependencies(),
                                                                          installer.getDependencySatisfiers(installationFolder));
                if (missingControllingProducts.length > 0) {
                    wizardUI.showErrorMessage(ResourceKeys.DEPENDENCIES_TITLE.getString(),
                                              ResourceKeys.CONTROLLING_PRODUCTS_MESSAGE.getString(buildProductListString(missingControllingProducts, installer)));
                    return false;
                }
                return true;
            }
        };
    }

    /**
     * Unlike the controlling-product check, missing required products lead to a question with
     * DEFAULT_NO_YES_NO options rather than a hard stop.
     */
    public final Step createCheckProductDependenciesStep(final Installer installer,
                                                         final DefaultedModel<String> folderModel,
                                                         final DownloadManager manager)
    {
        return new AbstractCommandStep()
        {
            @Override
            boolean forwardVisitStep()
            {
                final File installationFolder = new File(folderModel.get());
                final Product[] missingProducts =
                        dependencyChecker.checkMissingRequiredProducts(installer.getDependencies(),
                                                                       installer.getDependencySatisfiers(installationFolder));
                if (missingProducts.length > 0) {
                    String message = ResourceKeys.DEPENDENCIES_MESSAGE.getString(buildProductListString(missingProducts, installer));
                    // The step returns true only when the response equals NO; a YES or any other
                    // response returns false.
                    return wizardUI.getResponseToQuestion(ResourceKeys.DEPENDENCIES_TITLE.getString(),
                                                          message, MessageType.WARNING, OptionType.DEFAULT_NO_YES_NO).equals(Response.NO);
                }
                return true;
            }
        };
    }

    /**
     * Lists products that depend on those being uninstalled. As in the install-side check, only a
     * NO response lets the step return true.
     */
    public final Step createCheckUninstallerProductDependenciesStep(final Installer installer,
                                                                    final File installationFolder)
    {
        return new AbstractCommandStep()
        {
            @Override
            boolean forwardVisitStep()
            {
                final Product[] missingProducts = installer.getProductsThatDependOnProductsToBeUninstalled(installationFolder);
                if (missingProducts.length > 0) {
                    String message = ResourceKeys.DEPENDENCIES_MESSAGE_UNINSTALL.getString(buildProductListString(missingProducts, installer));
                    return wizardUI.getResponseToQuestion(ResourceKeys.DEPENDENCIES_TITLE.getString(),
                                                          message, MessageType.WARNING, OptionType.DEFAULT_NO_YES_NO).equals(Response.NO);
                }
                return true;
            }
        };
    }

    /**
     * Fails only when both conditions hold: something depends on the products being removed, and a
     * selected product is controlling. The error names the first controlling product found in
     * selection order.
     */
    public Step createCheckUninstallerControllingProductStep(final Installer installer, final File installationFolder)
    {
        return new AbstractCommandStep()
        {
            @Override
            boolean forwardVisitStep()
            {
                final Product[] missingProducts = installer.getProductsThatDependOnProductsToBeUninstalled(installationFolder);
                if (missingProducts.length > 0) {
                    for (final AvailableProduct selectedProduct : installer.getSelectedAvailableProducts()) {
                        if (selectedProduct.isControlling()) {
                            wizardUI.showErrorMessage(ResourceKeys.DEPENDENCIES_TITLE.getString(),
                                                      ResourceKeys.UNINSTALLER_CONTROLLING_PRODUCTS_MESSAGE.getString(buildProductListString(missingProducts, installer),
                                                                                                                      selectedProduct.getNameAndVersion()));
                            return false;
                        }
                    }
                }

                return true;
            }
        };
    }

    /**
     * Builds a text list of the missing products: entries found among the installer's available
     * products come first, then the rest wrapped in the DEPENDENCIES_UNAVAILABLE text. Every entry
     * is preceded by the platform line separator, so a non-empty result starts with a line break.
     */
    private static String buildProductListString(final Product[] missingProducts, final Installer installer)
    {
        final StringBuilder availableProductsText  = new StringBuilder();
        final StringBuilder unavailableProductsText = new StringBuilder();

        for (final Product nextProduct : missingProducts) {

            // Calls installer.getAvailableProducts() again for each missing product. For missing A
            // (available) and B (not), the result is separator, A, separator, then B's unavailable
            // text.
            if (isAvailable(nextProduct, installer.getAvailableProducts())) {
                availableProductsText.
                    append(System.getProperty("line.separator")).
                    append(nextProduct.getNameAndVersion());
            } else {
                unavailableProductsText.
                    append(System.getProperty("line.separator")).
                    append(ResourceKeys.DEPENDENCIES_UNAVAILABLE.getString(nextProduct.getNameAndVersion()));
            }
        }

        return availableProductsText.append(unavailableProductsText).toString();

    }

    /**
     * Linear search over availableProducts. An empty array always yields false.
     */
    private static boolean isAvailable(Product dependentProduct, final Product[] availableProducts)
    {
        for (final Product availableProduct : availableProducts) {
            // A match needs the same product number and a version comparison result of 0 or
            // greater (-1 < result). A product with the right number but a comparison result of -1
            // does not count.
            if (availableProduct.getProductNumber() == dependentProduct.getProductNumber() &&
                -1 < VersionUtils.compareVersionNumbers(availableProduct.getVersion(), dependentProduct.getVersion())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Activation runs only when the check box model holds SELECTED. Either way the step returns
     * true.
     */
    public final Step createLaunchActivatorStep(final Model<CheckBoxConfiguration> launchActivationSwitch, final Properties activationProperties)
    {
        return new AbstractCommandStep()
        {
            @Override
            boolean forwardVisitStep()
            {
                if (CheckBoxConfiguration.SELECTED.equals(launchActivationSwitch.get())) {
                    launchActivationApplication();
                }
                return true;
            }

            private void launchActivationApplication()
            {
                // Submitted to executorService so the step returns without waiting. The returned
                // Future is discarded, so any exception thrown by activateInstallation is not seen
                // here.
                executorService.submit(new Runnable()
                {
                    public void run()
                    {
                        installConfiguration.activateInstallation(activationProperties);
                    }
                });
            }
        };
    }

    /**
     * Closes and disposes the wizard UI, then reports success. Steps placed after it cannot rely
     * on the UI still being open.
     */
    public final Step createCloseUIStep() {
        return new AbstractCommandStep()
        {
            @Override
            boolean forwardVisitStep()
            {
                wizardUI.closeAndDispose();
                return true;
            }
        };
    }

    /**
     * Applies the option array captured at creation time to the installer each time the step is
     * visited.
     */
    public final Step createApplyInstallationOptionSelection(final Installer install, final InstallOption[] installOptions)
    {
        return new AbstractCommandStep()
        {
            @Override
            boolean forwardVisitStep()
            {
                install.setInstallOptions(installOptions);
                return true;
            }
        };
    }

    /**
     * Delegates to TaskStep with the shared exit handler and worker factory. forwardStep and task
     * are passed through unchanged.
     */
    public final Step createRunTaskStep(final Step forwardStep, final BackgroundTask task)
    {
        return new TaskStep(forwardStep, task, exitHandler, workerFactory);
    }

    /**
     * Both connect steps build the same ConnectToServicesCallable over the login, activation and
     * download services.
     */
    public final Step createConnectToServicesStep()
    {
        return createServiceTaskStep(
                new ConnectToServicesCallable(
                        wizardUI, exceptionHandler, clientString, executorService,
                        loginService, activationService, downloadService),
                WizardResourceKeys.SERVICE_TITLE.getString());
    }

    /**
     * Differs from createConnectToServicesStep only in the extra proxy error title and message
     * given to the callable and in the progress message shown.
     */
    public final Step createProxyConnectToServicesStep()
    {
        return createServiceTaskStep(
                new ConnectToServicesCallable(
                        wizardUI, exceptionHandler, clientString, executorService,
                        loginService, activationService, downloadService,
                        WizardResourceKeys.PROXY_ERROR_TITLE.getString(),
                        WizardResourceKeys.PROXY_ERROR_MESSAGE.getString()),
                WizardResourceKeys.SERVICE_PROXY_MESSAGE.getString());
    }

    /**
     * Passes the email, password and token models to LoginCallable. The callable runs as a service
     * task under the default service title.
     */
    public final Step createLoginStep(final Model<String> emailModel,
                                      final Model<String> passwordModel,
                                      final Model<String> authenticationTokenModel)
    {
        return createServiceTaskStep(
                new LoginCallable(wizardUI, exceptionHandler, clientString, loginService,
                                  emailModel, passwordModel, authenticationTokenModel),
                WizardResourceKeys.SERVICE_LOGIN_MESSAGE.getString());
    }

    public final Step createGetEntitlementsStep(final Model<String> tokenModel,
                                                final Model<MWAEntitlement[]> entitlementModel)
    {
        return createServiceTaskStep(
                new GetEntitlementsCallable(wizardUI, exceptionHandler, clientString,
                                            tokenModel, activationService, controllingProducts,
                                            entitlementModel),
                WizardResourceKeys.SERVICE_ENTITLEMENT_MESSAGE.getString());
    }

    /**
     * Wraps an ordinary GetEntitlementsCallable in GetEntitlementsButAlwaysProceedCallable, which
     * also receives the token model. The inner callable is built exactly as in
     * createGetEntitlementsStep.
     */
    public final Step createGetEntitlementsButAlwaysProceedStep(final Model<String> tokenModel,
                                                                final Model<MWAEntitlement[]> entitlementModel)
    {
        return createServiceTaskStep(
                new GetEntitlementsButAlwaysProceedCallable(
                        new GetEntitlementsCallable(wizardUI, exceptionHandler, clientString,
                                                    tokenModel, activationService, controllingProducts,
                                                    entitlementModel),
                        tokenModel),
                WizardResourceKeys.SERVICE_ENTITLEMENT_MESSAGE.getString());
    }

    /**
     * Same service-task shape as the entitlement list step, but looks up one entitlement from the
     * activation key model and passes activationKeyScrubber along.
     */
    public final Step createGetEntitlementByActivationKeyStep(final Model<String> tokenModel,
                                                              final Model<String> activationKeyModel,
                                                              final Model<MWAEntitlement> entitlementModel)
    {
        return createServiceTaskStep(
                new GetEntitlementByActivationKeyCallable(wizardUI, exceptionHandler, clientString,
                                                          activationService,
                                                          tokenModel, controllingProducts,
                                                          activationKeyModel,
                                                          entitlementModel, activationKeyScrubber),
                WizardResourceKeys.SERVICE_ENTITLEMENT_MESSAGE.getString());
    }

    /**
     * Passes archString, so the update check is tied to the architecture given to the constructor.
     */
    public final Step createCheckForUpdatesStep(final Model<BitVer[]> bitversModel,
                                                final Model<Boolean> shouldUpdateModel,
                                                final Model<DownloadManager> downloadModel)
    {
        return createServiceTaskStep(
                new CheckForUpdatesCallable(wizardUI, exceptionHandler, clientString, downloadService, archString,
                                            bitversModel, shouldUpdateModel, downloadModel),
                ResourceKeys.SERVICE_DWS_CHECK_MESSAGE.getString());
    }

    /**
     * The update download is wrapped in ConditionalNonCriticalCallable together with
     * shouldUpdateModel, typically after createCheckForUpdatesStep has filled that model.
     */
    public final Step createGetUpdatesStep(final Model<String> fikModel,
                                           final String releaseString,
                                           final Model<Boolean> shouldUpdateModel,
                                           final Model<DownloadManager> downloadManagerModel)
    {
        final GetUpdatesCallable getUpdatesCallable = new GetUpdatesCallable(wizardUI, exceptionHandler, clientString,
                                                                             downloadService, fikModel, releaseString,
                                                                             archString, downloadManagerModel);
        return createServiceTaskStep(new ConditionalNonCriticalCallable(shouldUpdateModel, getUpdatesCallable),
                                     ResourceKeys.SERVICE_DWS_UDPATE_MESSAGE.getString());
    }

    /**
     * When showMessageSwitch is false, responseSwitch is forced to false and the step succeeds
     * without a dialog. showMessageSwitch must hold a non-null Boolean because it is unboxed.
     */
    public final Step createShowQuestionMessageStep(final String title,
                                                    final String message,
                                                    final Model<Boolean> showMessageSwitch,
                                                    final Model<Boolean> responseSwitch)
    {
        return new AbstractCommandStep()
        {
            @Override
            boolean forwardVisitStep()
            {
                if (showMessageSwitch.get()) {
                    final Response response =
                        wizardUI.getResponseToQuestion(title, message, MessageType.QUESTION,
                                                       OptionType.YES_NO);
                    // CANCEL stops the step and leaves responseSwitch unchanged. YES stores true
                    // and any other answer stores false; both return true.
                    if (response.equals(Response.CANCEL)) {
                        return false;
                    } else {
                        responseSwitch.set(response.equals(Response.YES));
                    }
                } else {
                    responseSwitch.set(false);
                }

                return true;
            }
        };
    }

    /**
     * Delegates to ConvertValidFikToBitVerStep, which receives the shared installerBuilder and
     * both models.
     */
    public final Step createConvertValidFikToBitVerStep(final Model<ValidatedFik> validFikModel,
                                                        final Model<BitVer[]> bitVerModel)
    {
        return new ConvertValidFikToBitVerStep(installerBuilder,
                                               validFikModel,
                                               bitVerModel);
    }

    /**
     * Delegates to ValidateLicenseFileStep with the path and contents models plus the shared error
     * handler, UI, logger and machine.
     */
    public final Step createValidateLicenseFileStep(final Model<String> licenseFilePathModel,
                                                    final Model<String> licenseFileContentsModel)
    {
        return new ValidateLicenseFileStep(licenseFilePathModel,
                                           licenseFileContentsModel,
                                           exceptionHandler, wizardUI,
                                           logger, machine);
    }

    /**
     * Delegates to CheckIfOverwriteImpossibleStep with the installer, folder model and UI.
     */
    public final Step createCheckIfOverwriteImpossibleStep(final DefaultedModel<String> folderModel, final Installer installer)
    {
        return new CheckIfOverwriteImpossibleStep(installer, folderModel, wizardUI);
    }

    /**
     * Delegates to CheckOverwritesStep; it receives the same installer, folder model and UI as the
     * previous step.
     */
    public final Step createCheckOverwritesStep(final DefaultedModel<String> folderModel, final Installer installer)
    {
        return new CheckOverwritesStep(installer, folderModel, wizardUI);
    }

    /**
     * An installer with zero available products gets the no-products error and a false result. Any
     * non-zero count passes.
     */
    public final Step createCheckIfNoProductsStep(final Installer install)
    {
        return new AbstractCommandStep()
        {
            boolean forwardVisitStep()
            {
                if (0 == install.getAvailableProducts().length) {
                    wizardUI.showErrorMessage(ResourceKeys.NOPRODUCTS_TITLE.getString(), ResourceKeys.NOPRODUCTS_MESSAGE.getString());
                    return false;
                } else {
                    return true;
                }
            }
        };
    }

    /**
     * Replaces the model's download manager with a fresh one on every visit, so state from an
     * earlier pass through the wizard is dropped.
     */
    public final Step createResetDownloadManagerStep(final Model<DownloadManager> downloadManager)
    {
        return new AbstractCommandStep()
        {
            boolean forwardVisitStep()
            {
                downloadManager.set(installModelFactory.createDownloadManager(logger));
                return true;
            }

        };
    }

    /**
     * Copies the FIK string out of the selected entitlement. The model must already hold an
     * entitlement when the step runs.
     */
    public final Step createGetFikStep(final Model<MWAEntitlement> selectedEntitlement,
                                       final Model<String> fik)
    {
        return new AbstractCommandStep()
        {
            boolean forwardVisitStep()
            {
                fik.set(selectedEntitlement.get().getFIK());
                return true;
            }
        };
    }

    /**
     * Passes the six account models to CreateAccountCallable and runs it as a service task.
     */
    public final Step createCreateAccountStep(final Model<String> firstNameModel,
                                              final Model<String> lastNameModel,
                                              final Model<String> emailModel,
                                              final Model<String> passwordModel,
                                              final Model<String> countryModel,
                                              final Model<Boolean> newsletterStatusModel)
    {
        return createServiceTaskStep(
                new CreateAccountCallable(wizardUI, exceptionHandler, clientString,
                                          activationService,
                                          firstNameModel, lastNameModel,
                                          emailModel, passwordModel, countryModel, newsletterStatusModel),
                WizardResourceKeys.SERVICE_CREATE_ACCOUNT_MESSAGE.getString());
    }

    /**
     * Validates the entered key and stores the ValidatedFik on success. The two failure exceptions
     * get different messages, and both return false.
     */
    public final Step createConvertKeyToValidFikStep(final Model<String> key, final Model<ValidatedFik> validFik)
    {
        return new AbstractCommandStep()
        {
            boolean forwardVisitStep()
            {
                final String keyValue = key.get();
                try {
                    validFik.set(installerBuilder.validateFik(keyValue));
                    return true;
                } catch (final InvalidFikException e) {
                    final String message;
                    // For an invalid key, input that matches the looksLikeAPLP pattern gets a
                    // message carrying the license center link. Every other invalid input gets the
                    // generic invalid-key message.
                    if (looksLikeAPLP(keyValue)) {
                        message = ResourceKeys.FIK_ERROR_PLP.getString(hyperlinkProvider.getLicenseCenterLink());
                    } else {
                        message = ResourceKeys.FIK_ERROR_INVALID.getString();
                    }
                    wizardUI.showErrorMessage(ResourceKeys.FIK_ERROR_TITLE.getString(), message);
                    return false;
                } catch (final WrongReleaseFikException e) {
                    wizardUI.showErrorMessage(ResourceKeys.FIK_ERROR_TITLE.getString(), ResourceKeys.FIK_ERROR_VERSION.getString());
                    return false;
                }
            }

            // Pattern: optional spaces, "1" followed by a digit 0–8, optional spaces, a hyphen,
            // then at least one character. " 12 - x" and "18-x" match; "19-x" and "1-x" do not.
            private boolean looksLikeAPLP(final String value)
            {
                return value.matches("^\\s*1[0-8]\\s*-.+");
            }
        };
    }

    /**
     * Classifies the key without storing it. Only InvalidFikException marks it as not a FIK; a
     * wrong-release key still counts as a FIK. The step always returns true.
     */
    public final Step createCheckEnteredKeyIsFikStep(final Model<String> key, final Model<Boolean> isFik)
    {
        return new AbstractCommandStep()
        {
            boolean forwardVisitStep()
            {
                try {
                    installerBuilder.validateFik(key.get());
                    isFik.set(true);
                } catch (final InvalidFikException e) {
                    isFik.set(false);
                } catch (final WrongReleaseFikException e) {
                    isFik.set(true);
                }
                return true;
            }
        };
    }

    /**
     * Always shows the error and always returns false.
     */
    public final Step createShowErrorMessageStep(final String title, final String message)
    {
        return new AbstractCommandStep()
        {
            boolean forwardVisitStep()
            {
                wizardUI.showErrorMessage(title, message);
                return false;
            }
        };
    }

    /**
     * The answer to the warning dialog is the step's result.
     */
    public final Step createShowWarningMessageStep(final String title, final String message)
    {
        return new AbstractCommandStep()
        {
            boolean forwardVisitStep()
            {
                return wizardUI.showWarningMessage(title, message);
            }
        };
    }

    /**
     * Records whether AccountFactoryImpl accepts the entered value as an activation key. The step
     * always returns true, so later steps decide what to do with the flag.
     */
    public final Step createCheckEnteredKeyIsActivationKeyStep(final Model<String> enteredKey,
                                                               final Model<Boolean> isValidActivationKey)
    {
        return new AbstractCommandStep()
        {
            boolean forwardVisitStep()
            {
                final String value = enteredKey.get();
                isValidActivationKey.set(AccountFactoryImpl.validateActivationKey(value));
                return true;
            }
        };
    }

    /**
     * Delegates to DeleteDownloadedArchivesStep with the UI, exception handler, io, destination
     * folder, download manager and selected products.
     */
    public final Step createDeleteDownloadedArchivesStep(final DownloadManager manager,
                                                         final ProductModel<AvailableProduct> selectedProducts,
                                                         final File destinationFolder)
    {
        return new DeleteDownloadedArchivesStep(wizardUI, exceptionHandler,
                                                io, destinationFolder, manager, selectedProducts);
    }

    /**
     * Varargs: a call with no options hands an empty array to setUninstallOptions.
     */
    public final Step createApplyUninstallOptionSelection(final Installer install, final InstallOption... uninstallOptions)
    {
        return new AbstractCommandStep()
        {
            @Override
            boolean forwardVisitStep()
            {
                install.setUninstallOptions(uninstallOptions);
                return true;
            }
        };
    }

    /**
     * The properties argument shadows the field of the same name, so the caller's object, not the
     * factory's copy, reaches LaunchDeactivationStep.
     */
    public final Step createLaunchDeactivationStep(final Installer installer,
                                                   final String installationFolder,
                                                   final Properties properties)
    {
        return new LaunchDeactivationStep(installer, properties, installationFolder, executorService, installConfiguration);
    }

    /**
     * The password and email confirmation steps share one comparison and differ only in the error
     * message passed to it.
     */
    public Step createConfirmPasswordsMatchStep(final Model<String> passwordModel,
                                                final Model<String> confirmPasswordModel)
    {
        return createConfirmStringsMatchStep(passwordModel, confirmPasswordModel,
                                             ResourceKeys.ERROR_PASSWORD_MATCH.getString());
    }

    public Step createConfirmEmailsMatchStep(final Model<String> emailModel,
                                             final Model<String> confirmEmailModel)
    {
        return createConfirmStringsMatchStep(emailModel, confirmEmailModel,
                                             ResourceKeys.ERROR_EMAILS_MATCH.getString());
    }

    /**
     * original must hold a non-null value, since equals is called on it. A null confirmation
     * simply does not match.
     */
    private Step createConfirmStringsMatchStep(final Model<String> original,
                                               final Model<String> confirmation,
                                               final String errorMessage)
    {
        return new AbstractCommandStep()
        {
            boolean forwardVisitStep()
            {
                // Comparison is exact, so a confirmation differing only in letter case does not match.
                if (original.get().equals(confirmation.get())) {
                    return true;
                } else {
                    // The error dialog uses the INSTALL_ALERT_ERROR title for both password and
                    // email mismatches.
                    wizardUI.showErrorMessage(ResourceKeys.INSTALL_ALERT_ERROR.getString(),
                                              errorMessage);
                    return false;
                }
            }
        };
    }

    /**
     * Uses the default SERVICE_TITLE when a caller supplies only a progress message.
     */
    private Step createServiceTaskStep(final Callable<Boolean> callable, final String message)
    {
        return createServiceTaskStep(callable, WizardResourceKeys.SERVICE_TITLE.getString(), message);
    }

    /**
     * Every service call in this factory ends up here, running through the shared worker factory
     * and wizard UI with the given title and progress message.
     */
    private Step createServiceTaskStep(final Callable<Boolean> callable, final String title, final String message)
    {
        return new ServiceTaskStep(callable, workerFactory, wizardUI, title, message);
    }
}
