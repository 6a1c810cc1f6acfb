/*
 * Creates every install-wizard workflow from one set of shared collaborators, and passes itself to
 * most of them so each workflow can ask this factory for the next one. The constructor keeps the
 * collaborators, wraps the installer properties as defaults of a new Properties object, and builds
 * the initial activation properties from three of their keys. Most methods just forward their
 * arguments. createOnlineWorkflow and createDWSEnabledHasFikWorkflow each choose between two
 * workflows, and both choices depend on whether a pre-login token was present in the constructor's
 * properties.
 */
package com.mathworks.installwizard.workflow;

import com.mathworks.install.InstallOption;
import com.mathworks.install.Installer;
import com.mathworks.install.ValidatedFik;
import com.mathworks.install.service.ServiceFactory;
import com.mathworks.installwizard.command.DownloadManager;
import com.mathworks.installwizard.command.InstallCommandStepFactory;
import com.mathworks.installwizard.model.InstallModelFactory;
import com.mathworks.installwizard.model.InstallWizardContext;
import com.mathworks.installwizard.model.InstallWizardProperties;
import com.mathworks.instutil.Platform;
import com.mathworks.instutil.Registry;
import com.mathworks.instutil.licensefiles.LicenseLocationFactory;
import com.mathworks.instutil.system.HostIdProvider;
import com.mathworks.internal.dws.client.v3.BitVer;
import com.mathworks.internal.mwaws.client.v5.MWAEntitlement;
import com.mathworks.wizard.PropertyKey;
import com.mathworks.wizard.Workflow;
import com.mathworks.wizard.model.DefaultedModel;
import com.mathworks.wizard.model.FileSystem;
import com.mathworks.wizard.model.Model;

import java.io.File;
import java.util.Properties;

public abstract class AbstractInstallWorkflowFactory implements InstallWorkflowFactory {

    /**
     * Shared by nearly every workflow created here, and also used once in the constructor to
     * create the activation properties.
     */
    private final InstallModelFactory modelFactory;
    private final InstallCommandStepFactory commandStepFactory;
    private final HostIdProvider hostIdProvider;
    /**
     * Holds the constructor's properties as defaults only. This copy is consulted for the
     * pre-login token and email; the per-call properties arguments are not.
     */
    private final Properties installerProperties;
    /**
     * Activation settings assembled once in the constructor and handed to the initial workflow as
     * plain Properties.
     */
    private final InstallWizardProperties initialActivationProperties;
    private final ServiceFactory serviceFactory;
    private final LicenseLocationFactory licenseLocationFactory;
    private final Platform platform;
    private final Registry registry;

    /**
     * A null installerProperties survives the copy but fails at the first direct getProperty call
     * below.
     */
    public AbstractInstallWorkflowFactory(final InstallModelFactory modelFactory,
                                          final InstallCommandStepFactory commandStepFactory,
                                          final HostIdProvider hostIdProvider,
                                          final Properties installerProperties,
                                          final ServiceFactory serviceFactory,
                                          final LicenseLocationFactory licenseLocationFactory,
                                          final Platform platform,
                                          final Registry registry) {
        this.modelFactory = modelFactory;
        this.commandStepFactory = commandStepFactory;
        this.hostIdProvider = hostIdProvider;
        this.platform = platform;
        this.registry = registry;
        // new Properties(defaults) starts empty and falls back to the given object on lookup.
        // Later changes to the caller's object therefore still show through getProperty, while
        // writes made here never reach the caller's object.
        this.installerProperties = new Properties(installerProperties);
        this.serviceFactory = serviceFactory;

        // Values are read from the raw argument, so a missing LWS, AWS or activation-file key
        // hands null to the matching setter.
        this.initialActivationProperties = this.modelFactory.createProperties();
        initialActivationProperties.setLWS(installerProperties.getProperty(PropertyKey.LWS.get()));
        initialActivationProperties.setAWS(installerProperties.getProperty(PropertyKey.AWS.get()));
        initialActivationProperties.setPropertiesFile(installerProperties.getProperty(PropertyKey.ACTIVATION_PROPERTIES_FILE.get()));
        this.licenseLocationFactory = licenseLocationFactory;
    }

    @Override
    public final Workflow createInitialWorkflow(final File libDir, final File[] archiveDirectories) {
        // This InitialWorkflow is the one in this package, not the uninstaller's class of the same
        // name. It receives the activation properties taken from getProperties on each call.
        return new InitialWorkflow(modelFactory, commandStepFactory, this, libDir, archiveDirectories, initialActivationProperties.getProperties());
    }

    @Override
    public final Workflow createNoFikWorkflow() {
        // Only the host id provider is passed; this workflow is not given this factory.
        return new NoFikWorkflow(hostIdProvider);
    }

