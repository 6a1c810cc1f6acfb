/*
 * Builds the install wizard's models, tasks, table formats and contexts, seeding many models from
 * a private copy of the injected properties so that command-line or input-file settings override
 * each model's own defaults. Some creators only delegate to the injected file system, folder and
 * task factories. The rest read one property key and turn its text into a selection, a flag or a
 * checkbox state. Whether the wizard runs interactively, read from the mode property, decides
 * three things: the custom-button switch, the fallback connection mode and whether the activation
 * checkbox starts selected. The product model has any product.* keys applied against the
 * installer's available products before it is returned.
 */
package com.mathworks.installwizard.model;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.mathworks.install.AvailableProduct;
import com.mathworks.install.InstallConfiguration;
import com.mathworks.install.InstallOption;
import com.mathworks.install.InstallOptionType;
import com.mathworks.install.Installer;
import com.mathworks.install.ValidatedFik;
import com.mathworks.installwizard.InstallWizardPropertyKey;
import com.mathworks.installwizard.command.DownloadManager;
import com.mathworks.instutil.Downloader;
import com.mathworks.instutil.Platform;
import com.mathworks.instutil.Registry;
import com.mathworks.instutil.logging.AppLogger;
import com.mathworks.internal.mwaws.client.v5.MWAEntitlement;
import com.mathworks.net.hyperlink.HyperlinkProvider;
import com.mathworks.webproxy.ProxyConfiguration;
import com.mathworks.wizard.NormalizedProperties;
import com.mathworks.wizard.PropertyKey;
import com.mathworks.wizard.model.AccessibleTableFormat;
import com.mathworks.wizard.model.BackgroundTask;
import com.mathworks.wizard.model.ConnectionMode;
import com.mathworks.wizard.model.DefaultedModel;
import com.mathworks.wizard.model.FileSystem;
import com.mathworks.wizard.model.InstallOptionModel;
import com.mathworks.wizard.model.Model;
import com.mathworks.wizard.model.ModelImpl;
import com.mathworks.wizard.model.ProductModel;
import com.mathworks.wizard.model.ProductTableFormat;
import com.mathworks.wizard.ui.CheckBoxConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Implementation of the UI Model factory.
 * <p>
 * Purpose: Factory for the MATLAB Install Wizard model classes.
 */
final class InstallModelFactoryImpl implements InstallModelFactory {

    /**
     * Built with the injected properties as its defaults, so getProperty and propertyNames fall
     * through to every injected key.
     */
    private final Properties properties;

    private final InstallFileSystemFactory fileSystemFactory;
    private final InstallFolderModelFactory folderModelFactory;

    private final InstallTaskFactory taskFactory;
    private final InstallConfiguration installConfiguration;

    private final ProxyConfiguration proxyConfiguration;
    private final String archString;

    private final Downloader downloader;
    private final Platform platform;

    private final Registry registry;
    private final HyperlinkProvider hyperlinkProvider;
    /**
     * Keys with this prefix name products to install. The rest of the key is the product name with
     * spaces and hyphens turned into underscores, as getPropertyName builds it.
     */
    private static final String PRODUCT_PROPERTY_PREFIX = "product.";

    @Inject
    InstallModelFactoryImpl(Properties properties,
                       ProxyConfiguration proxyConfiguration,
                       InstallFileSystemFactory fileSystemFactory,
                       InstallFolderModelFactory installFolderModelFactory,
                       final InstallTaskFactory taskFactory,
                       InstallConfiguration installConfiguration,
                       Downloader downloader,
                       Platform platform,
                       Registry registry,
                       HyperlinkProvider hyperlinkProvider,
                       @Named("archString") String archString) {
        this.platform = platform;
        this.registry = registry;
        this.hyperlinkProvider = hyperlinkProvider;
        this.properties = new Properties(properties);
        this.proxyConfiguration = proxyConfiguration;
        this.fileSystemFactory = fileSystemFactory;
        this.folderModelFactory = installFolderModelFactory;
        this.taskFactory = taskFactory;
        this.installConfiguration = installConfiguration;
        this.downloader = downloader;
        this.archString = archString;
    }

    public FileSystem createFileSystem(Installer installer, DefaultedModel<String> folderModel, DownloadManager downloadManager) {
        return fileSystemFactory.createFileSystem(installer, folderModel, downloadManager);
    }

