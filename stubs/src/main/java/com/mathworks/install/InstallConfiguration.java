package com.mathworks.install;

import com.mathworks.install.command.Command;
import com.mathworks.install.command.CommandFactory;
import com.mathworks.install.exception.InstallerRequirementNotSatisfiedException;
import com.mathworks.install.service.ServiceFactory;
import com.mathworks.instutil.IO;
import com.mathworks.instutil.Platform;
import com.mathworks.instutil.Registry;
import com.mathworks.net.hyperlink.HyperlinkProvider;

import java.io.File;
import java.net.URL;
import java.util.Properties;

/**
 * Small working replacement of the install engine's install configuration: what a product family
 * tells the engine and the wizard (names, folders, notes, requirement checks, activation) and the
 * commands the engine runs around installing and uninstalling.
 */
public interface InstallConfiguration {

    void checkInstallerRequirements(InstallerRequirements installerRequirements)
            throws InstallerRequirementNotSatisfiedException;

    void checkUninstallerRequirements(InstallerRequirements installerRequirements)
            throws InstallerRequirementNotSatisfiedException;

    boolean requiresLicenseAgreement();

    URL getLicenseAgreementURL();

    String[] getSetupNotes(File installerImageRoot, AvailableProduct[] availableProducts, InstallOption[] installOptions,
                           HyperlinkProvider hyperlinkProvider, String currentPlatform);

    String getInstallationPath(String installationPathFromUser);

    String getDefaultDirectoryName();

    /**
     * The default installation folder, relative to the platform's folder for applications.
     */
    String getDefaultInstallationDirectory(Platform platform);

    boolean alwaysUseDefaultInstallFolderModel();

    boolean canChooseTypicalOrCustom();

    boolean canChangeFolder(Platform platform, Registry registry, Installer installer);

    InstallOption[] getUninstallOptions(InstallOption... customOptions);

    String getHyperlinkClientIdentifier();

    String[] getAdditionalBaseNames();

    String getUsageId();

    boolean canActivate(String usageId);

    void activateInstallation(Properties properties);

    void activateInstallation(String[] arguments);

    void deactivateInstallation(String[] arguments);

    /**
     * Run (execute) before the products' files are extracted.
     */
    Command[] getPreInstallCommands(String arch, Product[] products, CommandFactory commandFactory,
                                    ServiceFactory serviceFactory);

    /**
     * Run (execute) last in an install.
     */
    Command[] getPostInstallCommands(String arch, Product[] products, CommandFactory commandFactory,
                                     ServiceFactory serviceFactory, IO io, Properties properties);

    /**
     * Run (undo) last in an uninstall, with the removed products.
     */
    Command[] getPostUninstallCommands(String arch, Product[] products, CommandFactory commandFactory, IO io);

    /**
     * Run (execute) in an install after the install options' commands.
     */
    Command[] createRegisterUninstallerCommands(String arch, Product[] products, CommandFactory commandFactory,
                                                InstallerRequirements installerRequirements);

    /**
     * The commands of the file association option.
     */
    Command[] createRegisterApplicationCommands(String arch, Product[] products, CommandFactory commandFactory);

    Command[] createDesktopShortcutCommands(String arch, CommandFactory commandFactory,
                                            InstallerRequirements installerRequirements);

    Command[] createStartMenuShortcutCommands(String arch, CommandFactory commandFactory,
                                              InstallerRequirements installerRequirements);

    Command[] createSymbolicLinkCommands(Product[] products, String platform, InstallOption symbolicLinkOption,
                                        CommandFactory commandFactory);
}
