/*
 * Shared base for install configurations that register the installed application on Windows: it
 * builds the Windows-only register-uninstaller and register-application commands, reads and writes
 * the install root in the HKEY_LOCAL_MACHINE registry, checks installer requirements, and
 * assembles the post-install and post-uninstall command lists. Subclasses supply names, versions,
 * paths and extra commands through the abstract hooks, while the final methods fix the order
 * around them, such as the admin check before the subclass checks and the classpath command before
 * the subclass commands. All registry methods use the same subkey, built from getApplicationName
 * and getApplicationVersion, and the same value name.
 */
package com.mathworks.installwizard;

import com.mathworks.install.InstallConfiguration;
import com.mathworks.install.InstallerRequirements;
import com.mathworks.install.Product;
import com.mathworks.install.command.Command;
import com.mathworks.install.command.CommandFactory;
import com.mathworks.install.condition.ArchConditions;
import com.mathworks.install.condition.Condition;
import com.mathworks.install.condition.ControllingProductCondition;
import com.mathworks.install.exception.ExceptionLevel;
import com.mathworks.install.exception.InstallerRequirementNotSatisfiedException;
import com.mathworks.install.service.ServiceFactory;
import com.mathworks.installwizard.resources.ResourceKeys;
import com.mathworks.instutil.Arch;
import com.mathworks.instutil.IO;
import com.mathworks.instutil.InstutilResourceKeys;
import com.mathworks.instutil.Registry;
import com.mathworks.instutil.logging.AppLogger;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Properties;

public abstract class AbstractMathworksInstallConfiguration implements InstallConfiguration {
    /**
     * Registry value name under the application subkey that holds the install root; registering,
     * unregistering and reading all use it.
     */
    private static final String ROOT = "MATLABROOT";

    /**
     * Returns an array of zero or one command. The factory always builds the register-uninstaller
     * command first, from the subclass entry name, version and display name. That command is kept
     * only when the arch is a Windows arch and the controlling-product condition holds for the
     * products; otherwise the result is empty. The uninstaller and icon paths are relative: for
     * arch A they are uninstall/bin/A/uninstall.exe and bin/A/matlab.ico, joined with the platform
     * separator.
     */
    public final Command[] createRegisterUninstallerCommands(final String arch,
                                                             final Product[] toBeInstalledProducts,
                                                             final CommandFactory commandFactory,
                                                             final InstallerRequirements installerRequirements) {
        final Collection<Command> commands = new ArrayList<Command>();
        addIfOnWindowsAndAllConditionsSatisfied(arch, Arrays.asList(toBeInstalledProducts), commands,
                commandFactory.createRegisterUninstallerCommand(
                        getUninstallProgramsEntryName(),
                        getUninstallProgramsEntryVersion(),
                        InstutilResourceKeys.RELEASE.getString(),

                        add32BitQualifierIfOn64BitMachine(arch, getUninstallProgramsEntryDisplayName(), installerRequirements),
                        "uninstall" + File.separator + "bin" + File.separator + arch + File.separator + "uninstall.exe",
                        "bin" + File.separator + arch + File.separator + "matlab.ico"), new ControllingProductCondition());
        return commands.toArray(new Command[commands.size()]);
    }

    /**
     * In emulation mode the display name gets a space and convertArch(arch) appended, so name N on
     * the WIN32 arch becomes N, a space, then the X86_ARCH resource text. On any other arch
     * convertArch gives an empty string, so the name just ends in a space. Outside emulation mode
     * the name is returned unchanged.
     */
    protected final String add32BitQualifierIfOn64BitMachine(final String arch, final String displayName, final InstallerRequirements installerRequirements) {
        String retVal = displayName;
        if (installerRequirements.isRunningInEmulationMode()) {
            retVal = displayName.concat(" ").concat(convertArch(arch));
        }
        return retVal;
    }

    /**
     * Uses the same Windows gate as the uninstaller method but passes no further conditions, so
     * the command is kept on every Windows arch and the result is empty elsewhere.
     */
    public final Command[] createRegisterApplicationCommands(final String arch,
                                                             final Product[] toBeInstalledProducts,
                                                             final CommandFactory commandFactory) {
        final Collection<Command> commands = new ArrayList<Command>();
        addIfOnWindowsAndAllConditionsSatisfied(arch, Arrays.asList(toBeInstalledProducts),
                commands, commandFactory.createRegisterApplicationCommand());
        return commands.toArray(new Command[commands.size()]);
    }

