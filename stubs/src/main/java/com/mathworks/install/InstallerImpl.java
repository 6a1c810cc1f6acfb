package com.mathworks.install;

import com.mathworks.install.command.Command;
import com.mathworks.install.command.CommandFactory;
import com.mathworks.install.condition.ControllingProductCondition;
import com.mathworks.install.condition.ProductConditions;
import com.mathworks.install.resources.InstallResourceKeys;
import com.mathworks.install.service.ServiceFactory;
import com.mathworks.install.status.InstallStatusObserver;
import com.mathworks.instutil.IO;
import com.mathworks.instutil.InstutilResourceKeys;
import com.mathworks.instutil.Platform;
import com.mathworks.instutil.VersionUtils;
import com.mathworks.instutil.licensefiles.LicenseLocationFactory;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Small working replacement of the install engine's installer. Built by {@link InstallerBuilder}
 * over the products read from archives (for installing) or over the products of a folder's
 * {@link InstallRecord} (for uninstalling).
 * <p>
 * Install runs the configuration's pre-install commands, extracts the products that can be
 * installed, records them in the folder, then runs the selected install options' commands, the
 * configuration's uninstaller registration and its post-install commands. Uninstall runs the
 * selected uninstall options' commands, removes the selected products' files (those another
 * installed product also lists stay) with the folders they leave empty, updates the record, then
 * undoes the configuration's post-uninstall commands. Commands are run with the platform's arch
 * string and the installation folder.
 */
final class InstallerImpl implements Installer {
    private static final String DEFAULT_LINK_FOLDER = "/usr/local/bin";
    private static final String CLIENT_LICENSE_FILE = "licenses" + File.separator + "license.lic";

    private final List<LocalProduct> products = new CopyOnWriteArrayList<>();
    private final InstallConfiguration configuration;
    private final Platform platform;
    private final String arch;
    private final ServiceFactory serviceFactory;
    private final InstallerRequirements requirements;
    private final IO io;
    private final Properties properties;
    private final LicenseLocationFactory licenseLocationFactory;
    private final CommandFactory commandFactory = new CommandFactory();
    private volatile InstallOption[] installOptions = new InstallOption[0];
    private volatile InstallOption[] uninstallOptions = new InstallOption[0];

    InstallerImpl(final InstallConfiguration configuration, final Collection<LocalProduct> products,
                  final Platform platform, final ServiceFactory serviceFactory, final InstallerRequirements requirements,
                  final IO io, final Properties properties, final LicenseLocationFactory licenseLocationFactory) {
        this.configuration = configuration;
        this.platform = platform;
        this.arch = platform.getArchString();
        this.serviceFactory = serviceFactory;
        this.requirements = requirements;
        this.io = io;
        this.properties = properties;
        this.licenseLocationFactory = licenseLocationFactory;
        this.products.addAll(products);
        this.products.sort(new ProductComparator());
    }

    @Override
    public AvailableProduct[] getAvailableProducts() {
        return products.toArray(new AvailableProduct[0]);
    }

    @Override
    public AvailableProduct[] getSelectedAvailableProducts() {
        return getSelected().toArray(new AvailableProduct[0]);
    }

