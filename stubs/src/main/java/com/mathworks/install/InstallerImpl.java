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
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiFunction;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Small working replacement of the install engine's installer, built by {@link InstallerBuilder}
 * over the products read from archives (installing) or recorded in a folder (uninstalling).
 * Install runs the pre-install commands, extracts and records the products, then runs the selected
 * options' commands, the uninstaller registration and the post-install commands. Uninstall runs the
 * selected options' commands, removes the products' files that no other recorded product lists,
 * and undoes the post-uninstall commands.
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
        return getSelected().stream().anyMatch(Product::isControlling);
    }

    /**
     * Only products read from archives can be added.
     */
    @Override
    public void addProduct(final Product product) {
        LocalProduct.addTo(products, (LocalProduct) product);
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
                dependencies.computeIfAbsent(number, this::findAvailable);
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
     * On Windows: shortcuts and file association for a controlling product, the license service
     * with the license manager; elsewhere symbolic links when the configuration has any. A license
     * file option for a controlling product (client), the license manager (server) or both.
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
                options.add(option(InstallResourceKeys.OPTION_DESKTOP_SHORTCUT.getString(), true, InstallOptionType.DESKTOP_SHORTCUT,
                        (factory, services) -> configuration.createDesktopShortcutCommands(arch, factory, requirements)));
                options.add(option(InstallResourceKeys.OPTION_START_MENU_SHORTCUT.getString(), true, InstallOptionType.START_MENU_SHORTCUT,
                        (factory, services) -> configuration.createStartMenuShortcutCommands(arch, factory, requirements)));
                options.add(option(InstallResourceKeys.OPTION_FILE_ASSOCIATION.getString(), true, InstallOptionType.FILE_ASSOCIATION,
                        (factory, services) -> configuration.createRegisterApplicationCommands(arch, selected, factory)));
            }
            if (licenseManager) {
                options.add(option(InstallResourceKeys.OPTION_LICENSE_SERVICE.getString(), false, InstallOptionType.LICENSE_SERVICE,
                        (factory, services) -> new Command[]{factory.createInstallServicesCommand(services.createLicenseManagerService())}));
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
        this.installOptions = installOptions;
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
        return getToInstall().stream().mapToLong(LocalProduct::getByteSize).sum();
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
            InstallRecord.put(record, product, files);
            InstallRecord.write(folder, record);
        }
        for (final InstallStatusObserver observer : observers) {
            observer.postInstall();
        }
        executeSelected(installOptions, folder, flowControlHandler);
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
        return getSelectedInstalled(installedIn(folder), false);
    }

    @Override
    public boolean folderContainsNewerVersion(final AvailableProduct availableProduct, final File folder) {
        return installedIn(folder).stream().anyMatch(entry -> entry.getProductNumber() == availableProduct.getProductNumber()
                && VersionUtils.compareVersionNumbers(entry.getVersion(), availableProduct.getVersion()) > 0);
    }

    /**
     * The selected products that the folder holds installed for another architecture.
     */
    @Override
    public AvailableProduct[] getIncompatibleProducts(final File folder) {
        return getSelectedInstalled(installedIn(folder), true);
    }

    private AvailableProduct[] getSelectedInstalled(final Collection<LocalProduct> installed, final boolean otherArchitecture) {
        return getSelected().stream().filter(product -> installed.stream().anyMatch(entry ->
                entry.getProductNumber() == product.getProductNumber()
                        && (!otherArchitecture || !entry.getArchitecture().equals(product.getArchitecture()))))
                .toArray(AvailableProduct[]::new);
    }

    /**
     * Impossible when the folder's install record cannot be read or when the folder holds selected
     * products installed for another architecture.
     */
    @Override
    public void checkIfOverwritePossible(final File folder) throws InvalidInstallationFolderException {
        final AvailableProduct[] incompatible = getSelectedInstalled(InstallRecord.readReadable(folder), true);
        if (incompatible.length > 0) {
            throw new InvalidInstallationFolderException(InstallResourceKeys.INCOMPATIBLE_PRODUCTS.getString(
                    folder.getAbsolutePath(),
                    Arrays.stream(incompatible).map(Product::getNameAndVersion).collect(Collectors.joining(", "))));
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
     * Not selected at first; its command deletes the folder .installwizard/RELEASE under user.home.
     */
    @Override
    public InstallOption getDefaultPreferencesOption() {
        final File preferences = new File(new File(System.getProperty("user.home"), ".installwizard"),
                InstutilResourceKeys.RELEASE.getString());
        return option(InstallResourceKeys.OPTION_DELETE_PREFERENCES.getString(preferences.getPath()), false,
                InstallOptionType.DELETE_PREFERENCES, (factory, services) -> new Command[]{new Command() {
                    @Override
                    public void execute(final String arch, final File root, final InstallFlowControlHandler handler)
                            throws IOException {
                        io.deleteDirectory(preferences);
                    }

                    @Override
                    public void undo(final String arch, final File root, final InstallFlowControlHandler handler) {
                    }
                }});
    }

    @Override
    public void setUninstallOptions(final InstallOption... uninstallOptions) {
        this.uninstallOptions = uninstallOptions;
    }

    @Override
    public Product[] getProductsThatDependOnProductsToBeUninstalled(final File folder) {
        final Set<Integer> removed = getNumbers(getSelected());
        return installedIn(folder).stream().filter(entry -> !removed.contains(entry.getProductNumber())
                && !Collections.disjoint(entry.getRequiredProducts(), removed)).toArray(Product[]::new);
    }

    /**
     * The number of recorded files of the selected products; each file reports one unit.
     */
    @Override
    public long getUninstallTotalUnits(final File folder) {
        return getSelected().stream().mapToLong(product -> product.getFiles().size()).sum();
    }

    @Override
    public void uninstall(final File folder, final InstallFlowControlHandler flowControlHandler,
                          final InstallStatusObserver... observers) throws IOException, InterruptedException {
        final List<LocalProduct> toRemove = getSelected();
        final Set<Integer> removedNumbers = getNumbers(toRemove);
        final List<LocalProduct> record = InstallRecord.read(folder);
        executeSelected(uninstallOptions, folder, flowControlHandler);
        final Set<String> kept = new HashSet<>();
        for (final LocalProduct entry : record) {
            if (!removedNumbers.contains(entry.getProductNumber())) {
                kept.addAll(entry.getFiles());
            }
        }
        final Path root = folder.toPath().toAbsolutePath().normalize();
        for (final LocalProduct product : toRemove) {
            for (final InstallStatusObserver observer : observers) {
                observer.removeProduct(product.getNameAndVersion());
            }
            for (final String file : product.getFiles()) {
                flowControlHandler.checkTaskState();
                final Path path = root.resolve(file).normalize();
                if (!kept.contains(file) && path.startsWith(root) && !path.equals(root)) {
                    io.recursivelyDeleteFileAndParents(path.toFile(), root.toFile());
                }
                for (final InstallStatusObserver observer : observers) {
                    observer.updateUnits(1);
                }
            }
            record.removeIf(entry -> entry.getProductNumber() == product.getProductNumber());
            InstallRecord.write(folder, record);
        }
        for (final Command command : configuration.getPostUninstallCommands(arch, toRemove.toArray(new Product[0]), commandFactory, io)) {
            command.undo(arch, folder, flowControlHandler);
        }
        for (final InstallStatusObserver observer : observers) {
            observer.finished();
        }
    }

    private void executeSelected(final InstallOption[] options, final File folder, final InstallFlowControlHandler handler)
            throws IOException, InterruptedException {
        for (final InstallOption option : options) {
            if (option.isSelected()) {
                execute(option.getCommands(commandFactory, serviceFactory), folder, handler);
            }
        }
    }

    private void execute(final Command[] commands, final File folder, final InstallFlowControlHandler handler)
            throws IOException, InterruptedException {
        for (final Command command : commands) {
            command.execute(arch, folder, handler);
        }
    }

    private List<LocalProduct> getSelected() {
        return filter(LocalProduct::isSelected);
    }

    private List<LocalProduct> getToInstall() {
        return filter(LocalProduct::canInstall);
    }

    private List<LocalProduct> filter(final Predicate<LocalProduct> test) {
        return products.stream().filter(test).collect(Collectors.toList());
    }

    private static Set<Integer> getNumbers(final Collection<LocalProduct> products) {
        return products.stream().map(LocalProduct::getProductNumber).collect(Collectors.toSet());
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

    private static InstallOption option(final String name, final boolean selected, final InstallOptionType type,
                                        final BiFunction<CommandFactory, ServiceFactory, Command[]> commands) {
        return new AbstractInstallOption(name, selected, type) {
            @Override
            public Command[] getCommands(final CommandFactory factory, final ServiceFactory services) {
                return commands.apply(factory, services);
            }
        };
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
