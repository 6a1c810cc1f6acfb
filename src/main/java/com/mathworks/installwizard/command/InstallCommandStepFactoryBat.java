/*
 * Wraps another InstallCommandStepFactory and forwards calls to it unchanged, except the
 * overwrite-impossibility check, which it replaces with a step that always lets the wizard move
 * on. Callers therefore get the delegate's steps for the whole flow while that single check is
 * bypassed. Each forwarding method passes its arguments on in the order the interface declares.
 * The wrapper holds no state beyond the delegate.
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
import com.mathworks.wizard.StepCallback;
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

public final class InstallCommandStepFactoryBat implements InstallCommandStepFactory
{
    /**
     * The factory that builds every step except the one from createCheckIfOverwriteImpossibleStep;
     * it is set once at construction and never replaced.
     */
    private final InstallCommandStepFactory delegate;

    /**
     * No null check is made, so a null delegate shows up only as a NullPointerException on the
     * first forwarded call, while createCheckIfOverwriteImpossibleStep would still work because it
     * never touches the delegate.
     */
    public InstallCommandStepFactoryBat(InstallCommandStepFactory delegate)
    {
        this.delegate = delegate;
    }

    /**
     * The array reference is passed on here without copying.
     */
    public Step createStartReadingArchivesStep(File[] archives)
    {
        return delegate.createStartReadingArchivesStep(archives);
    }

    public Step createWarnIfNotEnoughAvailableSpaceStep(FileSystem fileSystem)
    {
        return delegate.createWarnIfNotEnoughAvailableSpaceStep(fileSystem);
    }

    public Step createVerifyRootDirectoryStep(DefaultedModel<String> destinationFolder)
    {
        return delegate.createVerifyRootDirectoryStep(destinationFolder);
    }

    public Step createCheckWritePermissionsStep(DefaultedModel<String> destinationFolder)
    {
        return delegate.createCheckWritePermissionsStep(destinationFolder);
    }

    public Step createCheckPathForNonEnglishCharactersStep(DefaultedModel<String> destinationFolder)
    {
        return delegate.createCheckPathForNonEnglishCharactersStep(destinationFolder);
    }

    public Step createCheckPathForInvalidCharactersStep(DefaultedModel<String> destinationFolder)
    {
        return delegate.createCheckPathForInvalidCharactersStep(destinationFolder);
    }

    public Step createCheckPathForExistenceStep(DefaultedModel<String> destinationFolder)
    {
        return delegate.createCheckPathForExistenceStep(destinationFolder);
    }

    public Step createCreateFolderIfItDoesNotAlreadyExistStep(DefaultedModel<String> destinationFolder)
    {
        return delegate.createCreateFolderIfItDoesNotAlreadyExistStep(destinationFolder);
    }

    public Step createLoadNativeLibrariesStep(String libDirPath)
    {
        return delegate.createLoadNativeLibrariesStep(libDirPath);
    }

    /**
     * Parameter names differ from the interface, but the order of the fik, installer model and
     * download manager model is kept exactly.
     */
    public Step createBuildInstallerStep(ValidatedFik validatedFik, Model<Installer> installerModel, Model<DownloadManager> downloadManagerModel)
    {
        return delegate.createBuildInstallerStep(validatedFik, installerModel, downloadManagerModel);
    }

    public Step createLoadFileListDataStep(File installationFolder)
    {
        return delegate.createLoadFileListDataStep(installationFolder);
    }

    public Step createBuildUninstallerStep(SourcePathProvider sourcePathProvider, Model<Installer> installerModel)
    {
        return delegate.createBuildUninstallerStep(sourcePathProvider, installerModel);
    }

    /**
     * destinationRoot is the interface's destinationFolder; the same DefaultedModel instance is
     * forwarded.
     */
    public Step createCheckControllingProductsStep(Installer installer, DefaultedModel<String> destinationRoot, DownloadManager downloadManager)
    {
        return delegate.createCheckControllingProductsStep(installer, destinationRoot, downloadManager);
    }

    /**
     * Forwarded like the rest; here the uninstaller is an Installer and the folder a fixed File
     * rather than a model.
     */
    @Override
    public Step createCheckUninstallerControllingProductStep(Installer uninstaller, File destinationRoot)
    {
        return delegate.createCheckUninstallerControllingProductStep(uninstaller, destinationRoot);
    }

    public Step createCheckProductDependenciesStep(Installer installer, DefaultedModel<String> destinationRoot, DownloadManager downloader)
    {
        return delegate.createCheckProductDependenciesStep(installer, destinationRoot, downloader);
    }

    public Step createCheckUninstallerProductDependenciesStep(Installer installer, File installationFolder)
    {
        return delegate.createCheckUninstallerProductDependenciesStep(installer, installationFolder);
    }

    public Step createLaunchActivatorStep(Model<CheckBoxConfiguration> activationOptions, Properties properties) {
        return delegate.createLaunchActivatorStep(activationOptions, properties);
    }

    public Step createCloseUIStep()
    {
        return delegate.createCloseUIStep();
    }

    public Step createApplyInstallationOptionSelection(Installer installer, InstallOption[] installationOptions)
    {
        return delegate.createApplyInstallationOptionSelection(installer, installationOptions);
    }

    /**
     * onCompletion is the interface's nextStep; it is passed first and the task second, matching
     * the delegate's parameter order.
     */
    public Step createRunTaskStep(Step onCompletion, BackgroundTask task)
    {
        return delegate.createRunTaskStep(onCompletion, task);
    }

    public Step createConnectToServicesStep()
    {
        return delegate.createConnectToServicesStep();
    }

    public Step createProxyConnectToServicesStep()
    {
        return delegate.createProxyConnectToServicesStep();
    }

    /**
     * The three Model<String> arguments share a type, so reordering them here would still compile
     * but send the password where the email is expected; they are kept in interface order.
     */
    public Step createLoginStep(Model<String> emailModel, Model<String> passwordModel, Model<String> destinationToken)
    {
        return delegate.createLoginStep(emailModel, passwordModel, destinationToken);
    }

    public Step createGetEntitlementsStep(Model<String> tokenModel, Model<MWAEntitlement[]> destinationEntitlements)
    {
        return delegate.createGetEntitlementsStep(tokenModel, destinationEntitlements);
    }

    public Step createGetEntitlementsButAlwaysProceedStep(Model<String> tokenModel, Model<MWAEntitlement[]> destinationEntitlements)
    {
        return delegate.createGetEntitlementsButAlwaysProceedStep(tokenModel, destinationEntitlements);
    }

    public Step createGetFikStep(Model<MWAEntitlement> selectedEntitlementModel, Model<String> destinationFik)
    {
        return delegate.createGetFikStep(selectedEntitlementModel, destinationFik);
    }

    /**
     * Five of the six models are Model<String>, so this order must match the interface exactly; a
     * swap would compile and silently misroute the account fields.
     */
    public Step createCreateAccountStep(Model<String> firstName,
                                        Model<String> lastName,
                                        Model<String> email,
                                        Model<String> password,
                                        Model<String> country,
                                        Model<Boolean> newsletterStatus)
    {
        return delegate.createCreateAccountStep(firstName, lastName, email, password, country, newsletterStatus);
    }

    public Step createConvertKeyToValidFikStep(Model<String> key, Model<ValidatedFik> fik)
    {
        return delegate.createConvertKeyToValidFikStep(key, fik);
    }

    public Step createCheckEnteredKeyIsFikStep(Model<String> key, Model<Boolean> isFik)
    {
        return delegate.createCheckEnteredKeyIsFikStep(key, isFik);
    }

    public Step createCheckEnteredKeyIsActivationKeyStep(Model<String> key, Model<Boolean> isActivationKey)
    {
        return delegate.createCheckEnteredKeyIsActivationKeyStep(key, isActivationKey);
    }

    /**
     * Title and text are both plain strings, so their positions alone keep them apart.
     */
    public Step createShowErrorMessageStep(String messageTitle, String messageText)
    {
        return delegate.createShowErrorMessageStep(messageTitle, messageText);
    }

    public Step createShowWarningMessageStep(String messageTitle, String messageText) {
        return delegate.createShowWarningMessageStep(messageTitle, messageText);
    }

    public Step createGetEntitlementByActivationKeyStep(Model<String> tokenModel, Model<String> activationKeyModel, Model<MWAEntitlement> destinationEntitlement)
    {
        return delegate.createGetEntitlementByActivationKeyStep(tokenModel, activationKeyModel, destinationEntitlement);
    }

    public Step createCheckForUpdatesStep(Model<BitVer[]> bitVersModel, Model<Boolean> updatesAvailable, Model<DownloadManager> downloadManagerModel) {
        return delegate.createCheckForUpdatesStep(bitVersModel, updatesAvailable, downloadManagerModel);
    }

    public Step createGetUpdatesStep(Model<String> fikModel, String releaseString, Model<Boolean> shouldUpdateModel, Model<DownloadManager> downloadManagerModel) {
        return delegate.createGetUpdatesStep(fikModel, releaseString, shouldUpdateModel, downloadManagerModel);
    }
    
    /**
     * Both Model<Boolean> arguments share a type, so their position is the only thing keeping the
     * show switch and the response holder apart.
     */
    public Step createShowQuestionMessageStep(String messageTitle,
                                              String messageText,
                                              Model<Boolean> showMessageSwitch,
                                              Model<Boolean> responseSwitch) {
        return delegate.createShowQuestionMessageStep(messageTitle, messageText, showMessageSwitch, responseSwitch);
    }

    public Step createConvertValidFikToBitVerStep(Model<ValidatedFik> validatedFikModel, Model<BitVer[]> bitVersModel) {
        return delegate.createConvertValidFikToBitVerStep(validatedFikModel, bitVersModel);
    }

    public Step createValidateLicenseFileStep(Model<String> licenseFilePathModel, Model<String> licenseFileContentsModel) {
        return delegate.createValidateLicenseFileStep(licenseFilePathModel, licenseFileContentsModel);
    }

    /**
     * Forwarded here, whereas the Linux factory replaces this step with a pass-through; which
     * behaviour results depends on the delegate supplied.
     */
    public Step createValidateLicenseServerSelectionStep(InstallOptionModel installationTypeSelected, Service service, File destinationFolder) {
        return delegate.createValidateLicenseServerSelectionStep(installationTypeSelected, service, destinationFolder);
    }

    /**
     * Ignores both arguments and the delegate, returning a new step on each call that steps back
     * on reverse visits and forward on forward visits, so the overwrite-impossibility check never
     * stops the flow.
     */
    public Step createCheckIfOverwriteImpossibleStep(final DefaultedModel<String> destinationRoot, Installer installerToBuild) {
        return new Step() {
            public void reverseVisitStep(StepCallback stepCallback) {
                stepCallback.stepBack();
            }

            public void forwardVisitStep(StepCallback stepCallback) {
                stepCallback.stepForward();
            }
        };
    }

    /**
     * Still forwarded, so the delegate's overwrite check runs even though the impossibility check
     * above is bypassed.
     */
    public Step createCheckOverwritesStep(DefaultedModel<String> destinationRoot, Installer installerToBuild) {
        return delegate.createCheckOverwritesStep(destinationRoot, installerToBuild);
    }

    public Step createCheckIfNoProductsStep(Installer installerToBuild) {
        return delegate.createCheckIfNoProductsStep(installerToBuild);
    }

    public Step createResetDownloadManagerStep(Model<DownloadManager> downloadManagerModel) {
        return delegate.createResetDownloadManagerStep(downloadManagerModel);
    }

    public Step createCheckSymbolicLinkCreationPermissionsStep(DefaultedModel<String> destinationFolder) {
        return delegate.createCheckSymbolicLinkCreationPermissionsStep(destinationFolder);
    }

    public Step createDeleteDownloadedArchivesStep(DownloadManager manager, ProductModel<AvailableProduct> selectedProducts, File destinationFolder) {
        return delegate.createDeleteDownloadedArchivesStep(manager, selectedProducts, destinationFolder);
    }

    public Step createAddDWSArchivesInDestinationStep(DefaultedModel<String> destinationRoot, Installer installerToBuild, ValidatedFik validatedFik) {
        return delegate.createAddDWSArchivesInDestinationStep(destinationRoot, installerToBuild, validatedFik);
    }

    public Step createDeleteDWSArchivesStep(DownloadManager manager, File destinationFolder, Model<CheckBoxConfiguration> deleteArchives) {
        return delegate.createDeleteDWSArchivesStep(manager, destinationFolder, deleteArchives);
    }

    /**
     * The varargs parameter arrives as an array and is forwarded as one, so a call with no options
     * gives the delegate an empty array.
     */
    public Step createApplyUninstallOptionSelection(Installer installer, InstallOption... uninstallOptionsToApply) {
        return delegate.createApplyUninstallOptionSelection(installer, uninstallOptionsToApply);
    }

    /**
     * The same Properties instance is handed to the delegate.
     */
    public Step createLaunchDeactivationStep(Installer installer, String installationFolder, Properties props) {
        return delegate.createLaunchDeactivationStep(installer, installationFolder, props);
    }

    /**
     * Password and confirmation share a type, so they are kept in interface order to avoid
     * crossing them.
     */
    public Step createConfirmPasswordsMatchStep(Model<String> passwordModel, Model<String> confirmPasswordModel) {
        return delegate.createConfirmPasswordsMatchStep(passwordModel, confirmPasswordModel);
    }

    public Step createConfirmEmailsMatchStep(Model<String> emailModel, Model<String> confirmEmailModel) {
        return delegate.createConfirmEmailsMatchStep(emailModel, confirmEmailModel);
    }

    public Step createFinishReadingArchivesStep() {
        return delegate.createFinishReadingArchivesStep();
    }

    public Step createCheckForFolderConflictStep(Model<String> destinationFolder) {
        return delegate.createCheckForFolderConflictStep(destinationFolder);
    }

    public Step createCheckInstallerRequirementsStep() {
        return delegate.createCheckInstallerRequirementsStep();
    }

    public Step createCheckUninstallerRequirementsStep() {
        return delegate.createCheckUninstallerRequirementsStep();
    }

    public Step createLicenseAgreementStep(PanelStepBuilder panelStepBuilder, Model<Boolean> licenseAgreementAccepted){
        return delegate.createLicenseAgreementStep(panelStepBuilder, licenseAgreementAccepted);
    }

}