    @Override
    public boolean isAnyControllingProductSelected() {
        for (final LocalProduct product : getSelected()) {
            if (product.isControlling()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only products read from archives can be added.
     */
    @Override
    public void addProduct(final Product product) {
        if (!(product instanceof LocalProduct)) {
            throw new IllegalArgumentException("Not read from archives: " + product.getNameAndVersion());
        }
        final LocalProduct added = (LocalProduct) product;
        for (final LocalProduct known : products) {
            if (known.isSameProduct(added)) {
                known.addComponentsOf(added);
                return;
            }
        }
        products.add(added);
        products.sort(new ProductComparator());
    }

    /**
     * For each number the selected products require: the product on offer with that number, else
     * a stand-in named after the number, with version "0" (any version).
     */
    @Override
    public Product[] getDependencies() {
        final Map<Integer, Product> dependencies = new LinkedHashMap<>();
        for (final LocalProduct product : getSelected()) {
            for (final Integer number : product.getRequiredProducts()) {
                if (!dependencies.containsKey(number)) {
                    dependencies.put(number, findAvailable(number));
                }
            }
        }
        return dependencies.values().toArray(new Product[0]);
    }

    private Product findAvailable(final int number) {
        for (final LocalProduct product : products) {
            if (product.getProductNumber() == number) {
                return product;
            }
        }
        return new RequiredProduct(number);
    }

    @Override
    public Product[] getDependencySatisfiers(final File folder) {
        final Collection<Product> satisfiers = new ArrayList<>(getSelected());
        satisfiers.addAll(installedIn(folder));
        return satisfiers.toArray(new Product[0]);
    }

    /**
     * Desktop and Start menu shortcuts and file association on Windows when a controlling product is
     * among them, the license service on Windows with the license manager, symbolic links elsewhere
     * when the configuration has links for the products, and a license file option for a
     * controlling product (client), the license manager (server) or both.
     */
    @Override
    public InstallOption[] getInstallOptionsForCurrentProductSelection(final Product... productsToBeInstalled) {
        final Collection<Product> selection = new ArrayList<>(getToInstall());
        selection.addAll(Arrays.asList(productsToBeInstalled));
        final Product[] selected = selection.toArray(new Product[0]);
        final boolean controlling = new ControllingProductCondition().isSatisfied(arch, selection);
        final boolean licenseManager = ProductConditions.LICENSE_MANAGER.isSatisfied(arch, selection);
        final Collection<InstallOption> options = new ArrayList<>();
        if (platform.isWindows()) {
            if (controlling) {
                options.add(new CommandsOption(InstallResourceKeys.OPTION_DESKTOP_SHORTCUT, true, InstallOptionType.DESKTOP_SHORTCUT) {
                    @Override
                    public Command[] getCommands(final CommandFactory factory, final ServiceFactory services) {
                        return configuration.createDesktopShortcutCommands(arch, factory, requirements);
                    }
                });
                options.add(new CommandsOption(InstallResourceKeys.OPTION_START_MENU_SHORTCUT, true, InstallOptionType.START_MENU_SHORTCUT) {
                    @Override
                    public Command[] getCommands(final CommandFactory factory, final ServiceFactory services) {
                        return configuration.createStartMenuShortcutCommands(arch, factory, requirements);
                    }
                });
                options.add(new CommandsOption(InstallResourceKeys.OPTION_FILE_ASSOCIATION, true, InstallOptionType.FILE_ASSOCIATION) {
                    @Override
                    public Command[] getCommands(final CommandFactory factory, final ServiceFactory services) {
                        return configuration.createRegisterApplicationCommands(arch, selected, factory);
                    }
                });
            }
            if (licenseManager) {
                options.add(new CommandsOption(InstallResourceKeys.OPTION_LICENSE_SERVICE, false, InstallOptionType.LICENSE_SERVICE) {
                    @Override
                    public Command[] getCommands(final CommandFactory factory, final ServiceFactory services) {
                        return new Command[]{factory.createInstallServicesCommand(services.createLicenseManagerService())};
                    }
                });
            }
        } else {
            final InstallOption symbolicLinks = new AbstractInstallOption(InstallResourceKeys.OPTION_SYMBOLIC_LINK.getString(),
                    false, InstallOptionType.SYMBOLIC_LINK, DEFAULT_LINK_FOLDER) {
                @Override
                public Command[] getCommands(final CommandFactory factory, final ServiceFactory services) {
                    return configuration.createSymbolicLinkCommands(selected, arch, this, factory);
                }
            };
            if (symbolicLinks.getCommands(commandFactory, serviceFactory).length > 0) {
                options.add(symbolicLinks);
            }
        }
        if (controlling || licenseManager) {
            options.add(new LicenseFileOption(!licenseManager ? InstallOptionType.CLIENT_LICENSE_FILE
                    : controlling ? InstallOptionType.SERVER_AND_CLIENT_LICENSE_FILE : InstallOptionType.SERVER_LICENSE_FILE));
        }
        return options.toArray(new InstallOption[0]);
    }

    @Override
    public void setInstallOptions(final InstallOption[] installOptions) {
        this.installOptions = installOptions.clone();
    }

    @Override
    public long getBytesRequired(final File folder) {
        return getInstallTotalUnits(folder);
    }

    /**
     * The bytes of the files of the products that can be installed; each file reports its bytes.
     */
    @Override
    public long getInstallTotalUnits(final File folder) {
        long units = 0;
        for (final LocalProduct product : getToInstall()) {
            units += product.getByteSize();
        }
        return units;
    }

    @Override
    public void install(final File folder, final InstallFlowControlHandler flowControlHandler,
                        final InstallStatusObserver... observers) throws IOException, InterruptedException {
        final List<LocalProduct> toInstall = getToInstall();
        final Product[] toInstallArray = toInstall.toArray(new Product[0]);
        // read first, so that a record that cannot be read stops the install before any change
        final List<LocalProduct> record = InstallRecord.read(folder);
        for (final InstallStatusObserver observer : observers) {
            observer.preInstall();
        }
        execute(configuration.getPreInstallCommands(arch, toInstallArray, commandFactory, serviceFactory), folder, flowControlHandler);
        for (final LocalProduct product : toInstall) {
            for (final InstallStatusObserver observer : observers) {
                observer.addProduct(product.getNameAndVersion());
            }
            final Collection<String> files = new LinkedHashSet<>();
            for (final ProductArchive component : product.getComponents()) {
                for (final InstallStatusObserver observer : observers) {
                    observer.addComponent(component.getFile().getName());
                }
                component.extract(folder, flowControlHandler, observers, files);
            }
            InstallRecord.put(record, product, arch, files);
            InstallRecord.write(folder, record);
        }
        for (final InstallStatusObserver observer : observers) {
            observer.postInstall();
        }
        for (final InstallOption option : installOptions) {
            if (option.isSelected()) {
                execute(option.getCommands(commandFactory, serviceFactory), folder, flowControlHandler);
            }
        }
        execute(configuration.createRegisterUninstallerCommands(arch, toInstallArray, commandFactory, requirements), folder, flowControlHandler);
        execute(configuration.getPostInstallCommands(arch, toInstallArray, commandFactory, serviceFactory, io, properties), folder, flowControlHandler);
        for (final InstallStatusObserver observer : observers) {
            observer.finished();
        }
    }

    /**
     * The selected products recorded in the folder with the same number.
     */
    @Override
    public AvailableProduct[] getSelectedProductsAlreadyInstalled(final File folder) {
        final Collection<AvailableProduct> alreadyInstalled = new ArrayList<>();
        final Collection<LocalProduct> installed = installedIn(folder);
        for (final LocalProduct product : getSelected()) {
            for (final LocalProduct entry : installed) {
                if (entry.getProductNumber() == product.getProductNumber()) {
                    alreadyInstalled.add(product);
                    break;
                }
            }
        }
        return alreadyInstalled.toArray(new AvailableProduct[0]);
    }

    @Override
    public boolean folderContainsNewerVersion(final AvailableProduct availableProduct, final File folder) {
        for (final LocalProduct entry : installedIn(folder)) {
            if (entry.getProductNumber() == availableProduct.getProductNumber()
                    && VersionUtils.compareVersionNumbers(entry.getVersion(), availableProduct.getVersion()) > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The selected products that the folder holds installed for another architecture.
     */
    @Override
    public AvailableProduct[] getIncompatibleProducts(final File folder) {
        return getIncompatibleProducts(installedIn(folder));
    }

    private AvailableProduct[] getIncompatibleProducts(final Collection<LocalProduct> installed) {
        final Collection<AvailableProduct> incompatible = new ArrayList<>();
        for (final LocalProduct product : getSelected()) {
            for (final LocalProduct entry : installed) {
                if (entry.getProductNumber() == product.getProductNumber()
                        && !entry.getArchitecture().equals(product.getArchitecture())) {
                    incompatible.add(product);
                    break;
                }
            }
        }
        return incompatible.toArray(new AvailableProduct[0]);
    }

    /**
     * Impossible when the folder's install record cannot be read or when the folder holds selected
     * products installed for another architecture.
     */
    @Override
    public void checkIfOverwritePossible(final File folder) throws InvalidInstallationFolderException {
        final List<LocalProduct> installed;
        try {
            installed = InstallRecord.read(folder);
        } catch (final IOException e) {
            throw new InvalidInstallationFolderException(
                    InstallResourceKeys.UNREADABLE_RECORD.getString(folder.getAbsolutePath(), e.getMessage()));
        }
        final AvailableProduct[] incompatible = getIncompatibleProducts(installed);
        if (incompatible.length > 0) {
            final Collection<String> names = new ArrayList<>();
            for (final AvailableProduct product : incompatible) {
                names.add(product.getNameAndVersion());
            }
            throw new InvalidInstallationFolderException(
                    InstallResourceKeys.INCOMPATIBLE_PRODUCTS.getString(folder.getAbsolutePath(), String.join(", ", names)));
        }
    }

    /**
     * True when a controlling product is selected and the configuration can activate its own usage.
     */
    @Override
    public boolean canActivate(final InstallConfiguration installConfiguration) {
        return isAnyControllingProductSelected() && installConfiguration.canActivate(installConfiguration.getUsageId());
    }

    /**
     * Not selected at first; its command deletes the folder {@code .installwizard/RELEASE} under the user's
     * home folder (user.home), on every platform.
     */
    @Override
    public InstallOption getDefaultPreferencesOption() {
        final File preferences = new File(new File(System.getProperty("user.home"), ".installwizard"),
                InstutilResourceKeys.RELEASE.getString());
        return new AbstractInstallOption(InstallResourceKeys.OPTION_DELETE_PREFERENCES.getString(preferences.getPath()),
                false, InstallOptionType.DELETE_PREFERENCES) {
            @Override
            public Command[] getCommands(final CommandFactory factory, final ServiceFactory services) {
                return new Command[]{new Command() {
                    @Override
                    public void execute(final String arch, final File root, final InstallFlowControlHandler handler)
                            throws IOException {
                        if (preferences.isDirectory()) {
                            io.deleteDirectory(preferences);
                        }
                    }

                    @Override
                    public void undo(final String arch, final File root, final InstallFlowControlHandler handler) {
                    }
                }};
            }
        };
    }

    @Override
    public void setUninstallOptions(final InstallOption... uninstallOptions) {
        this.uninstallOptions = uninstallOptions.clone();
    }

    @Override
    public Product[] getProductsThatDependOnProductsToBeUninstalled(final File folder) {
        final Set<Integer> removed = getNumbers(getSelected());
        final Collection<Product> dependents = new ArrayList<>();
        for (final LocalProduct entry : installedIn(folder)) {
            if (!removed.contains(entry.getProductNumber()) && entry.requiresAnyOf(removed)) {
                dependents.add(entry);
            }
        }
        return dependents.toArray(new Product[0]);
    }

    /**
     * The number of recorded files of the selected products; each file reports one unit.
     */
    @Override
    public long getUninstallTotalUnits(final File folder) {
        long units = 0;
        for (final LocalProduct product : getSelected()) {
            units += product.getFiles().size();
        }
        return units;
    }

    @Override
    public void uninstall(final File folder, final InstallFlowControlHandler flowControlHandler,
                          final InstallStatusObserver... observers) throws IOException, InterruptedException {
        final List<LocalProduct> toRemove = getSelected();
        final Set<Integer> removedNumbers = getNumbers(toRemove);
        final List<LocalProduct> record = InstallRecord.read(folder);
        for (final InstallOption option : uninstallOptions) {
            if (option.isSelected()) {
                execute(option.getCommands(commandFactory, serviceFactory), folder, flowControlHandler);
            }
        }
        final Set<String> kept = new HashSet<>();
        for (final LocalProduct entry : record) {
            if (!removedNumbers.contains(entry.getProductNumber())) {
                kept.addAll(entry.getFiles());
            }
        }
        for (final LocalProduct product : toRemove) {
            for (final InstallStatusObserver observer : observers) {
                observer.removeProduct(product.getNameAndVersion());
            }
            for (final String file : product.getFiles()) {
                flowControlHandler.checkTaskState();
                if (!kept.contains(file)) {
                    deleteFileAndEmptyFolders(folder, file);
                }
                for (final InstallStatusObserver observer : observers) {
                    observer.updateUnits(1);
                }
            }
            record.removeIf(entry -> entry.getProductNumber() == product.getProductNumber());
            InstallRecord.write(folder, record);
        }
        final Product[] removed = toRemove.toArray(new Product[0]);
        for (final Command command : configuration.getPostUninstallCommands(arch, removed, commandFactory, io)) {
            command.undo(arch, folder, flowControlHandler);
        }
        for (final InstallStatusObserver observer : observers) {
            observer.finished();
        }
    }

    private static void deleteFileAndEmptyFolders(final File folder, final String file) throws IOException {
        final Path root = folder.toPath().toAbsolutePath().normalize();
        Path path = root.resolve(file).normalize();
        if (!path.startsWith(root) || path.equals(root)) {
            return;
        }
        Files.deleteIfExists(path);
        for (path = path.getParent(); !path.equals(root); path = path.getParent()) {
            final String[] left = path.toFile().list();
            if (left == null || left.length > 0) {
                break;
            }
            Files.delete(path);
        }
    }

    private void execute(final Command[] commands, final File folder, final InstallFlowControlHandler handler)
            throws IOException, InterruptedException {
        for (final Command command : commands) {
            command.execute(arch, folder, handler);
        }
    }

    private List<LocalProduct> getSelected() {
        final List<LocalProduct> selected = new ArrayList<>();
        for (final LocalProduct product : products) {
            if (product.isSelected()) {
                selected.add(product);
            }
        }
        return selected;
    }

    private List<LocalProduct> getToInstall() {
        final List<LocalProduct> toInstall = new ArrayList<>();
        for (final LocalProduct product : products) {
            if (product.canInstall()) {
                toInstall.add(product);
            }
        }
        return toInstall;
    }

    private static Set<Integer> getNumbers(final Collection<LocalProduct> products) {
        final Set<Integer> numbers = new HashSet<>();
        for (final LocalProduct product : products) {
            numbers.add(product.getProductNumber());
        }
        return numbers;
    }

    /**
     * The products recorded in the folder; a record that cannot be read shows none here (install
     * and checkIfOverwritePossible report it).
     */
    private static List<LocalProduct> installedIn(final File folder) {
        try {
            return InstallRecord.read(folder);
        } catch (final IOException e) {
            return new ArrayList<>();
        }
    }

    /**
     * An option named by a resource key.
     */
    private abstract static class CommandsOption extends AbstractInstallOption {
        CommandsOption(final InstallResourceKeys name, final boolean selected, final InstallOptionType type) {
            super(name.getString(), selected, type);
        }
    }

    /**
     * Writes its context, the license file's contents, when it has any: a client license file to
     * licenses/license.lic, a server one to the network license location of the installation, or
     * both. Undo deletes them.
     */
    private final class LicenseFileOption extends AbstractInstallOption {
        LicenseFileOption(final InstallOptionType type) {
            super(InstallResourceKeys.OPTION_LICENSE_FILE.getString(), true, type);
        }

        @Override
        public Command[] getCommands(final CommandFactory factory, final ServiceFactory services) {
            return new Command[]{new Command() {
                @Override
                public void execute(final String arch, final File root, final InstallFlowControlHandler handler)
                        throws IOException {
                    final String contents = getContext();
                    if (contents == null || contents.isEmpty()) {
                        return;
                    }
                    for (final File file : getLicenseFiles(root)) {
                        Files.createDirectories(file.toPath().getParent());
                        Files.write(file.toPath(), contents.getBytes(StandardCharsets.UTF_8));
                    }
                }

                @Override
                public void undo(final String arch, final File root, final InstallFlowControlHandler handler)
                        throws IOException {
                    for (final File file : getLicenseFiles(root)) {
                        Files.deleteIfExists(file.toPath());
                    }
                }
            }};
        }

        private Collection<File> getLicenseFiles(final File root) {
            final Collection<File> files = new ArrayList<>();
            if (getType() != InstallOptionType.SERVER_LICENSE_FILE) {
                files.add(new File(root, CLIENT_LICENSE_FILE));
            }
            if (getType() != InstallOptionType.CLIENT_LICENSE_FILE) {
                final File server = new File(licenseLocationFactory.getNetworkServerLicenseLocation(
                        root.getAbsolutePath()).getLicenseLocation());
                files.add(server.isAbsolute() ? server : new File(root, server.getPath()));
            }
            return files;
        }
    }

    /**
     * A required product that is not on offer: only its number is known.
     */
    private static final class RequiredProduct implements Product {
        private final int number;

        RequiredProduct(final int number) {
            this.number = number;
        }

        @Override
        public int getProductNumber() {
            return number;
        }

        @Override
        public String getName() {
            return InstallResourceKeys.UNKNOWN_PRODUCT.getString(String.valueOf(number));
        }

        @Override
        public String getVersion() {
            return "0";
        }

        @Override
        public String getNameAndVersion() {
            return getName();
        }

        @Override
        public boolean isControlling() {
            return false;
        }
    }
}
