package com.mathworks.install;

import com.google.inject.Inject;
import com.mathworks.install.resources.InstallResourceKeys;
import com.mathworks.install.service.ServiceFactory;
import com.mathworks.instutil.IO;
import com.mathworks.instutil.JNIException;
import com.mathworks.instutil.Platform;
import com.mathworks.instutil.logging.AppLogger;
import com.mathworks.instutil.licensefiles.LicenseLocationFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;

/**
 * Small working replacement of the install engine's installer builder. It reads the product
 * archives ({@link ProductArchive}: the zip files, not recursively, of each folder given) of an
 * installation source, builds the {@link Installer} over all the products read, and builds the
 * uninstaller's Installer from the {@link InstallRecord} of an installed folder. It refuses every
 * File Installation Key, and loads no native code (there is none).
 */
public class InstallerBuilder {
    private final Platform platform;
    private final IO io;
    private final AppLogger appLogger;
    private final ServiceFactory serviceFactory;
    private final InstallerRequirements requirements;
    private final Properties properties;
    private final LicenseLocationFactory licenseLocationFactory;
    private final InstallConfiguration installConfiguration;
    private volatile CompletableFuture<List<ProductArchive>> archives =
            CompletableFuture.completedFuture(Collections.emptyList());

    @Inject
    public InstallerBuilder(final Platform platform, final IO io, final AppLogger appLogger,
                            final ServiceFactory serviceFactory, final InstallerRequirements requirements,
                            final Properties properties, final LicenseLocationFactory licenseLocationFactory,
                            final InstallConfiguration installConfiguration) {
        this.platform = platform;
        this.io = io;
        this.appLogger = appLogger;
        this.serviceFactory = serviceFactory;
        this.requirements = requirements;
        this.properties = properties;
        this.licenseLocationFactory = licenseLocationFactory;
        this.installConfiguration = installConfiguration;
    }

    /**
     * Starts reading the archives of the folders that exist, in the background. An archive that
     * cannot be read makes the whole reading fail, naming it.
     */
    public void startReadingArchives(final File[] archiveDirectories) {
        archives = CompletableFuture.supplyAsync(() -> {
            final Collection<String> unreadable = new ArrayList<>();
            final List<ProductArchive> read = ProductArchive.read(archiveDirectories, unreadable);
            if (!unreadable.isEmpty()) {
                throw new CompletionException(new IOException(
                        InstallResourceKeys.UNREADABLE_ARCHIVES.getString(String.join(", ", unreadable))));
            }
            return read;
        });
    }

    /**
     * True when the reading is done and did not fail (also when none was started), so that a
     * failed reading is reported by whoever then waits for it.
     */
    public boolean isFinishedReadingArchives() {
        return archives.isDone() && !archives.isCompletedExceptionally();
    }

    public void waitForArchives() throws ExecutionException, InterruptedException {
        archives.get();
    }

    /**
     * An installer over all the products read (whatever the key lists as updatable), each
     * selected; waits for the reading if it is not done.
     */
    public Installer buildInstaller(final ValidatedFik validatedFik, final InstallConfiguration configuration) {
        final List<ProductArchive> read;
        try {
            read = archives.get();
        } catch (final ExecutionException e) {
            throw new IllegalStateException(e.getCause().getMessage(), e.getCause());
        } catch (final InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
        return createInstaller(configuration, toProducts(read));
    }

    /**
     * Adds the products of the archives found in the folders to the installer; archives that
     * cannot be read are logged and passed over.
     */
    public void addArchives(final File[] archiveDirectories, final Installer installer, final ValidatedFik validatedFik) {
        final Collection<String> unreadable = new ArrayList<>();
        toProducts(ProductArchive.read(archiveDirectories, unreadable)).forEach(installer::addProduct);
        for (final String archive : unreadable) {
            appLogger.logMsg("Archive not added: " + archive);
        }
    }

    /**
     * Adds the products of the archives found in the folders to the installer, then reports the
     * archives that could not be read and the expected products that were not found.
     */
    public void addArchives(final File[] archiveDirectories, final Installer installer, final Product[] expectedProducts)
            throws InvalidProductException {
        final Collection<String> invalid = new ArrayList<>();
        final List<LocalProduct> read = toProducts(ProductArchive.read(archiveDirectories, invalid));
        read.forEach(installer::addProduct);
        for (final Product expected : expectedProducts) {
            if (read.stream().noneMatch(product -> product.isSameProduct(expected))) {
                invalid.add(expected.getNameAndVersion());
            }
        }
        if (!invalid.isEmpty()) {
            throw new InvalidProductException(invalid);
        }
    }

    /**
     * Refuses every key: there is no key check here that a key could pass.
     */
    public ValidatedFik validateFik(final String key) throws InvalidFikException, WrongReleaseFikException {
        throw new InvalidFikException(InstallResourceKeys.FIK_REFUSED.getString());
    }

    /**
     * Does nothing but say so: this install engine has no native code.
     */
    public void loadNativeLibrary(final String libraryFolder) throws JNIException {
        appLogger.logMsg("No native library loaded from " + libraryFolder + ": this install engine has no native code.");
    }

    /**
     * Reads the install record of the folder, failing when it cannot be read (no record: no
     * products).
     */
    public void loadFileListData(final File folder)
            throws IOException, ExecutionException, XMLParseException, InterruptedException {
        InstallRecord.read(folder);
    }

    /**
     * An installer over the products recorded in the folder now, each selected.
     */
    public Installer buildInstallerForUninstaller(final File folder) throws InvalidInstallationFolderException {
        final List<LocalProduct> products = InstallRecord.readReadable(folder);
        if (products.isEmpty()) {
            throw new InvalidInstallationFolderException(
                    InstallResourceKeys.NO_INSTALLED_PRODUCTS.getString(folder.getAbsolutePath()));
        }
        return createInstaller(installConfiguration, products);
    }

    private Installer createInstaller(final InstallConfiguration configuration, final List<LocalProduct> products) {
        return new InstallerImpl(configuration, products, platform, serviceFactory, requirements, io, properties,
                licenseLocationFactory);
    }

    /**
     * The archives with the same product number and version become one product.
     */
    private List<LocalProduct> toProducts(final List<ProductArchive> read) {
        final List<LocalProduct> products = new ArrayList<>();
        for (final ProductArchive archive : read) {
            LocalProduct.addTo(products, new LocalProduct(archive, platform.getArchString()));
        }
        return products;
    }
}
