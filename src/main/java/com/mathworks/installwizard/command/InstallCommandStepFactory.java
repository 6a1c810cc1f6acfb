/*
 * Declares the factory for the wizard steps used by the install and uninstall flows, and each
 * method returns a Step built from the values and models passed in. Two implementations appear
 * here. One forwards calls to another factory and replaces a single step. The other extends a
 * shared base factory and overrides a few methods for one platform. Parameters typed as Model or
 * DefaultedModel are holders that the step can consult after creation, while plain values such as
 * Installer, File or DownloadManager are fixed when the step is created.
 */
package com.mathworks.installwizard.command;

import com.mathworks.install.AvailableProduct;
import com.mathworks.install.InstallOption;
import com.mathworks.install.Installer;
import com.mathworks.install.ValidatedFik;
import com.mathworks.install.service.Service;
import com.mathworks.internal.dws.client.v3.BitVer;
import com.mathworks.internal.mwaws.client.v5.MWAEntitlement;
import com.mathworks.wizard.SourcePathProvider;
import com.mathworks.wizard.Step;
import com.mathworks.wizard.model.BackgroundTask;
import com.mathworks.wizard.model.DefaultedModel;
import com.mathworks.wizard.model.FileSystem;
import com.mathworks.wizard.model.InstallOptionModel;
import com.mathworks.wizard.model.Model;
import com.mathworks.wizard.model.ProductModel;
import com.mathworks.wizard.ui.CheckBoxConfiguration;
import com.mathworks.wizard.ui.panels.PanelStepBuilder;

import java.io.File;
import java.util.Properties;

public interface InstallCommandStepFactory
{

    Step createStartReadingArchivesStep(File[] archiveDirectories);

    Step createWarnIfNotEnoughAvailableSpaceStep(FileSystem fileSystem);

    Step createVerifyRootDirectoryStep(DefaultedModel<String> destinationFolder);

    Step createCheckWritePermissionsStep(DefaultedModel<String> destinationFolder);

    Step createCheckPathForNonEnglishCharactersStep(DefaultedModel<String> destinationFolder);

    Step createCheckPathForInvalidCharactersStep(DefaultedModel<String> destinationFolder);

    Step createCheckPathForExistenceStep(DefaultedModel<String> destinationFolder);

    Step createCreateFolderIfItDoesNotAlreadyExistStep(DefaultedModel<String> destinationFolder);

    Step createLoadNativeLibrariesStep(String libDirPath);

    /**
     * Takes the installer and download manager as models, unlike
     * createCheckControllingProductsStep, so the step is handed holders rather than the objects;
     * the ValidatedFik, by contrast, must already exist when this is called.
     */
    Step createBuildInstallerStep(ValidatedFik validatedFik, Model<Installer> installer, Model<DownloadManager> downloadManager);

    Step createLoadFileListDataStep(File installationFolder);

    Step createBuildUninstallerStep(SourcePathProvider pathProvider, Model<Installer> uninstaller);

    /**
     * Installer and DownloadManager are passed as values here, so both must already exist at the
     * moment this step is created.
     */
    Step createCheckControllingProductsStep(Installer installer, DefaultedModel<String> destinationFolder, DownloadManager downloadManager);

    Step createCheckProductDependenciesStep(Installer installer, DefaultedModel<String> destinationFolder, DownloadManager manager);

    /**
     * The uninstaller variants take a plain File for the folder, so the path is fixed at creation
     * instead of coming from a DefaultedModel.
     */
    Step createCheckUninstallerProductDependenciesStep(Installer installer, File destinationFolder);

    Step createLaunchActivatorStep(Model<CheckBoxConfiguration> activationOptions, Properties properties);

    Step createCloseUIStep();

    /**
     * Options arrive as an array here but as varargs in createApplyUninstallOptionSelection; both
     * reach an implementation as an InstallOption array.
     */
    Step createApplyInstallationOptionSelection(Installer installer, InstallOption[] installationOptions);

    /**
     * Takes the step that follows the task as its first argument and the task itself second.
     */
    Step createRunTaskStep(Step nextStep, BackgroundTask backgroundTask);

    Step createConnectToServicesStep();

    Step createProxyConnectToServicesStep();

