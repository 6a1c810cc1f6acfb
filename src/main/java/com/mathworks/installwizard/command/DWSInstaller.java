/*
 * Wraps another Installer and adds products that can be downloaded: at construction it keeps each
 * downloadable product that the wrapped installer does not already offer in the same version and
 * whose product number appears in validatedFik.getUpdatableProducts(). Many methods delegate
 * straight to the wrapped installer, while those about offered products, sizes, dependencies and
 * progress units merge in the downloadable products whose canInstall() is true. install downloads
 * those products first, registers their archive folder with the wrapped installer through the
 * builder, and only then runs the wrapped install, so the downloaded products are installed with
 * the rest. addProduct removes downloadable entries made redundant by a product of the same number
 * and version.
 */
package com.mathworks.installwizard.command;

import com.mathworks.install.AvailableProduct;
import com.mathworks.install.InstallConfiguration;
import com.mathworks.install.InstallFlowControlHandler;
import com.mathworks.install.InstallOption;
import com.mathworks.install.Installer;
import com.mathworks.install.InstallerBuilder;
import com.mathworks.install.InvalidInstallationFolderException;
import com.mathworks.install.InvalidProductException;
import com.mathworks.install.Product;
import com.mathworks.install.ProductComparator;
import com.mathworks.install.ValidatedFik;
import com.mathworks.install.status.InstallStatusObserver;
import com.mathworks.installwizard.resources.ResourceKeys;
import com.mathworks.instutil.IOObserver;
import com.mathworks.instutil.VersionUtils;
import com.mathworks.instutil.logging.AppLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;

final class DWSInstaller implements Installer {
    private final Installer installer;
    private final InstallerBuilder installerBuilder;
    private final DownloadManager downloadManager;
    /**
     * Downloadable products offered on top of the wrapped installer's; filled once in the
     * constructor and afterwards only shrunk by addProduct.
     */
    private final Collection<AvailableProduct> dwsAvailableProducts;
    private final AppLogger appLogger;

    DWSInstaller(final Installer installer, final InstallerBuilder installerBuilder, final DownloadManager downloadManager, final AppLogger appLogger, final ValidatedFik validatedFik) {
        this.installer = installer;
        this.installerBuilder = installerBuilder;
        this.downloadManager = downloadManager;
        this.appLogger = appLogger;
        dwsAvailableProducts = new ArrayList<AvailableProduct>();
        for (final AvailableProduct product : downloadManager.createDownloadableProducts()) {
            if (!availableLocally(product))
            {
                // Products missing from the updatable list are never offered, even when they are
                // downloadable and not available locally.
                if (Arrays.asList(validatedFik.getUpdatableProducts()).contains(product.getProductNumber()))
                {
                    dwsAvailableProducts.add(product);
                }
            }
        }
    }

    /**
     * Each installable downloadable product counts twice, once for the download and once for its
     * uncompressed size, e.g. a 100 MB download expanding to 300 MB adds 400 MB to the wrapped
     * installer's figure.
     */
    public long getBytesRequired(final File matlabRootFolder) {
        long bytesRequired = installer.getBytesRequired(matlabRootFolder);
        for (final AvailableProduct product : dwsAvailableProducts) {
            if (product.canInstall()) {
                bytesRequired += downloadManager.getDownloadSize(product);
                bytesRequired += downloadManager.getUncompressedByteSize(product);
            }
        }
        return bytesRequired;
    }

    public AvailableProduct[] getAvailableProducts() {
        final Collection<AvailableProduct> availableProducts = new ArrayList<AvailableProduct>();
        availableProducts.addAll(Arrays.asList(installer.getAvailableProducts()));
        availableProducts.addAll(dwsAvailableProducts);

        final AvailableProduct[] availableProductArray = availableProducts.toArray(new AvailableProduct[availableProducts.size()]);
        // The merged array is sorted with ProductComparator, so local and downloadable products
        // are interleaved in that order rather than grouped by source.
        Arrays.sort(availableProductArray, new ProductComparator());
        return availableProductArray;
    }