    @Override
    public final Workflow createHasFikWorkflow(final String fik, final Properties properties) {
        // This overload carries no context, unlike the HasFikWorkflow chosen in
        // createDWSEnabledHasFikWorkflow.
        return new HasFikWorkflow(modelFactory, commandStepFactory, this, fik, properties);
    }

    @Override
    public final Workflow createTypicalWorkflow(final Installer install, final Properties installerProperties, final ValidatedFik fik, final InstallWizardContext context, final DownloadManager downloadManager) {
        // Only the typical path also receives the platform and the registry.
        return new TypicalWorkflow(modelFactory, commandStepFactory, this, install, installerProperties, fik, context, downloadManager, platform, registry);
    }

    @Override
    public final Workflow createCustomWorkflow(final Installer install, final Properties installerProperties, final ValidatedFik fik, final InstallWizardContext context, final DownloadManager downloadManager) {
        // Unlike the typical path, the download manager is passed before the FIK here.
        return new CustomWorkflow(modelFactory, commandStepFactory, this, install, installerProperties, downloadManager, fik, context);
    }

    @Override
    public final Workflow createInstallationWorkflow(final Installer installer, final File installationFolder, final InstallWizardContext context, final Properties installerProperties, final ValidatedFik fik, final InstallOption[] installOptions, final DownloadManager downloadManager) {
        // The installation and custom-options workflows take the same arguments. The
        // custom-options one additionally gets a license manager service and the license location
        // factory.
        return new InstallationWorkflow(modelFactory, commandStepFactory, this, installer, installationFolder, context, installerProperties, fik, installOptions,
                downloadManager);
    }

    @Override
    public final Workflow createCustomOptionsWorkflow(final Installer installer, final File installationFolder, final InstallWizardContext context, final Properties installerProperties, final ValidatedFik fik, final InstallOption[] installOptions, final DownloadManager downloadManager) {
        // A new license manager service is requested from the service factory on every call.
        return new CustomOptionsWorkflow(modelFactory, commandStepFactory, this, installer, installationFolder, context, installerProperties, fik, installOptions, serviceFactory.createLicenseManagerService(), downloadManager, licenseLocationFactory);
    }

    @Override
    public final Workflow createOnlineWorkflow(final Properties installerProperties) {

        // The check reads the constructor-time properties, not the installerProperties argument,
        // so a token supplied only in the argument does not select the pre-logged-in path.
        if (isPreLoggedIn()){
            // Example: stored properties holding a token and an email give a
            // PreLoggedInOnlineWorkflow carrying both, with the argument passed as its properties.
            // Without a token, the plain OnlineWorkflow below is used.
            return new PreLoggedInOnlineWorkflow(modelFactory, commandStepFactory, this, installerProperties, getPreLoggedInToken(this.installerProperties), this.installerProperties.getProperty(PropertyKey.EMAIL.get()));
        }

        return new OnlineWorkflow(modelFactory, commandStepFactory, this, installerProperties);
    }

    @Override
    public final Workflow createLoginPanelWorkflow(final Properties installerProperties) {
        return new LoginPanelWorkflow(modelFactory, commandStepFactory, this, installerProperties);
    }

    private boolean isPreLoggedIn(){
        // Any non-null token counts as logged in, including an empty string.
        return getPreLoggedInToken(this.installerProperties) != null;
    }

    /**
     * Static, so it reads whichever Properties it is given; both callers pass the stored copy.
     */
    private static String getPreLoggedInToken(Properties properties){
        return properties.getProperty(PropertyKey.TOKEN.get());
    }

    @Override
    public final Workflow createLoginWorkflow(final String email, final String password, final Properties installerProperties) {
        return new LoginWorkflow(modelFactory, commandStepFactory, this, email, password, installerProperties);
    }

    @Override
    public final Workflow createEntitlementSelectionWorkflow(final MWAEntitlement[] entitlements, final String email, final Properties installerProperties) {
        return new EntitlementSelectionWorkflow(modelFactory, commandStepFactory, this, entitlements, email, installerProperties);
    }

    @Override
    public final Workflow createOfflineFikWorkflow(final String fik, final Properties installerProperties) {
        return new OfflineFikWorkflow(modelFactory, commandStepFactory, this, fik, installerProperties);
    }

    @Override
    public final Workflow createOfflineInvalidFikWorkflow(final String fik, final Properties installerProperties) {
        return new OfflineInvalidFikWorkflow(modelFactory, commandStepFactory, this, fik, installerProperties);
    }

    @Override
    public final Workflow createOfflineActivationKeyWorkflow() {
        return new OfflineActivationKeyWorkflow(commandStepFactory);
    }

    @Override
    public final Workflow createOnlineFikWorkflow(final String fik, final Properties installerProperties) {
        return new OnlineFikWorkflow(modelFactory, commandStepFactory, this, fik, installerProperties);
    }