    public ProductTableFormat<AvailableProduct> createProductTableFormat(ProductModel<AvailableProduct> productModel, DownloadManager downloadManager) {
        return new AvailableProductTableFormat(productModel, downloadManager);
    }

    /**
     * With no product.* key, each product keeps its own selection. With such keys, only the named
     * products keep their selection. If any named product is not available, every product is
     * deselected. Example: keys product.Foo_Bar and product.Baz against available products "Foo
     * Bar" and "Qux" leave product.Baz unmatched, so both products are deselected. With
     * product.Foo_Bar alone, "Qux" is deselected and "Foo Bar" keeps its selection.
     */
    public ProductModel<AvailableProduct> createProductModel(Installer installer, DownloadManager downloadManager) {

        final ProductModel<AvailableProduct> productModel = new AvailableProductModel(installer, downloadManager);
        final Collection<AvailableProduct> availableProducts = productModel.getAvailable();

        boolean productRequested = false;
        // Only key presence is tested later, so the values are left empty. propertyNames also
        // yields keys that come from the injected defaults.
        final Properties productProperties = new NormalizedProperties();
        Enumeration<?> propertyNames = properties.propertyNames();
        while (propertyNames.hasMoreElements()) {
            String key = (String) propertyNames.nextElement();
            if (key.startsWith(PRODUCT_PROPERTY_PREFIX)) {
                productProperties.setProperty(key, "");
            }
        }

        // Each key that matches an available product is removed, so what remains are requested
        // names the installer does not offer.
        if (!productProperties.isEmpty()) {
            productRequested = true;
            for (AvailableProduct product : availableProducts) {
                String propertyName = getPropertyName(product);
                if (productProperties.containsKey(propertyName)) {
                    productProperties.remove(propertyName);
                }
            }
        }

        // True only when product keys exist and at least one of them named no available product.
        boolean forceDeselection = (productRequested && !productProperties.isEmpty());
        for (AvailableProduct product : availableProducts) {
            if (forceDeselection) {
                product.setSelected(false);
            } else if (product.getProductNumber() == 0) {
                product.setSelected(Boolean.valueOf(properties.getProperty(InstallWizardPropertyKey.LMGR_FILES.get(), Boolean.toString(product.isSelected()))));
            } else if (productRequested && properties.getProperty(getPropertyName(product)) == null) {
                product.setSelected(false);
            }
        }

        return productModel;
    }

    private static String getPropertyName(AvailableProduct product) {
        // Example: "Foo Bar-X" becomes "product.Foo_Bar_X".
        return PRODUCT_PROPERTY_PREFIX + product.getName().replaceAll("[ -]", "_");
    }

    /**
     * Empty string when the file installation key property is absent.
     */
    public Model<String> createFikModel() {
        return new ModelImpl<String>(properties.getProperty(InstallWizardPropertyKey.FILE_INSTALLATION_KEY.get(), ""));
    }

    /**
     * True whenever the key is set at all, even to an empty value, which createFikModel cannot
     * tell apart from an absent key.
     */
    public Model<Boolean> createHasFikSwitch() {
        return new ModelImpl<Boolean>(properties.getProperty(InstallWizardPropertyKey.FILE_INSTALLATION_KEY.get()) != null);
    }

    /**
     * Agreement holds only for a case-insensitive "yes"; an absent property falls back to "no".
     */
    public Model<Boolean> createAgreeToLicenseSwitch() {
        return new ModelImpl<Boolean>(properties.getProperty(InstallWizardPropertyKey.LICENSE.get(), "no").equalsIgnoreCase("yes"));
    }

    /**
     * The option keeps its own selection when the property is absent, and Boolean.valueOf
     * deselects it for any value other than a case-insensitive "true", such as "yes". The start
     * menu, license service and delete-preferences creators follow the same pattern.
     */
    public InstallOptionModel createDesktopOptionModel(InstallOption installOption) {
        InstallOptionModel optionModel = new InstallOptionModelImpl(installOption);
        optionModel.setSelected(Boolean.valueOf(properties.getProperty(InstallWizardPropertyKey.DESKTOP_SHORTCUT.get(), Boolean.toString(optionModel.isSelected()))));
        return optionModel;
    }

