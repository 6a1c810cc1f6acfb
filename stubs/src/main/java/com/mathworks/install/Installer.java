package com.mathworks.install;

import com.mathworks.install.status.InstallStatusObserver;

import java.io.File;
import java.io.IOException;

/**
 * Small working replacement of the install engine's installer: the products on offer with their
 * selection, the install options for that selection, installing into a folder and uninstalling
 * from it, and the checks of a folder against what it holds.
 */
public interface Installer {

    AvailableProduct[] getAvailableProducts();

    AvailableProduct[] getSelectedAvailableProducts();

    boolean isAnyControllingProductSelected();

    /**
     * Adds a product read from archives; one with the same number and version gains its components.
     */
    void addProduct(Product product);

    /**
     * The products that the selected products require.
     */
    Product[] getDependencies();

    /**
     * The selected products and the products installed in the folder.
     */
    Product[] getDependencySatisfiers(File folder);

    /**
     * The install options for the products to be installed and the given ones.
     */
    InstallOption[] getInstallOptionsForCurrentProductSelection(Product... productsToBeInstalled);

    void setInstallOptions(InstallOption[] installOptions);

    long getBytesRequired(File folder);

    long getInstallTotalUnits(File folder);

    void install(File folder, InstallFlowControlHandler flowControlHandler, InstallStatusObserver... observers)
            throws IOException, InterruptedException;

    AvailableProduct[] getSelectedProductsAlreadyInstalled(File folder);

    boolean folderContainsNewerVersion(AvailableProduct availableProduct, File folder);

    AvailableProduct[] getIncompatibleProducts(File folder);

    void checkIfOverwritePossible(File folder) throws InvalidInstallationFolderException;

    boolean canActivate(InstallConfiguration installConfiguration);

    InstallOption getDefaultPreferencesOption();

    void setUninstallOptions(InstallOption... uninstallOptions);

    /**
     * The installed products that stay but require a selected one.
     */
    Product[] getProductsThatDependOnProductsToBeUninstalled(File folder);

    long getUninstallTotalUnits(File folder);

    void uninstall(File folder, InstallFlowControlHandler flowControlHandler, InstallStatusObserver... observers)
            throws IOException, InterruptedException;
}