    /**
     * Logs the key and value, then writes the path from getPathToRegister under HKEY_LOCAL_MACHINE
     * at the application subkey.
     */
    public final void registerApplication(final Registry registry, final String absoluteTargetPath, final AppLogger logger) {
        final String subKey = getApplicationLocationSubKey();
        final String pathToRegister = getPathToRegister(absoluteTargetPath);
        logger.logMsg("setting HKEY_LOCAL_MACHINE\\" + subKey + " to " + pathToRegister);
        registry.setRegKeyValue("HKEY_LOCAL_MACHINE", subKey, ROOT, pathToRegister);
    }

    protected abstract String getPathToRegister(String absoluteTargetPath);

    /**
     * The key is removed only when the stored value equals the path this target would register, so
     * a key pointing at a different install folder is left in place.
     */
    public final void unRegisterApplication(final Registry registry, final String absoluteTargetPath, final AppLogger appLogger) {
        appLogger.debugMsg("removing HKEY_LOCAL_MACHINE" + "\\" + getApplicationLocationSubKey());
        registry.deleteRegKeyIfValueMatches("HKEY_LOCAL_MACHINE", getApplicationLocationSubKey(), ROOT,
                getPathToRegister(absoluteTargetPath));
    }

    /**
     * Returns the stored install root or throws NoRegistryKeyException; the subkey is rebuilt from
     * the subclass name and version on each call.
     */
    public final String getApplicationLocation(final Registry registry) {
        final String root = registry.getRegKeyValue("HKEY_LOCAL_MACHINE", getApplicationLocationSubKey(), ROOT);
        // A missing or empty value is no location.
        if (root == null || "".equalsIgnoreCase(root)) {
            throw new NoRegistryKeyException();
        }
        return root;
    }


    /**
     * Turns the NoRegistryKeyException from getApplicationLocation into false; any other exception
     * from the registry still propagates.
     */
    public final boolean isApplicationLocationStoredInRegistry(final Registry registry) {
        boolean locationStored = true;
        try {
            getApplicationLocation(registry);
        } catch (NoRegistryKeyException e) {
            locationStored = false;
        }
        return locationStored;
    }

    /**
     * The admin check comes first and fails with a SEVERE exception, so the subclass hook runs
     * only for admin users.
     */
    @Override
    public final void checkInstallerRequirements(final InstallerRequirements installerRequirements)
            throws InstallerRequirementNotSatisfiedException {
        if (!installerRequirements.userIsAdmin()) {
            throw new InstallerRequirementNotSatisfiedException(ExceptionLevel.SEVERE, ResourceKeys.INSTALL_ADMIN_TITLE.getString(),
                    ResourceKeys.INSTALL_ADMIN_TEXT.getString());
        }
        checkAdditionalInstallerRequirements(installerRequirements);
    }

    protected abstract void checkAdditionalInstallerRequirements(InstallerRequirements installerRequirements)
            throws InstallerRequirementNotSatisfiedException;


    /**
     * Unlike the install check, there is no admin test here; the subclass hook decides everything.
     */
    @Override
    public final void checkUninstallerRequirements(final InstallerRequirements installerRequirements)
            throws InstallerRequirementNotSatisfiedException {
        checkAdditionalUninstallerRequirements(installerRequirements);
    }

    protected abstract void checkAdditionalUninstallerRequirements(InstallerRequirements installerRequirements)
            throws InstallerRequirementNotSatisfiedException;

    /**
     * For example, name N and version V give Software\MathWorks\N\V.
     */
    private String getApplicationLocationSubKey() {
        return "Software\\MathWorks\\" + getApplicationName() + "\\" + getApplicationVersion();
    }

    protected abstract String getApplicationVersion();

    protected abstract String getApplicationName();

