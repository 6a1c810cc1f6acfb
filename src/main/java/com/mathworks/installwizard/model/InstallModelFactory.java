package com.mathworks.installwizard.model;

import com.mathworks.install.AvailableProduct;
import com.mathworks.install.InstallOption;
import com.mathworks.install.Installer;
import com.mathworks.install.ValidatedFik;
import com.mathworks.installwizard.command.DownloadManager;
import com.mathworks.instutil.logging.AppLogger;
import com.mathworks.internal.mwaws.client.v5.MWAEntitlement;
import com.mathworks.wizard.model.AccessibleTableFormat;
import com.mathworks.wizard.model.ConnectionMode;
import com.mathworks.wizard.model.InstallOptionModel;
import com.mathworks.wizard.model.Model;
import com.mathworks.wizard.model.ProductModel;
import com.mathworks.wizard.model.ProductTableFormat;
import com.mathworks.wizard.ui.CheckBoxConfiguration;

import java.util.Properties;

/**
 * Acts as one factory for the install wizard's models, contexts, table formats and download
 * manager, and inherits file-system, folder-model and install-task creation as well. Several
 * methods take an Installer or DownloadManager that the caller already holds, so the objects built
 * from them share that state.
 */
public interface InstallModelFactory extends InstallFileSystemFactory,
        InstallFolderModelFactory, InstallTaskFactory {
    /**
     * One overload takes the license number to show in the confirmation and the other does not.
     */
    InstallWizardContext createContext(final String licenseNumber);
    
    InstallWizardContext createContext();

    /**
     * The two overloads differ only in whether platform properties are passed in.
     */
    InstallWizardProperties createProperties(final Properties platformProperties);

    InstallWizardProperties createProperties();

    /**
     * This takes a product model of the kind createProductModel returns, along with the download
     * manager.
     */
    ProductTableFormat<AvailableProduct> createProductTableFormat(ProductModel<AvailableProduct> productModel, DownloadManager downloadManager);

    ProductModel<AvailableProduct> createProductModel(Installer installer, DownloadManager downloadManager);

    InstallOptionModel createDesktopOptionModel(InstallOption desktopOption);
    
    InstallOptionModel createStartMenuOptionModel(final InstallOption startMenuOption);

    InstallOptionModel createFileAssociationOptionModel(final InstallOption fileAssociationOption);
    
    InstallOptionModel createSymbolicLinkOptionModel(final InstallOption symbolicLinkOption);

    DownloadManager createDownloadManager( AppLogger appLogger);

    Model<String> createFikModel();

    Model<String> createLicenseFileModel();

    Model<Boolean> createHasFikSwitch();

    Model<Boolean> createAgreeToLicenseSwitch();

    Model<Boolean> createCustomSwitch();

    Model<CheckBoxConfiguration> createActivateCheckBoxConfigurationModel(ValidatedFik validatedFik, Installer installer);


    Model<ConnectionMode> createConnectionModeModel();

    Model<CheckBoxConfiguration> createDeleteCheckBoxConfigurationModel(Installer installer, DownloadManager downloadManager);

    /**
     * This method and the next take their options as varargs, so a caller can pass an array or
     * list the options one by one.
     */
    InstallOptionModel[] createDeletePreferencesOptionModels(InstallOption... options);
    
    InstallOption[] getUninstallOptions(final InstallOption... options);
    
    /**
     * @return an {@link AccessibleTableFormat} for MWAEntitlement to create the entitlements table.
     */
    AccessibleTableFormat<MWAEntitlement> createEntitlementTableFormat();
   
    InstallOptionModel createLicenseServiceModel(InstallOption option);
    
}