    public void install(final File matlabRootFolder, final InstallFlowControlHandler flowControlHandler, final InstallStatusObserver... observers) throws IOException, InterruptedException {
        final Collection<AvailableProduct> productsToBeInstalled = getProductsToBeInstalled();
        // Downloads run one after another; a failure the user declines to retry propagates out of
        // install before the wrapped installer runs.
        for (final AvailableProduct product : productsToBeInstalled) {
            downloadProduct(product, matlabRootFolder, flowControlHandler, observers);
        }
        final Product[] productsToBeInstalledArray = productsToBeInstalled.toArray(new Product[productsToBeInstalled.size()]);
        // The amount is asked for after downloading; observers hear finishedDownloading only when
        // it is positive, and the same condition gates the units update below.
        final long bytesToBeDownloaded = downloadManager.getBytesToBeDownloaded(productsToBeInstalledArray);
        if (bytesToBeDownloaded > 0) {
            for (final InstallStatusObserver observer : observers) {
                observer.finishedDownloading(bytesToBeDownloaded);
            }
        }
        try {
            installerBuilder.addArchives(new File[]{ downloadManager.getArchivesFolder(matlabRootFolder) }, installer, productsToBeInstalledArray);
        } catch (InvalidProductException e) {
            // An invalid product produces an alert through the handler, and installation then
            // continues with the wrapped installer.
            flowControlHandler.alert(ResourceKeys.INVALID_INSTALLABLE_PRODUCT.getString(e.getNamesOfInvalidProducts()));
        }
        if (bytesToBeDownloaded > 0) {
            // Observers are told the remaining units equal the wrapped installer's own total;
            // unlike this class's getInstallTotalUnits, that figure leaves out download and
            // uncompressed sizes.
            final long installTotalRequiredUnits = installer.getInstallTotalUnits(matlabRootFolder);
            for (final InstallStatusObserver observer : observers) {
                observer.updateUnitsRemaining(installTotalRequiredUnits);
            }
        }
        installer.install(matlabRootFolder, flowControlHandler, observers);
    }

    private Collection<AvailableProduct> getProductsToBeInstalled() {
        final Collection<AvailableProduct> toBeInstalled = new ArrayList<AvailableProduct>();
        for (final AvailableProduct product : dwsAvailableProducts) {
            if (product.canInstall()) {
                toBeInstalled.add(product);
            }
        }
        return toBeInstalled;
    }

    private void downloadProduct(final AvailableProduct product, final File matlabRootFolder, final InstallFlowControlHandler flowControlHandler, final InstallStatusObserver... observers) throws IOException, InterruptedException {
        for (final InstallStatusObserver observer : observers) {
            // Observers first get the product name and full download size; during the transfer
            // each byte update is forwarded with that size, and the handler's checkTaskState()
            // result is returned to the download manager.
            observer.downloadingProduct(product.getNameAndVersion(), downloadManager.getDownloadSize(product));
        }
        try {
            downloadManager.download(product, matlabRootFolder, new IOObserver(){
                public boolean updateBytes(final long bytes) throws InterruptedException {
                    for (final InstallStatusObserver observer : observers) {
                        observer.updateDownloadUnits(product.getNameAndVersion(), bytes, downloadManager.getDownloadSize(product));
                    }
                    return flowControlHandler.checkTaskState();
                }
            });
            for (final InstallStatusObserver observer : observers) {
                observer.confirm();
            }
        } catch (final IOException e) {
            final String title = ResourceKeys.DOWNLOAD_ERROR_TITLE.getString();
            final String msg = ResourceKeys.DOWNLOAD_ERROR_MESSAGE.getString(product.getName(), getMessageForException(e), appLogger.getPath());
            // On IOException the user is asked whether to retry: a refusal rethrows, otherwise
            // observers are reset and the method calls itself, so there is no retry limit here and
            // each retry adds a stack frame.
            if (!flowControlHandler.shouldRetry(title, msg, e)) {
                throw e;
            } else {
                for (final InstallStatusObserver observer : observers) {
                    observer.reset();
                }
                downloadProduct(product, matlabRootFolder, flowControlHandler, observers);
            }
        }
    }

    private static String getMessageForException(final IOException e) {
        // for a missing file, report the exception type rather than its message
        return e instanceof FileNotFoundException ? e.getClass().getCanonicalName() : e.getMessage();
    }

    public void uninstall(final File matlabRootFolder, final InstallFlowControlHandler flowControlHandler, final InstallStatusObserver... observers) throws IOException, InterruptedException {
        installer.uninstall(matlabRootFolder, flowControlHandler, observers);
    }

    public Product[] getDependencies() {
        // A HashSet merges the two sources, dropping repeats according to Product's equals and
        // hashCode.
        final Collection<Product> dependencies = new HashSet<Product>();
        for (final AvailableProduct dwsProduct : dwsAvailableProducts) {
            if (dwsProduct.canInstall()) {
                dependencies.addAll(Arrays.asList(downloadManager.getDependencies(dwsProduct)));
            }
        }
        dependencies.addAll(Arrays.asList(installer.getDependencies()));
        return dependencies.toArray(new Product[dependencies.size()]);
    }