    /**
     * The classpath generation command always comes first, followed by the subclass commands in
     * their order. The hook must return an array, because Arrays.asList on a null array throws
     * NullPointerException. An empty array leaves only the classpath command.
     */
    public final Command[] getPostUninstallCommands(final String arch, final Product[] toBeInstalledProducts,
                                                    final CommandFactory commandFactory, final IO io) {
        final Collection<Command> additionalCommands = new ArrayList<Command>();
        additionalCommands.add(commandFactory.createGenerateClasspathCommand());
        additionalCommands.addAll(
                Arrays.asList(getAdditionalPostUninstallCommands(arch, toBeInstalledProducts, commandFactory, io)));
        return additionalCommands.toArray(new Command[additionalCommands.size()]);
    }


    /**
     * Built the same way as the post-uninstall list: the classpath command first, then the
     * subclass commands, with the same non-null rule for the hook result.
     */
    public final Command[] getPostInstallCommands(final String arch, final Product[] toBeInstalledProducts,
                                                  final CommandFactory commandFactory, final ServiceFactory serviceFactory, final IO io, final Properties properties) {
        final Collection<Command> additionalCommands = new ArrayList<Command>();
        additionalCommands.add(commandFactory.createGenerateClasspathCommand());
        additionalCommands.addAll(
                Arrays.asList(getAdditionalPostInstallCommands(arch, toBeInstalledProducts, commandFactory, serviceFactory, io, properties)));
        return additionalCommands.toArray(new Command[additionalCommands.size()]);
    }

    protected abstract Command[] getAdditionalPostUninstallCommands(final String arch,
                                                                    final Product[] toBeInstalledProducts,
                                                                    final CommandFactory commandFactory, final IO io);

    protected abstract Command[] getAdditionalPostInstallCommands(final String arch,
                                                                  final Product[] toBeInstalledProducts,
                                                                  final CommandFactory commandFactory,
                                                                  final ServiceFactory serviceFactory,
                                                                  final IO io, final Properties properties);

    protected abstract String getUninstallProgramsEntryName();

    protected abstract String getUninstallProgramsEntryVersion();

    protected abstract String getUninstallProgramsEntryDisplayName();

    /**
     * Matches the WIN32 arch string without regard to case; every other arch maps to an empty
     * string.
     */
    protected final String convertArch(final String arch) {
        String bitString;
        if (arch.equalsIgnoreCase(Arch.WIN32.getString())) {
            bitString = InstutilResourceKeys.X86_ARCH.getString();
        } else {
            bitString = "";
        }
        return bitString;
    }

    /**
     * The Windows arch check runs before the given conditions, so on other arches none of them is
     * evaluated.
     */
    protected final void addIfOnWindowsAndAllConditionsSatisfied(final String arch,
                                                                 final Collection<Product> toBeInstalledProducts,
                                                                 final Collection<Command> commands,
                                                                 final Command commandToAdd,
                                                                 final Condition... conditions) {
        if (ArchConditions.WINDOWS.isSatisfied(arch, toBeInstalledProducts)) {
            addIfAllConditionsSatisfied(arch, toBeInstalledProducts, commands, commandToAdd, conditions);
        }
    }

    private void addIfAllConditionsSatisfied(final String arch,
                                             final Collection<Product> toBeInstalledProducts,
                                             final Collection<Command> commands,
                                             final Command commandToAdd,
                                             final Condition... conditions) {
        if (allConditionsSatisfied(conditions, arch, toBeInstalledProducts)) {
            commands.add(commandToAdd);
        }
    }

    /**
     * Checks the conditions in order and stops at the first unsatisfied one. An empty array counts
     * as satisfied, which is how the register-application command is kept with no conditions.
     */
    private boolean allConditionsSatisfied(final Condition[] conditions, final String arch,
                                           final Collection<Product> toBeInstalledProducts) {
        for (final Condition condition : conditions) {
            if (!condition.isSatisfied(arch, toBeInstalledProducts)) {
                return false;
            }
        }

        return true;
    }

    /**
     * The path is looked up through the class loader of the runtime subclass, so it is relative to
     * that loader's classpath root. ClassLoader.getResource returns null when nothing is found.
     */
    @Override
    public final URL getLicenseAgreementURL() {
        final String licenseAgreementPathInJar = getLicenseAgreementPath();
        return this.getClass().getClassLoader().getResource(licenseAgreementPathInJar);
    }

    protected abstract String getLicenseAgreementPath();

}