    public InstallOptionModel createStartMenuOptionModel(InstallOption installOption) {
        InstallOptionModel optionModel = new InstallOptionModelImpl(installOption);
        optionModel.setSelected(Boolean.valueOf(properties.getProperty(InstallWizardPropertyKey.START_MENU_SHORTCUT.get(), Boolean.toString(optionModel.isSelected()))));
        return optionModel;
    }

    public InstallOptionModel createLicenseServiceModel(InstallOption installOption) {
        InstallOptionModel licenseServiceModel = new InstallOptionModelImpl(installOption);
        licenseServiceModel.setSelected(Boolean.valueOf(properties.getProperty(InstallWizardPropertyKey.LMGR_SERVICE.get(), Boolean.toString(licenseServiceModel.isSelected()))));
        return licenseServiceModel;
    }

    public DownloadManager createDownloadManager(AppLogger logger) {
        return new DownloadManagerImpl(downloader, logger, proxyConfiguration, archString);
    }

    /**
     * Can only deselect: a "bat" property of "true" clears the selection, and any other value
     * leaves the option's default.
     */
    public InstallOptionModel createSymbolicLinkOptionModel(InstallOption installOption) {
        InstallOptionModelImpl symbolicLinkOptionModel = new InstallOptionModelImpl(installOption);

        if (Boolean.valueOf(properties.getProperty("bat", "false"))) {
            symbolicLinkOptionModel.setSelected(false);
        }

        return symbolicLinkOptionModel;
    }

    /**
     * Builds models only for options of type DELETE_PREFERENCES, in input order, each selected
     * from the preferences property. Other options are skipped, and the result is an empty array
     * when none match.
     */
    public InstallOptionModel[] createDeletePreferencesOptionModels(InstallOption... installOptions) {
        final Collection<InstallOptionModel> installModels = new ArrayList<InstallOptionModel>();
        for (InstallOption installOption : installOptions) {
            if (InstallOptionType.DELETE_PREFERENCES.equals(installOption.getType())) {
                InstallOptionModelImpl deletePreferencesModel = new InstallOptionModelImpl(installOption);
                deletePreferencesModel.setSelected(Boolean.valueOf(properties.getProperty(InstallWizardPropertyKey.PREFS.get(), Boolean.toString(deletePreferencesModel.isSelected()))));
                installModels.add(deletePreferencesModel);
            }
        }
        return installModels.toArray(new InstallOptionModel[installModels.size()]);
    }

    public InstallOption[] getUninstallOptions(InstallOption... installOptions) {
        return installConfiguration.getUninstallOptions(installOptions);
    }

    /**
     * Unlike the desktop option, an absent property counts as "true". The option therefore keeps
     * its default unless the value is set to something other than "true".
     */
    public InstallOptionModel createFileAssociationOptionModel(InstallOption installOption) {
        InstallOptionModel setFileAssociationModel = new InstallOptionModelImpl(installOption);
        if (!Boolean.valueOf(properties.getProperty(InstallWizardPropertyKey.SET_FILE_ASSOCIATIONS.get(), "true")))
            setFileAssociationModel.setSelected(false);
        return setFileAssociationModel;
    }

    /**
     * Custom installs are offered only in non-interactive mode, and only when the configuration
     * allows choosing between typical and custom.
     */
    public Model<Boolean> createCustomSwitch() {
        boolean hideCustomButton = isInteractive() || !installConfiguration.canChooseTypicalOrCustom();
        return new ModelImpl<Boolean>(!hideCustomButton);
    }

    /**
     * Matches the property case-insensitively against each constant's toString. A missing or
     * unrecognized value falls back to ONLINE in interactive mode and to OFFLINE otherwise.
     */
    public Model<ConnectionMode> createConnectionModeModel() {
        String mode = properties.getProperty(PropertyKey.CONNECTION_MODE.get());
        for (ConnectionMode connectionMode : ConnectionMode.values()) {
            if (connectionMode.toString().equalsIgnoreCase(mode))
                return new ModelImpl<ConnectionMode>(connectionMode);
        }
        return new ModelImpl<ConnectionMode>(isInteractive() ? ConnectionMode.ONLINE : ConnectionMode.OFFLINE);
    }

    /**
     * Hidden unless both the validated file installation key and the installer allow activation.
     * When shown, it starts selected in interactive mode or when an activation properties file is
     * given, and unselected otherwise.
     */
    public Model<CheckBoxConfiguration> createActivateCheckBoxConfigurationModel(ValidatedFik validatedFik, Installer installer) {
        final CheckBoxConfiguration checkBoxConfiguration;
        if (!canActivate(validatedFik, installer)) {
            checkBoxConfiguration = CheckBoxConfiguration.NOT_VISIBLE;
        } else {
            checkBoxConfiguration = createActivatableCheckBoxConfiguration();
        }
        return createConfiguration(checkBoxConfiguration);
    }