    public Product[] getDependencySatisfiers(final File folder) {
        final Collection<Product> dependencySatisfiers = new HashSet<Product>();
        // Installable downloadable products count as satisfiers themselves, alongside those the
        // wrapped installer finds in the folder.
        for (final AvailableProduct dwsProduct : dwsAvailableProducts) {
            if (dwsProduct.canInstall()) {
                dependencySatisfiers.add(dwsProduct);
            }
        }
        dependencySatisfiers.addAll(Arrays.asList(installer.getDependencySatisfiers(folder)));
        return dependencySatisfiers.toArray(new Product[dependencySatisfiers.size()]);
    }

    public Product[] getProductsThatDependOnProductsToBeUninstalled(final File matlabRootFolder) {
        return installer.getProductsThatDependOnProductsToBeUninstalled(matlabRootFolder);
    }

    public InstallOption[] getInstallOptionsForCurrentProductSelection(final Product... productsToBeInstalled) {
        final Collection<Product> allProductsToBeInstalled = new ArrayList<Product>();
        allProductsToBeInstalled.addAll(Arrays.asList(productsToBeInstalled));
        // The installable downloadable products are added to the caller's selection, so they
        // influence which options are offered even though the caller did not pass them.
        allProductsToBeInstalled.addAll(getProductsToBeInstalled());
        return installer.getInstallOptionsForCurrentProductSelection(allProductsToBeInstalled.toArray(new Product[allProductsToBeInstalled.size()]));
    }

    public boolean isAnyControllingProductSelected() {
        return installer.isAnyControllingProductSelected();
    }

    public void setInstallOptions(final InstallOption[] installOptions) {
        installer.setInstallOptions(installOptions);
    }

    public AvailableProduct[] getSelectedProductsAlreadyInstalled(final File matlabRootFolder) {
        return installer.getSelectedProductsAlreadyInstalled(matlabRootFolder);
    }

    public boolean folderContainsNewerVersion(final AvailableProduct availableProduct, final File matlabRootFolder) {
        return installer.folderContainsNewerVersion(availableProduct, matlabRootFolder);
    }

    public AvailableProduct[] getIncompatibleProducts(final File matlabRootFolder) {
        return installer.getIncompatibleProducts(matlabRootFolder);
    }

    public long getUninstallTotalUnits(final File matlabRootFolder) {
        return installer.getUninstallTotalUnits(matlabRootFolder);
    }

    public long getInstallTotalUnits(final File matlabRootFolder) {
        long totalUnits = 0;
        // The same per-product sum as getBytesRequired, over the installable downloadable
        // products, plus the wrapped installer's units.
        for (final AvailableProduct productToBeInstalled : getProductsToBeInstalled()) {
            totalUnits += downloadManager.getDownloadSize(productToBeInstalled);
            totalUnits += downloadManager.getUncompressedByteSize(productToBeInstalled);
        }
        return totalUnits + installer.getInstallTotalUnits(matlabRootFolder);
    }

    public AvailableProduct[] getSelectedAvailableProducts() {
        return installer.getSelectedAvailableProducts();
    }

    public void addProduct(final Product productToBeAdded) {
        // if an available product has the same version as a new product
        // to be added we can assume this should be installed locally
        final Collection<AvailableProduct> redundantProducts = new ArrayList<AvailableProduct>();
        for (final AvailableProduct product : dwsAvailableProducts) {
            if (product.getProductNumber() == productToBeAdded.getProductNumber() &&
                    VersionUtils.compareVersionNumbers(product.getVersion(), productToBeAdded.getVersion()) == 0) {
                redundantProducts.add(product);
            }
        }
        // Redundant products are collected first and removed afterwards, since removing from the
        // list inside the for-each loop would break its iteration.
        dwsAvailableProducts.removeAll(redundantProducts);
        installer.addProduct(productToBeAdded);
    }

    public InstallOption getDefaultPreferencesOption() {
        return installer.getDefaultPreferencesOption();
    }

    public void setUninstallOptions(final InstallOption... uninstallOptions) {
        installer.setUninstallOptions(uninstallOptions);
    }

    public void checkIfOverwritePossible(final File matlabRootFolder) throws InvalidInstallationFolderException {
        installer.checkIfOverwritePossible(matlabRootFolder);
    }

    public boolean canActivate(final InstallConfiguration installConfiguration) {
        return installer.canActivate(installConfiguration);
    }

    /**
     * A product counts as local when the wrapped installer offers one with the same number and a
     * version string equal ignoring case; only the constructor calls this.
     */
    private boolean availableLocally(final Product product) {
        for (final AvailableProduct availableProduct : installer.getAvailableProducts()) {
            if (availableProduct.getProductNumber() == product.getProductNumber() &&
                    availableProduct.getVersion().equalsIgnoreCase(product.getVersion())) {
                return true;
            }
        }
        return false;
    }
}
