/*
 * Declares every workflow the install wizard can move to. Each workflow's createNewBranch calls
 * one of these methods with what its steps collected. The methods thread the properties, the
 * validated key, the context and the download manager from workflow to workflow. The shown callers
 * pass the session token where a parameter is named email or an unlock URL, so the parameter names
 * do not always describe the values.
 */
package com.mathworks.installwizard.workflow;

import com.mathworks.install.InstallOption;
import com.mathworks.install.Installer;
import com.mathworks.install.ValidatedFik;
import com.mathworks.installwizard.command.DownloadManager;
import com.mathworks.installwizard.model.InstallWizardContext;
import com.mathworks.internal.dws.client.v3.BitVer;
import com.mathworks.internal.mwaws.client.v5.MWAEntitlement;
import com.mathworks.wizard.Workflow;
import com.mathworks.wizard.model.DefaultedModel;
import com.mathworks.wizard.model.FileSystem;
import com.mathworks.wizard.model.Model;

import java.io.File;
import java.util.Properties;

/**
 * Creates the workflows of the install wizard; each workflow asks it for the branch that follows.
 */
public interface InstallWorkflowFactory {
    /**
     * Entry point. It takes the library folder and the archive folders, with no properties yet.
     */
    Workflow createInitialWorkflow(File libDir, File[] archiveDirectories);

    Workflow createOfflineWorkflow(Properties properties);

    /**
     * Takes no arguments, so that branch can work only from what its own implementation supplies.
     */
    Workflow createNoFikWorkflow();

    /**
     * Called with the raw key text. Validation happens in the workflow it returns.
     */
    Workflow createHasFikWorkflow(String fik, Properties properties);

    /**
     * The typical and custom methods take the same arguments. Only which workflow comes back
     * differs.
     */
    Workflow createTypicalWorkflow(Installer install, Properties installerProperties, ValidatedFik fik,
                                   InstallWizardContext context, DownloadManager downloadManager);

    Workflow createCustomWorkflow(Installer install, Properties installerProperties, ValidatedFik fik,
                                  InstallWizardContext context, DownloadManager downloadManager);

    /**
     * Install options come as an array. InstallationWorkflow keeps its own copy of that array.
     */
    Workflow createInstallationWorkflow(Installer installer, File installationFolder, InstallWizardContext context,
                                        Properties installerProperties, ValidatedFik fik, InstallOption[] installOptions,
                                        DownloadManager downloadManager);

    Workflow createCustomOptionsWorkflow(Installer installer, File installationFolder, InstallWizardContext context,
                                         Properties installerProperties, ValidatedFik fik, InstallOption[] installOptions,
                                         DownloadManager downloadManager);

    Workflow createOnlineWorkflow(Properties installerProperties);

    Workflow createLoginPanelWorkflow(Properties installerProperties);

    /**
     * LoginPanelWorkflow calls this with the email and password from the login panel.
     */
    Workflow createLoginWorkflow(String email, String password, Properties installerProperties);

    /**
     * LoginWorkflow calls this only when the entitlement array is non-empty, with the token in
     * place of the email.
     */
    Workflow createEntitlementSelectionWorkflow(MWAEntitlement[] entitlements, String email, Properties installerProperties);

    Workflow createOfflineFikWorkflow(String fik, Properties installerProperties);

    Workflow createOfflineInvalidFikWorkflow(String fik, Properties installerProperties);

    /**
     * Takes no arguments. OfflineWorkflow uses it when the offline key is an activation key.
     */
    Workflow createOfflineActivationKeyWorkflow();

    Workflow createOnlineFikWorkflow(String fik, Properties installerProperties);

    Workflow createOnlineInvalidFikWorkflow(String fik, Properties installerProperties);

    Workflow createOnlineActivationKeyWorkflow(String activationKey, Properties installerProperties);

    /**
     * OnlineActivationKeyWorkflow passes the token read from the properties as the second
     * argument.
     */
    Workflow createHasActivationKeyWorkflow(String activationKey, String email, Properties installerProperties);

    Workflow createCreateAccountWorkflow(Properties installerProperties);

    /**
     * HasActivationKeyWorkflow passes its session token as the second argument.
     */
    Workflow createHasEntitlementWorkflow(MWAEntitlement entitlement, String email, Properties installerProperties);

    /**
     * LoginWorkflow passes the token here when the account has no entitlements.
     */
    Workflow createProvideActivationKeyWorkflow(String unlockUrl, Properties installerProperties);

    /**
     * OnlineFikWorkflow supplies the BitVer entries built from the key and "0" or an entitlement's
     * license number.
     */
    Workflow createDWSEnabledHasFikWorkflow(String fik, BitVer[] bitVerArray, String dwsUser, String licenseNumber,
                                            Properties installerProperties);

    /**
     * The download manager is passed as a model, not a value.
     */
    Workflow createBuildInstallerWorkflow(Properties properties, ValidatedFik validatedFik, String labelText,
                                          InstallWizardContext context, Model<DownloadManager> downloadManager);

    /**
     * This method takes the only defaulted model in this interface, the file key, along with a
     * file system.
     */
    Workflow createProductSelectionWorkflow(Properties properties, DownloadManager downloadManager, Installer installer,
                                            ValidatedFik fik, InstallWizardContext context,
                                            DefaultedModel<String> fileKey, FileSystem fileSystem);

    /**
     * The two email-verification methods take models rather than plain strings for the unlock URL,
     * key and email.
     */
    Workflow createEmailVerificationLoginWorkflow(Properties installerProperties, Model<String> unlockURL,
                                                  Model<String> fik, Model<String> email);

    Workflow createEmailVerificationWorkflow(Properties installerProperties, Model<String> unlockURL,
                                             Model<String> fik, Model<String> email);

    /**
     * InstallationWorkflow calls this with the same folder, context, key, installer, options and
     * download manager it installed with.
     */
    Workflow createPostInstallationWorkflow(Properties installProperties, File installationFolder,
                                            InstallWizardContext context, ValidatedFik fik, Installer install,
                                            InstallOption[] installOptions, DownloadManager downloadManager);
}