    /**
     * All three parameters share the type Model<String>, so the compiler cannot catch a caller
     * that swaps email, password and token.
     */
    Step createLoginStep(Model<String> email, Model<String> password, Model<String> token);

    Step createGetEntitlementsStep(Model<String> token, Model<MWAEntitlement[]> destinationEntitlements);

    Step createGetEntitlementsButAlwaysProceedStep(Model<String> token, Model<MWAEntitlement[]> destinationEntitlements);

    Step createGetFikStep(Model<MWAEntitlement> selectedEntitlement, Model<String> fik);

    Step createCreateAccountStep(Model<String> firstName,
                                 Model<String> lastName,
                                 Model<String> email,
                                 Model<String> password,
                                 Model<String> country,
                                 Model<Boolean> newsletterStatus);

    Step createConvertKeyToValidFikStep(Model<String> key, Model<ValidatedFik> fik);

    Step createCheckEnteredKeyIsFikStep(Model<String> key, Model<Boolean> isEnteredKeyFik);

    Step createCheckEnteredKeyIsActivationKeyStep(Model<String> key, Model<Boolean> isEnteredKeyActivationKey);

    Step createShowErrorMessageStep(String messageTitle, String messageText);

    Step createShowWarningMessageStep(String messageTitle, String messageText);

    Step createGetEntitlementByActivationKeyStep(Model<String> tokenModel, Model<String> activationKeyModel, Model<MWAEntitlement> entitlementModel);

    Step createCheckForUpdatesStep(Model<BitVer[]> bitVers, Model<Boolean> updatesAvailable, Model<DownloadManager> manager);

    Step createGetUpdatesStep(Model<String> fikModel, String releaseString, Model<Boolean> shouldUpdateModel, Model<DownloadManager> downloadManager);

    /**
     * The question is asked only when the first Boolean model holds true; the answer is written
     * into the second.
     */
    Step createShowQuestionMessageStep(String messageTitle, String messageText, Model<Boolean> showMessageSwitch, Model<Boolean> responseSwitch);

    Step createConvertValidFikToBitVerStep(Model<ValidatedFik> validatedFikModel, Model<BitVer[]> bitVersModel);

    Step createValidateLicenseFileStep(Model<String> licenseFilePathModel, Model<String> licenseFileContentsModel);

    Step createValidateLicenseServerSelectionStep(InstallOptionModel installationTypeSelected, final Service service, File destinationFolder);

    Step createCheckIfOverwriteImpossibleStep(DefaultedModel<String> destinationFolder, Installer installer);

    Step createCheckOverwritesStep(DefaultedModel<String> destinationFolder, Installer installer);

    Step createCheckIfNoProductsStep(Installer installer);

    Step createResetDownloadManagerStep(Model<DownloadManager> downloadManager);

    Step createCheckSymbolicLinkCreationPermissionsStep(DefaultedModel<String> destinationFolder);

    Step createDeleteDownloadedArchivesStep(DownloadManager manager, ProductModel<AvailableProduct> selectedProducts, File folder);

    Step createAddDWSArchivesInDestinationStep(DefaultedModel<String> destinationFolderModel, Installer installer, ValidatedFik validatedFik);

    Step createDeleteDWSArchivesStep(DownloadManager manager, File destinationFolder, Model<CheckBoxConfiguration> deleteArchives);

    /**
     * Declared as varargs, so a call that lists no options passes an empty array rather than null.
     */
    Step createApplyUninstallOptionSelection(Installer installer, InstallOption... uninstallOptions);

    Step createLaunchDeactivationStep(Installer uninstaller, String installationFolder, Properties properties);

    Step createConfirmPasswordsMatchStep(Model<String> password, Model<String> confirmPassword);

    Step createConfirmEmailsMatchStep(Model<String> email, Model<String> confirmEmail);

    Step createFinishReadingArchivesStep();

    /**
     * Unlike the other folder checks this one takes a plain Model, not a DefaultedModel.
     */
    Step createCheckForFolderConflictStep(Model<String> destinationFolder);

    Step createCheckInstallerRequirementsStep();

    Step createCheckUninstallerRequirementsStep();

    Step createLicenseAgreementStep(PanelStepBuilder panelStepBuilder, Model<Boolean> licenseAgreementAccepted);

    Step createCheckUninstallerControllingProductStep(Installer installer, File folder);

}
