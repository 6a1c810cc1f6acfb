package com.mathworks.wizard.ui.panels;

import com.mathworks.wizard.Step;
import com.mathworks.wizard.model.AccessibleTableFormat;
import com.mathworks.wizard.model.BackgroundTask;
import com.mathworks.wizard.model.ConnectionMode;
import com.mathworks.wizard.model.DefaultedModel;
import com.mathworks.wizard.model.FileSystem;
import com.mathworks.wizard.model.InstallOptionModel;
import com.mathworks.wizard.model.Model;
import com.mathworks.wizard.model.ProductModel;
import com.mathworks.wizard.model.ProductTableFormat;
import com.mathworks.wizard.ui.CheckBoxConfiguration;

import java.io.File;

/**
 * Stand-in for the wizard framework: builds the panel steps of the wizard. Each panel shows the values of its models, lets the user
 * change them, and checks them before the wizard goes on.
 */
public interface PanelStepBuilder {
    /**
     * The proxy step is visited when the online mode is chosen, before the wizard goes on.
     */
    Step buildWelcomeStep(Model<ConnectionMode> connectionMode, Step proxyConnectStep);

    Step buildTypicalCustomStep(Model<Boolean> customSwitch, String typicalLabel);

    Step buildFolderSelectionStep(DefaultedModel<String> folder, FileSystem fileSystem);

    Step buildLicenseFilePanelStep(Model<String> licenseFilePath);

    Step buildLicenseAgreementStep(Model<Boolean> agreed, String licenseAgreementText);

    Step buildLicenseServicePanelStep(InstallOptionModel licenseService, String serviceName, String serviceLocation,
                                      File licenseFile);

    Step buildInstallationOptionsStep(InstallOptionModel desktopShortcut, InstallOptionModel startMenuShortcut);

    Step buildSymlinkOnlyInstallationOptionsStep(InstallOptionModel symbolicLink);

    <T> Step buildProductSelectionStep(ProductModel<T> products, ProductTableFormat<T> tableFormat, FileSystem fileSystem);

    <T> Step buildUninstallerProductSelectionStep(ProductModel<T> products, ProductTableFormat<T> tableFormat,
                                                  InstallOptionModel... uninstallOptions);

    /**
     * The key panel: whether the user has a File Installation Key, and the key.
     */
    Step buildFileInstallationKeyStep(Model<Boolean> hasFik, Model<String> fik);

    /**
     * Shown to a user without a key: the host id to ask for one with. It is the end of the wizard.
     */
    Step buildNoFikStep(String hostId);

    Step buildConfirmationStep(String confirmationText);

    Step buildStatusStep(BackgroundTask task, boolean uninstall);

    Step buildFinishStep(String notes, Model<CheckBoxConfiguration> launchActivation,
                         Model<CheckBoxConfiguration> deleteDownloadedArchives);

    Step buildUninstallerFinishStep();

    Step buildLoginStep(Model<String> email, Model<String> password, Model<Boolean> createAccount);

    Step buildCreateAccountStep(Model<String> firstName, Model<String> lastName, Model<String> email,
                                Model<String> confirmEmail, Model<String> password, Model<String> confirmPassword,
                                Model<String> country, Model<Boolean> newsletter);

    <T> Step buildEntitlementSelectionStep(T[] entitlements, AccessibleTableFormat<T> tableFormat, Model<T> selected);

    Step buildActivationKeyStep(Model<String> activationKey);

    /**
     * Asks the user to verify the email address at the given page before logging in.
     */
    Step buildEmailVerificationStep(Model<String> email, Model<String> verificationUrl);
}