    private CheckBoxConfiguration createActivatableCheckBoxConfiguration() {
        return isInteractive() || propertyDefined(PropertyKey.ACTIVATION_PROPERTIES_FILE) ?
                CheckBoxConfiguration.SELECTED : CheckBoxConfiguration.VISIBLE_NOT_SELECTED;
    }

    /**
     * An empty value counts as undefined, the same as a missing key.
     */
    private boolean propertyDefined(PropertyKey propertyKey) {
        return !"".equals(properties.getProperty(propertyKey.get(), ""));
    }

    private boolean canActivate(ValidatedFik validatedFik, Installer installer) {
        return validatedFik.canActivate() && installer.canActivate(installConfiguration);
    }

    private static ModelImpl<CheckBoxConfiguration> createConfiguration(
            CheckBoxConfiguration checkBoxConfiguration) {
        return new ModelImpl<CheckBoxConfiguration>(checkBoxConfiguration);
    }

    /**
     * The checkbox never starts selected here; at most it becomes visible.
     */
    public Model<CheckBoxConfiguration> createDeleteCheckBoxConfigurationModel(Installer installer, DownloadManager downloadManager) {
        long downloadedBytes = downloadManager.getBytesDownloaded();
        // Only offer to delete downloaded files if downloading has occurred.
        if (downloadedBytes > 0) {
            return createConfiguration(CheckBoxConfiguration.VISIBLE_NOT_SELECTED);
        }
        return createConfiguration(CheckBoxConfiguration.NOT_VISIBLE);
    }

    /**
     * Mode defaults to interactive when unset; any other value, ignoring case, counts as
     * non-interactive.
     */
    private boolean isInteractive() {
        return properties.getProperty(PropertyKey.MODE.get(), "interactive").equalsIgnoreCase("interactive");
    }

    public BackgroundTask createInstallTask(Installer installer, File destination) {
        return taskFactory.createInstallTask(installer, destination);
    }

    public BackgroundTask createUninstallTask(Installer installer, File destination) {
        return taskFactory.createUninstallTask(installer, destination);
    }

    public DefaultedModel<String> createFolderModel() {
        return folderModelFactory.createFolderModel();
    }


    public AccessibleTableFormat<MWAEntitlement> createEntitlementTableFormat() {
        return new EntitlementTableFormatImpl();
    }

    public InstallWizardProperties createProperties(Properties properties) {
        return new InstallWizardPropertiesImpl(properties);
    }

    public InstallWizardProperties createProperties() {
        return new InstallWizardPropertiesImpl();
    }

    /**
     * Empty string when no license file path is set.
     */
    public Model<String> createLicenseFileModel() {
        return new ModelImpl<String>(properties.getProperty(PropertyKey.LICENSE_FILE_PATH.get(),""));
    }

    /**
     * Builds an offline context, which has no license number. Both context creators pass the
     * platform's arch string, not the injected archString that download managers get.
     */
    public InstallWizardContext createContext() {
        return new OfflineInstallWizardContext(installConfiguration, hyperlinkProvider, platform.getArchString());
    }

    public InstallWizardContext createContext(String licenseNumber) {
        return new OnlineInstallWizardContext(installConfiguration, hyperlinkProvider, licenseNumber, platform.getArchString());
    }

    /**
     * The destination property replaces the displayed folder only when the configuration lets the
     * folder change for this platform, registry and installer; otherwise the folder factory's
     * value stands. With no destination property, the current displayed value is set back onto
     * itself.
     */
    public DefaultedModel<String> createDisplayedFolderModel(DefaultedModel<String> folderModel, Installer installer) {
        final DefaultedModel<String> displayedFolderModel = folderModelFactory.createDisplayedFolderModel(folderModel, installer);
        if (installConfiguration.canChangeFolder(platform, registry, installer)) {
            final String folderFilePath = properties.getProperty(InstallWizardPropertyKey.DESTINATION.get(), displayedFolderModel.get());
            displayedFolderModel.set(folderFilePath);
        }
        return displayedFolderModel;
    }

}
