package com.mathworks.installwizard;

import com.mathworks.activationclient.ActivationApplication;
import com.mathworks.install.InstallerRequirements;
import com.mathworks.install.Product;
import com.mathworks.install.command.Command;
import com.mathworks.install.command.CommandFactory;
import com.mathworks.install.exception.ExceptionLevel;
import com.mathworks.install.exception.InstallerRequirementNotSatisfiedException;
import com.mathworks.install.resources.InstallResourceKeys;
import com.mathworks.installwizard.resources.ResourceKeys;
import com.mathworks.instutil.IO;
import com.mathworks.instutil.InstutilResourceKeys;
import com.mathworks.vrd.external.DeactivateLauncher;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Class to configure installations for PI, used to provide information about the naming of resources to the install code.
 */
public final class CommercialMatlabInstallConfiguration extends AbstractMatlabInstallConfiguration {
    /**
     * This executable is the target of the extra start menu shortcut.
     */
    private static final String DEACTIVATE_MATLAB_EXE = "deactivate_matlab.exe";
    private static final Command[] NO_ADDITIONAL_COMMANDS = new Command[0];
    private static final String PROFESSIONAL_USAGE_ID = "professional";
    private static final String[] NO_ADDITIONAL_BASE_NAMES = new String[0];
    private static final String PROFESSIONAL_INSTALLER_CLIENT_IDENTIFIER = "pi";

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDefaultDirectoryName() {
        return InstutilResourceKeys.RELEASE.getString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getReleaseAndVersionString() {
        return getDefaultDirectoryName();
    }

    /**
     * Call the ActivationApplication#main method with the provided properties.
     *
     * @param properties Properties to be used to construct an array of String to activate the application.
     * @see com.mathworks.activationclient.ActivationApplication
     */
    @Override
    public void activateInstallation(final Properties properties) {
        // Each property becomes a name and value pair of arguments; stringPropertyNames has no
        // defined order, so only the pairing is preserved.
        List<String> arguments = new ArrayList<String>();
        for (final String next : properties.stringPropertyNames()) {
            arguments.add(next);
            arguments.add(properties.getProperty(next));
        }
        ActivationApplication.main(arguments.toArray(new String[arguments.size()]));
    }

    /**
     * Returns true if the supplied id is {@value #PROFESSIONAL_USAGE_ID}.
     * @param usageId An identifier.
     * @return True if the supplied id is supported by this module, false otherwise.
     */
    public boolean isSupported(final String usageId) {
        // The match ignores case; null gives false.
        return PROFESSIONAL_USAGE_ID.equalsIgnoreCase(usageId);
    }

    /**
     * Deactivate the Matlab installation with the specified arguments.
     *
     * @param arguments Arguments for {@link com.mathworks.vrd.external.DeactivateLauncher}
     */
    @Override
    public void deactivateInstallation(final String[] arguments) {
        DeactivateLauncher.main(arguments);
    }

    /**
     * Returns {@value  #PROFESSIONAL_USAGE_ID}.
     * @return Returns {@value  #PROFESSIONAL_USAGE_ID}.
     */
    public String getUsageId() {
        return PROFESSIONAL_USAGE_ID;
    }

    /**
     * Returns the value of {@link com.mathworks.installwizard.resources.ResourceKeys#PROFESSIONAL_USAGE_STRING}.
     *
     * @return Returns the value of {@link com.mathworks.installwizard.resources.ResourceKeys#PROFESSIONAL_USAGE_STRING}.
     */
    public String getUsageString() {
        return ResourceKeys.PROFESSIONAL_USAGE_STRING.getString();
    }


    /**
     * Activate the installation with the specified arguments.
     *
     * @param arguments an array of string arguments used for activation.
     */
    @Override
    public void activateInstallation(final String[] arguments) {
        ActivationApplication.main(arguments);
    }

    /**
     * Returns true for any usage id.
     * @param usageId An identifier.
     * @return Returns true.
     */
    public boolean canActivate(final String usageId) {
        // The usage id is ignored.
        return true;
    }

    /**
     * Returns an empty array.
     * @return Returns an empty array.
     */
    @Override
    public String[] getAdditionalBaseNames() {
        return NO_ADDITIONAL_BASE_NAMES;
    }

    /**
     * Returns {@value #PROFESSIONAL_INSTALLER_CLIENT_IDENTIFIER}.
     * @return Returns {@value #PROFESSIONAL_INSTALLER_CLIENT_IDENTIFIER}.
     */
    @Override
    public String getHyperlinkClientIdentifier() {
        return PROFESSIONAL_INSTALLER_CLIENT_IDENTIFIER;
    }

    /**
     * Returns one command which creates a start menu shortcut to MATLABROOT/uninstall/bin/ARCH/deactivate_matlab.exe.
     *
     * @param arch                        the arch
     * @param commandFactory              the command factory
     * @param startMenuFolder             the start menu folder the shortcut goes in
     * @return Returns a start menu shortcut command for this application.
     * @see com.mathworks.install.resources.InstallResourceKeys#DEACTIVATE_MATLAB
     */
    @Override
    protected Command[] createAdditionalStartMenuShortcutCommands(final String arch,
                                                                  final CommandFactory commandFactory,
                                                                  final String startMenuFolder) {
        // The shortcut points to uninstall/bin/ARCH, where the deactivation executable sits beside
        // the uninstaller.
        return new Command[] {commandFactory.createStartMenuShortcutCommand(
                "uninstall" + File.separator + "bin" + File.separator + arch, DEACTIVATE_MATLAB_EXE,
                InstallResourceKeys.DEACTIVATE_MATLAB.getString(InstutilResourceKeys.RELEASE.getString()), startMenuFolder, RELEASE_STRING)};
    }

    /**
     * Throws an exception if Matlab is being installed while running in emulation mode.
     *
     * @param installerRequirements The requirements.
     * @throws InstallerRequirementNotSatisfiedException Thrown if running in emulation mode.
     */
    @Override
    protected void checkAdditionalMatlabInstallerRequirements(final InstallerRequirements installerRequirements)
            throws InstallerRequirementNotSatisfiedException {
        // Emulation mode raises a WARNING-level exception, in contrast to the SEVERE admin check
        // in the base class.
        if (installerRequirements.isRunningInEmulationMode()) {
            throw new InstallerRequirementNotSatisfiedException(ExceptionLevel.WARNING, ResourceKeys.INSTALL_EMULATION_MODE_TITLE.getString(),
                    ResourceKeys.INSTALL_EMULATION_MODE_TEXT.getString());
        }
    }

    @Override
    protected Command[] getAdditionalPostInstallCommands(final String arch, final Product[] toBeInstalledProducts, final IO io) {
        // Shares one empty array, so no extra post-install commands are added.
        return NO_ADDITIONAL_COMMANDS;
    }

    @Override
    protected String[] getSimulinkNotes(final int noteNumber, final String release, final String compilerLink) {
        // Only the compiler licence note is returned; it is formatted with the note number, the
        // release and the compiler link.
        final String simulinkCompilerLicenseNote = ResourceKeys.SETUP_SIMULINK_COMPILER.getString(noteNumber, release, compilerLink);
        return new String[] {simulinkCompilerLicenseNote};
    }

    @Override
    public String getUninstallProgramsEntryName() {
        return "Matlab";
    }
}