    @Override
    public final Workflow createOnlineInvalidFikWorkflow(final String fik, final Properties installerProperties) {
        return new OnlineInvalidFikWorkflow(modelFactory, commandStepFactory, this, fik, installerProperties);
    }

    @Override
    public final Workflow createOnlineActivationKeyWorkflow(final String activationKey, final Properties installerProperties) {
        return new OnlineActivationKeyWorkflow(modelFactory, commandStepFactory, this, activationKey, installerProperties);
    }

    @Override
    public final Workflow createHasActivationKeyWorkflow(final String activationKey, final String email, final Properties installerProperties) {
        return new HasActivationKeyWorkflow(modelFactory, commandStepFactory, this, activationKey, email, installerProperties);
    }

    @Override
    public final Workflow createCreateAccountWorkflow(final Properties installerProperties) {
        return new CreateAccountWorkflow(modelFactory, commandStepFactory, this, installerProperties);
    }

    @Override
    public final Workflow createHasEntitlementWorkflow(final MWAEntitlement entitlement, final String email, final Properties installerProperties) {
        return new HasEntitlementWorkflow(modelFactory, commandStepFactory, this, entitlement, email, installerProperties);
    }

    @Override
    public final Workflow createProvideActivationKeyWorkflow(final String unlockUrl, final Properties installerProperties) {
        return new ProvideActivationKeyWorkflow(modelFactory, commandStepFactory, this, unlockUrl, installerProperties);
    }

    @Override
    public final Workflow createDWSEnabledHasFikWorkflow(final String fik, final BitVer[] bitVerArray, final String dwsUser, final String licenseNumber, final Properties installerProperties) {
        // The context is created on both paths so either workflow gets one built from licenseNumber.
        final InstallWizardContext context = modelFactory.createContext(licenseNumber);
        // DWS is used only with a non-empty user, at least one BitVer and no pre-login token;
        // otherwise it falls back to the plain FIK workflow. A null bitVerArray with a non-empty
        // user throws here.
        if ((dwsUser != null && !"".equalsIgnoreCase(dwsUser)) && (bitVerArray.length != 0) && !isPreLoggedIn()) {
            // Example: user "u", one BitVer and no token take this branch, while user "" or an
            // empty array falls through to the plain workflow below.
            return new DWSEnabledHasFikWorkflow(modelFactory, commandStepFactory, this, fik, bitVerArray, dwsUser, licenseNumber, context, installerProperties);
        } else {
            // The context built from the license number is still passed on this fallback path.
            return new HasFikWorkflow(modelFactory, commandStepFactory, this, fik, context, installerProperties);
        }
    }

    @Override
    public final Workflow createBuildInstallerWorkflow(final Properties properties, final ValidatedFik validatedFik, final String labelText, final InstallWizardContext context, final Model<DownloadManager> downloadManager) {
        // The download manager arrives as a Model, which BuildInstallerWorkflow unwraps only when
        // it creates its branch.
        return new BuildInstallerWorkflow(modelFactory, commandStepFactory, this, properties, validatedFik, labelText, context, downloadManager);
    }

    @Override
    public final Workflow createProductSelectionWorkflow(final Properties properties, final DownloadManager downloadManager, final Installer installer, final ValidatedFik fik, final InstallWizardContext context, final DefaultedModel<String> fileKey, final FileSystem fileSystem) {
        return new ProductSelectionWorkflow(modelFactory, commandStepFactory, this, properties, downloadManager, installer, fik, context, fileKey, fileSystem);
    }

    /**
     * Unlike the other creators here, this one is not final, so a subclass may replace it; the
     * same holds for createEmailVerificationWorkflow and createPostInstallationWorkflow.
     */
    @Override
    public Workflow createEmailVerificationLoginWorkflow(final Properties installerProperties, final Model<String> unlockURL, final Model<String> fik, final Model<String> email){
        return new EmailVerificationLoginWorkflow(modelFactory, commandStepFactory, this, unlockURL, fik, email, installerProperties);
    }

    @Override
    public Workflow createEmailVerificationWorkflow(final Properties installerProperties, final Model<String> unlockURL, final Model<String> fik, final Model<String> email){
        return new EmailVerificationWorkflow(modelFactory, commandStepFactory, this, unlockURL, fik, email, installerProperties);
    }

    @Override
    public Workflow createPostInstallationWorkflow(Properties installProperties, File installationFolder, InstallWizardContext context, ValidatedFik fik, Installer install, InstallOption[] installOptions, DownloadManager downloadManager) {
        // The post-installation workflow is not given this factory. Its arguments are also passed
        // in a different order from this method's parameters.
        return new PostInstallationWorkflow(modelFactory, commandStepFactory, installProperties, installationFolder, context, install, installOptions, fik, downloadManager);
    }
}
