/*
 * Supplies the MATLAB-specific install configuration: the commands to run before and after install
 * or uninstall, the shortcuts and symbolic links to create, the numbered setup notes shown to the
 * user, and the checks that block install or uninstall while MATLAB is running. Most command
 * builders take the chosen product list and pass each candidate command, with the product and
 * architecture conditions that gate it, to the superclass method
 * addIfOnWindowsAndAllConditionsSatisfied. One list is built up this way and returned as an array
 * in insertion order. Subclasses fill in the release-and-version string, extra shortcuts, extra
 * post-install commands, Simulink notes and extra install checks through abstract hooks. Each
 * setup note is numbered by its position at the moment it is added, so the order of the note calls
 * fixes the numbering.
 */
package com.mathworks.installwizard;

import com.mathworks.install.AbstractInstallOption;
import com.mathworks.install.AvailableProduct;
import com.mathworks.install.DisplayCommandErrorHandler;
import com.mathworks.install.InstallFlowControlHandler;
import com.mathworks.install.InstallOption;
import com.mathworks.install.InstallOptionType;
import com.mathworks.install.Installer;
import com.mathworks.install.InstallerRequirements;
import com.mathworks.install.Product;
import com.mathworks.install.command.Command;
import com.mathworks.install.command.CommandFactory;
import com.mathworks.install.condition.ArchConditions;
import com.mathworks.install.condition.ProductConditions;
import com.mathworks.install.exception.ExceptionLevel;
import com.mathworks.install.exception.InstallerRequirementNotSatisfiedException;
import com.mathworks.install.resources.InstallResourceKeys;
import com.mathworks.install.service.Service;
import com.mathworks.install.service.ServiceFactory;
import com.mathworks.installwizard.resources.ResourceKeys;
import com.mathworks.instutil.IO;
import com.mathworks.instutil.InstutilResourceKeys;
import com.mathworks.instutil.Platform;
import com.mathworks.instutil.Registry;
import com.mathworks.net.hyperlink.HyperlinkProvider;
import com.mathworks.wizard.resources.WizardResourceKeys;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Properties;

public abstract class AbstractMatlabInstallConfiguration extends AbstractMathworksInstallConfiguration {
    /**
     * File name passed to every createInsertPathIntoSystemPathCommand call here, both for the bin
     * folder and for the runtime path.
     */
    static final String BIN_ARCH_MATLAB_EXE = "MATLAB.exe";
    /**
     * Group name passed with every createRegisterAssemblyFilesCommand in this class: the MATLAB
     * bin assembly and both distcomp assembly sets.
     */
    static final String MW_ASSEMBLY_GROUP_NAME = "MathWorks_Zone";

    /**
     * The product numbers below are compared with AvailableProduct.getProductNumber() in
     * containsProduct and addCompilerNote. A product counts as a match only if it also reports
     * canInstall().
     */
    private static final int LICENSE_MANAGER = 0;
    private static final int COMPILER = 28;
    private static final int BUILDER_NE = 106;
    private static final int BUILDER_JA = 97;
    private static final int SIMULINK = 2;
    private static final int STATEFLOW = 38;
    private static final int SIMULINK_CODER = 14;
    private static final int REAL_TIME_WINDOWS_TARGET = 48;
    private static final int MATLAB_DISTRIBUTED_COMPUTING_SERVER = 94;
    private static final int XPC_TARGET = 56;
    private static final int SIMBIOLOGY = 103;
    private static final int FIXED_POINT_TOOLBOX = 91;
    private static final int BUILDER_EX = 67;
    private static final int MATLAB_CODER = 135;
    /**
     * Read once, when the class loads. It is the last argument of every shortcut command and the
     * release argument of the compiler and Simulink notes.
     */
    static final String RELEASE_STRING = WizardResourceKeys.RELEASE.getString();
    /**
     * Products whose presence triggers the compiler-required note. The order of this array sets
     * the order in which their names are listed in that note.
     */
    private static final int[] PRODUCTS_REQUIRING_COMPILER =
            {COMPILER, BUILDER_NE, BUILDER_JA,
                    BUILDER_EX, STATEFLOW, SIMULINK_CODER, XPC_TARGET, MATLAB_CODER};
    /**
     * Used the same way for the compiler-recommended note, which is added after the Simulink
     * notes.
     */
    private static final int[] PRODUCTS_RECOMMENDING_COMPILER = {SIMBIOLOGY, FIXED_POINT_TOOLBOX};

    private static final String MATLAB_EXE = "matlab.exe";
    private static final String ACTIVATE_MATLAB_EXE = "activate_matlab.exe";
    /**
     * Key passed to HyperlinkProvider.getCustomLink to get the link placed in the MDCS note.
     */
    private static final String DISTRIBUTED_COMPUTING_LOCATION_IDENTIFIER = "dc";

    /**
     * Property name read in addInstallMatlabPreloaderCommand; when the property is absent it
     * defaults to "true".
     */
    private static final String CREATE_ACCEL_TASK = "createAccelTask";

    /**
     * Builds the shortcuts in a fixed order: matlab.exe from bin into the computed start menu
     * folder; the same target again with an empty folder argument; activate_matlab.exe from
     * bin/<arch> into the start menu folder; then whatever the subclass adds for that folder. The
     * display name and folder are recomputed for each shortcut from the same arch and
     * requirements.
     */
    public final Command[] createStartMenuShortcutCommands(final String arch,
                                                           final CommandFactory commandFactory,
                                                           final InstallerRequirements requirements) {
        Collection<Command> commands = new ArrayList<Command>();
        commands.add(commandFactory.createStartMenuShortcutCommand("bin", MATLAB_EXE, getDisplayName(arch, requirements), getStartMenuFolder(arch, requirements), RELEASE_STRING));
        commands.add(commandFactory.createStartMenuShortcutCommand("bin", MATLAB_EXE, getDisplayName(arch, requirements), "", RELEASE_STRING));
        // The activation label is built from RELEASE_STRING, while the launcher label uses
        // getReleaseAndVersionString().
        commands.add(commandFactory.createStartMenuShortcutCommand("bin" + File.separator + arch, ACTIVATE_MATLAB_EXE, InstallResourceKeys.ACTIVATE_MATLAB.getString(RELEASE_STRING), getStartMenuFolder(arch, requirements), RELEASE_STRING));
        commands.addAll(Arrays.asList(createAdditionalStartMenuShortcutCommands(arch, commandFactory, getStartMenuFolder(arch, requirements))));
        return commands.toArray(new Command[commands.size()]);
    }

    /**
     * Formats the MATLAB shortcut label with getReleaseAndVersionString() and passes it through
     * add32BitQualifierIfOn64BitMachine, so the label can depend on arch and on the machine the
     * requirements describe.
     */
    private String getDisplayName(String arch, InstallerRequirements installerRequirements) {
        return add32BitQualifierIfOn64BitMachine(arch, InstallResourceKeys.MATLAB_SHORTCUT.getString(getReleaseAndVersionString()), installerRequirements);
    }

    /**
     * Hook for subclass shortcuts. It receives the start menu folder already computed, and its
     * commands are appended after the three shortcuts built here.
     */
    protected abstract Command[] createAdditionalStartMenuShortcutCommands(final String arch,
                                                                           final CommandFactory commandFactory,
                                                                           final String startMenuFolder);

    /**
     * Only one desktop shortcut is made, to bin/matlab.exe, with the same display name as the
     * start menu launcher.
     */
    public final Command[] createDesktopShortcutCommands(String arch, CommandFactory commandFactory, InstallerRequirements installerRequirements) {
        return new Command[]{commandFactory.createDesktopShortcutCommand("bin", MATLAB_EXE, getDisplayName(arch, installerRequirements), RELEASE_STRING)};
    }

    @Override
    public String getUninstallProgramsEntryVersion() {
        // Has the same source as getApplicationVersion, so the uninstall entry and the registered
        // application report the same version.
        return InstutilResourceKeys.MATLABVERSION.getString();
    }

    @Override
    public String getUninstallProgramsEntryDisplayName() {
        return InstallResourceKeys.MATLAB_UNINSTALL_PROGRAMS_ENTRY.getString(getReleaseAndVersionString());
    }

    @Override
    public final String[] getSetupNotes(final File installerImageRoot,
                                        final AvailableProduct[] availableProducts,
                                        final InstallOption[] installOptions,
                                        final HyperlinkProvider hyperlinkProvider,
                                        final String currentPlatform) {
        // Notes are numbered by position, so this call order decides the numbers. For example,
        // with the license manager installable and a compiler-requiring product present, the
        // license manager note is 1 and the compiler-required note is 2. Each helper adds nothing
        // when its products are absent, and later notes move up a number.
        Collection<String> notes = new ArrayList<String>();
        addLicenseManagerNote(installerImageRoot, availableProducts, installOptions, notes);
        addCompilerRequiredNote(availableProducts, notes, currentPlatform);
        addSimulinkNote(availableProducts, notes, currentPlatform);
        addCompilerRecommendedNote(availableProducts, notes, currentPlatform);
        addRealTimeWindowsTargetNote(availableProducts, notes);
        addMDCSNote(availableProducts, notes, hyperlinkProvider);
        addMATLABCompilerNote(availableProducts, notes);
        return notes.toArray(new String[notes.size()]);
    }

    @Override
    public final String getInstallationPath(final String installationPathFromUser) {
        // The user's path is used exactly as given; no product folder is appended.
        return installationPathFromUser;
    }

    public String getDefaultInstallationDirectory(Platform platform) {
        if (!platform.isMac()) {
            // On Linux and Windows the default is a MATLAB folder containing the directory name,
            // with spaces turned into underscores. The Mac gets a single "MATLAB_<name>.app" folder.
            return "MATLAB".concat(File.separator).concat(getDefaultDirectoryName().replaceAll(" ", "_"));
        }

        // For a default directory name "Foo Bar", the Mac result is "MATLAB_Foo_Bar.app" and
        // elsewhere it is "MATLAB", a separator, then "Foo_Bar". replaceAll treats the space as a
        // regex that matches only a literal space, so tabs are left alone.
        return "MATLAB_".concat(getDefaultDirectoryName().replaceAll(" ", "_")).concat(".app");
    }

    @Override
    public Command[] getAdditionalPostUninstallCommands(final String arch,
                                                        final Product[] products,
                                                        CommandFactory commandFactory,
                                                        final IO io) {
        Collection<Command> commands = new ArrayList<Command>();
        // This command does nothing on execute; its work is in undo, which runs
        // PathdefGenerator.undo on the given root. It is the counterpart of the command from
        // addPathdefGeneratorCommand, whose undo is empty.
        commands.add(new Command() {
            @Override
            public void execute(String arch, File linkRoot, InstallFlowControlHandler flowControlHandler) throws IOException, InterruptedException {
            }

            @Override
            public void undo(String arch, File linkRoot, InstallFlowControlHandler flowControlHandler) throws IOException, InterruptedException {
                PathdefGenerator pathdefGenerator = new PathdefGenerator(io);
                pathdefGenerator.undo(arch, linkRoot, flowControlHandler);
            }
        });
        return commands.toArray(new Command[commands.size()]);
    }

    public boolean shouldAllowFolderChangeIfAlreadyInstalled(Platform platform) {
        return true;
    }

    @Override
    public boolean canChooseTypicalOrCustom() {
        return true;
    }

    @Override
    public boolean canChangeFolder(Platform platform, Registry registry, Installer installer) {
        return true;
    }

    @Override
    public InstallOption[] getUninstallOptions(InstallOption... customOptions) {
        // The caller's options are copied into a new list so the extra option can be appended.
        // With no custom options, the result holds only the preloader removal option.
        Collection<InstallOption> allOptions = new ArrayList<InstallOption>(Arrays.asList(customOptions));
        // The extra option is built with a null first argument, true and the CUSTOM type. Its only
        // command removes the scheduled task described by the same
        // MatlabPreloaderScheduledTaskParameters used at install time.
        allOptions.add(new AbstractInstallOption(null, true, InstallOptionType.CUSTOM) {
            @Override
            public Command[] getCommands(CommandFactory commandFactory, ServiceFactory serviceFactory) {
                return new Command[]{
                        commandFactory.createRemoveServicesCommand(
                                serviceFactory.createScheduledTask(new MatlabPreloaderScheduledTaskParameters()))
                };
            }
        });
        return allOptions.toArray(new InstallOption[allOptions.size()]);
    }

    @Override
    protected String getApplicationName() {
        return "MATLAB";
    }

    @Override
    protected String getPathToRegister(String installationDirectory) {
        return installationDirectory;
    }

    @Override
    protected final void checkAdditionalInstallerRequirements(InstallerRequirements installerRequirements) throws InstallerRequirementNotSatisfiedException {
        // Fails with an ERROR-level exception while any MATLAB is running. The subclass hook below
        // runs only when this check passes.
        if (installerRequirements.anyMatlabRunning()) {
            throw new InstallerRequirementNotSatisfiedException(ExceptionLevel.ERROR, ResourceKeys.INSTALL_ALERT_ERROR.getString(), ResourceKeys.OPENMATLAB_TEXT.getString());
        }
        checkAdditionalMatlabInstallerRequirements(installerRequirements);
    }

    /**
     * Subclass checks run after the running-MATLAB check and may throw their own requirement
     * exception.
     */
    protected abstract void checkAdditionalMatlabInstallerRequirements(InstallerRequirements installerRequirements) throws InstallerRequirementNotSatisfiedException;

    @Override
    protected final void checkAdditionalUninstallerRequirements(InstallerRequirements installerRequirements) throws InstallerRequirementNotSatisfiedException {
        // Uninstall gets the same running-MATLAB check but no subclass hook.
        if (installerRequirements.anyMatlabRunning()) {
            throw new InstallerRequirementNotSatisfiedException(ExceptionLevel.ERROR, ResourceKeys.INSTALL_ALERT_ERROR.getString(), ResourceKeys.OPENMATLAB_TEXT.getString());
        }
    }

    @Override
    protected String getApplicationVersion() {
        return InstutilResourceKeys.MATLABVERSION.getString();
    }

    /**
     * Pre-install order: distributed computing toolbox services are removed, the license manager
     * service is stopped, distributed computing engine services are removed, and last the
     * preloader scheduled task is stopped. The first three depend on the chosen products and arch.
     * The preloader stop is added every time, whatever the products.
     */
    public Command[] getPreInstallCommands(final String arch,
                                           final Product[] products,
                                           final CommandFactory commandFactory,
                                           final ServiceFactory serviceFactory) {
        Collection<Command> commands = new ArrayList<Command>();
        final List<Product> productList = Arrays.asList(products);
        addDistributedComputingToolboxPreInstall(arch, productList, commands, commandFactory, serviceFactory);
        addLicenseManagerPreInstall(arch, productList, commands, commandFactory, serviceFactory);
        addMATLABDistributedComputingEnginePreInstall(arch, productList, commands, commandFactory, serviceFactory);
        addStopMatlabPreloaderCommand(commandFactory, serviceFactory, commands);
        return commands.toArray(new Command[commands.size()]);
    }

    @Override
    protected final Command[] getAdditionalPostInstallCommands(final String arch,
                                                               final Product[] products,
                                                               final CommandFactory commandFactory,
                                                               final ServiceFactory serviceFactory,
                                                               final IO io,
                                                               final Properties properties) {
        // Commands run in list order: product registrations first, then the preloader install,
        // then the path definition generator, and finally the subclass commands. The product list
        // is turned back into an array for the subclass hook, so the hook sees the same products
        // in the same order.
        Collection<Command> commands = new ArrayList<Command>();
        final Collection<Product> productList = Arrays.asList(products);
        addDataAcquisitionToolbox(arch, productList, commands, commandFactory);
        addDistributedComputingToolboxPostInstall(arch, productList, commands, commandFactory);
        // Shared by the .NET builder, Excel builder and compiler steps. For arch "win64",
        // buildPath gives "runtime", a separator, "win64", then a trailing separator.
        String runtimePath = buildPath("runtime", arch);
        addDotNetBuilder(arch, productList, commands, commandFactory, runtimePath);
        addExcelBuilder(arch, productList, commands, commandFactory, runtimePath);
        addGaugesBlockset(arch, productList, commands, commandFactory);
        addMATLAB(arch, productList, commands, commandFactory);
        addMATLABCompiler(arch, productList, commands, commandFactory, runtimePath);
        addMATLABDistributedComputingEnginePostInstall(arch, productList, commands, commandFactory);
        addSimulinkVerificationAndValidation(arch, productList, commands, commandFactory);
        addXPCTarget(arch, productList, commands, commandFactory);
        addInstallMatlabPreloaderCommand(arch, productList, commands, commandFactory, serviceFactory, properties);
        addPathdefGeneratorCommand(io, commands);
        commands.addAll(Arrays.asList(getAdditionalPostInstallCommands(arch, productList.toArray(new Product[productList.size()]), io)));
        return commands.toArray(new Command[commands.size()]);
    }

    /**
     * Wraps PathdefGenerator in a command whose execute generates with the install directory and
     * handler. Its undo is empty, so rolling back this command leaves the generated output in
     * place.
     */
    private void addPathdefGeneratorCommand(final IO io, Collection<Command> commands) {
        commands.add(new Command() {
            @Override
            public void execute(final String arch, final File installationDir, final InstallFlowControlHandler handler) throws IOException, InterruptedException {
                PathdefGenerator pathdefGenerator = new PathdefGenerator(io);
                pathdefGenerator.execute(arch, installationDir, handler);
            }

            @Override
            public void undo(final String arch, final File installationDir, final InstallFlowControlHandler handler) throws IOException, InterruptedException {
                //do nothing
            }
        });
    }

    /**
     * Subclass post-install commands, appended after every command built in this class.
     */
    protected abstract Command[] getAdditionalPostInstallCommands(String arch, Product[] products, IO io);

    /**
     * The link names depend only on the chosen products: MATLAB gives matlab and mex, and the
     * compiler gives mcc and mbuild; with neither, the array is empty. The platform string is
     * passed as the condition's arch argument, and every link shares the same selector option.
     */
    public Command[] createSymbolicLinkCommands(Product[] products,
                                                String platform,
                                                InstallOption symbolicLinkSelecter,
                                                CommandFactory commandFactory) {

        Collection<Command> commands = new ArrayList<Command>();
        final List<Product> productList = Arrays.asList(products);
        if (ProductConditions.MATLAB.isSatisfied(platform, productList)) {
            commands.add(commandFactory.createSymbolicLinkCommand(symbolicLinkSelecter, "matlab"));
            commands.add(commandFactory.createSymbolicLinkCommand(symbolicLinkSelecter, "mex"));
        }
        if (ProductConditions.MATLAB_COMPILER.isSatisfied(platform, productList)) {
            commands.add(commandFactory.createSymbolicLinkCommand(symbolicLinkSelecter, "mcc"));
            commands.add(commandFactory.createSymbolicLinkCommand(symbolicLinkSelecter, "mbuild"));
        }
        return commands.toArray(new Command[commands.size()]);
    }

    @Override
    public final boolean alwaysUseDefaultInstallFolderModel() {
        return false;
    }

    @Override
    public boolean requiresLicenseAgreement() {
        return true;
    }

    @Override
    protected final String getLicenseAgreementPath() {
        return ResourceKeys.MATLAB_LICENSE_AGREEMENT.getString();
    }

    /**
     * In this order: the three OCX files are installed to the system directory, the same three
     * names are registered as system DLLs, xpcapiCOM.dll is registered from the api folder, and
     * then the ocx folder is registered. All four steps are gated only on the xPC product
     * condition.
     */
    private void addXPCTarget(String arch,
                              Collection<Product> productList,
                              Collection<Command> commands,
                              CommandFactory commandFactory) {
        String ocxPath = buildPath("toolbox", "rtw", "targets", "xpc", "xpc", "xpcmngr", "ocx");
        addIfOnWindowsAndAllConditionsSatisfied(arch, productList, commands,
                commandFactory.createInstallFilesToSystemDirectoryCommand(ocxPath,
                        "MSCOMCTL.OCX",
                        "MSHFLXGD.OCX",
                        "RICHTX32.OCX"),
                ProductConditions.XPC_TARGET);
        addIfOnWindowsAndAllConditionsSatisfied(arch, productList, commands,
                commandFactory.createRegisterSystemDllsCommand(
                        "MSCOMCTL.OCX",
                        "MSHFLXGD.OCX",
                        "RICHTX32.OCX"),
                ProductConditions.XPC_TARGET);
        addIfOnWindowsAndAllConditionsSatisfied(arch, productList, commands,
                commandFactory.createRegisterDllsCommand(buildPath("toolbox", "rtw", "targets", "xpc", "api"), "xpcapiCOM.dll"),
                ProductConditions.XPC_TARGET);
        addIfOnWindowsAndAllConditionsSatisfied(arch, productList, commands,
                commandFactory.createRegisterDllsCommand(ocxPath),
                ProductConditions.XPC_TARGET);
    }

    private void addSimulinkVerificationAndValidation(String arch,
                                                      Collection<Product> productList,
                                                      Collection<Command> commands,
                                                      CommandFactory commandFactory) {
        // Uses the 32-bit registration command for the DLLs under toolbox/slvnv/reqmgt/private.
        addIfOnWindowsAndAllConditionsSatisfied(arch, productList, commands,
                commandFactory.createRegister32BitDllsCommand(buildPath("toolbox", "slvnv", "reqmgt", "private")),
                ProductConditions.SIMULINK_VERIFICATION_AND_VALIDATION);
    }

    private void addMATLABDistributedComputingEnginePostInstall(String arch,
                                                                Collection<Product> productList,
                                                                Collection<Command> commands,
                                                                CommandFactory commandFactory) {
        // Post-install assembly registration for the engine is gated on both the product and
        // WIN64, while the pre-install service removal below is gated on the product and WINDOWS.
        addIfOnWindowsAndAllConditionsSatisfied(arch, productList, commands,
                commandFactory.createRegisterAssemblyFilesCommand(buildPath("toolbox", "distcomp", "bin", arch),
                        MW_ASSEMBLY_GROUP_NAME,
                        "DotnetUtilities.dll", "PctIpcDotnet.dll", "MdcsService.dll"),
                ProductConditions.MATLAB_DISTRIBUTED_COMPUTING_ENGINE,
                ArchConditions.WIN64);
    }

    private void addMATLABDistributedComputingEnginePreInstall(String arch,
                                                               Collection<Product> productList,
                                                               Collection<Command> commands,
                                                               CommandFactory commandFactory,
                                                               ServiceFactory serviceFactory) {
        // Removes mdced before mpich2_smpd. The toolbox pre-install removes the same two services
        // in the opposite order and is gated on the toolbox product alone.
        addIfOnWindowsAndAllConditionsSatisfied(arch, productList, commands,
                commandFactory.createRemoveServicesCommand(
                        serviceFactory.createNamedService("mdced"),
                        serviceFactory.createNamedService("mpich2_smpd")),
                ProductConditions.MATLAB_DISTRIBUTED_COMPUTING_ENGINE,
                ArchConditions.WINDOWS);
    }

    private void addMATLABCompiler(String arch,
                                   Collection<Product> productList,
                                   Collection<Command> commands,
                                   CommandFactory commandFactory,
                                   String runtimePath) {
        // Adds the runtime folder computed in getAdditionalPostInstallCommands to the system path,
        // gated on the compiler product.
        addIfOnWindowsAndAllConditionsSatisfied(arch, productList, commands,
                commandFactory.createInsertPathIntoSystemPathCommand(runtimePath, BIN_ARCH_MATLAB_EXE),
                ProductConditions.MATLAB_COMPILER);
    }

    private void addMATLAB(String arch,
                           Collection<Product> productList,
                           Collection<Command> commands,
                           CommandFactory commandFactory) {
        // Four MATLAB steps run in order: register the DLLs in toolbox/matlab/winfun/<arch>,
        // register dotnetcli.dll from bin/<arch> in the assembly group, add bin to the system
        // path, then run the OLE automation command with mlautoregister.dll from bin/<arch> and
        // the MATLAB version.
        addIfOnWindowsAndAllConditionsSatisfied(arch, productList, commands,
                commandFactory.createRegisterDllsCommand(buildPath("toolbox", "matlab", "winfun", arch)),
                ProductConditions.MATLAB);
        addIfOnWindowsAndAllConditionsSatisfied(arch, productList, commands,
                commandFactory.createRegisterAssemblyFilesCommand(buildPath("bin", arch),
                        MW_ASSEMBLY_GROUP_NAME,
                        "dotnetcli.dll"),
                ProductConditions.MATLAB);
        addIfOnWindowsAndAllConditionsSatisfied(arch, productList, commands,
                commandFactory.createInsertPathIntoSystemPathCommand(buildPath("bin"), BIN_ARCH_MATLAB_EXE),
                ProductConditions.MATLAB);
        addIfOnWindowsAndAllConditionsSatisfied(arch, productList, commands,
                commandFactory.createOLEAutomationCommand("mlautoregister.dll", "bin" + File.separator + arch, InstutilResourceKeys.MATLABVERSION.getString()),
                ProductConditions.MATLAB);
    }

    private void addLicenseManagerPreInstall(String arch,
                                             Collection<Product> productList,
                                             Collection<Command> commands,
                                             CommandFactory commandFactory,
                                             ServiceFactory serviceFactory) {
        // Stops the license manager service before install, gated on the product and the WINDOWS
        // arch condition.
        addIfOnWindowsAndAllConditionsSatisfied(arch, productList, commands,
                commandFactory.createStopServicesCommand(serviceFactory.createLicenseManagerService()),
                ProductConditions.LICENSE_MANAGER, ArchConditions.WINDOWS);
    }

    private void addGaugesBlockset(String arch,
                                   Collection<Product> productList,
                                   Collection<Command> commands,
                                   CommandFactory commandFactory) {
        // The same ocx folder is first registered and then used as the source of config.gms, which
        // is copied to the system directory.
        String ocxPath = buildPath("toolbox", "gauges", "ocx");
        addIfOnWindowsAndAllConditionsSatisfied(arch, productList, commands,
                commandFactory.createRegisterDllsCommand(ocxPath),
                ProductConditions.GAUGES_BLOCKSET);
        addIfOnWindowsAndAllConditionsSatisfied(arch, productList, commands,
                commandFactory.createCopyFilesToSystemDirectoryCommand(ocxPath, "config.gms"),
                ProductConditions.GAUGES_BLOCKSET);
    }

    private void addExcelBuilder(String arch,
                                 Collection<Product> productList,
                                 Collection<Command> commands,
                                 CommandFactory commandFactory,
                                 String runtimePath) {
        // Registers the two COM DLLs from the runtime folder. mwcomutil.dll is also registered
        // inside the .NET builder group.
        addIfOnWindowsAndAllConditionsSatisfied(arch, productList, commands,
                commandFactory.createRegisterDllsCommand(runtimePath, "mwcomutil.dll", "mwcommgr.dll"),
                ProductConditions.EXCEL_BUILDER);
    }

    private void addDotNetBuilder(String arch,
                                  Collection<Product> productList,
                                  Collection<Command> commands,
                                  CommandFactory commandFactory,
                                  String runtimePath) {
        // Three commands are grouped into one assembly framework command. The group installs
        // MWArray.dll and WebFiguresService.dll from toolbox/dotnetbuilder/bin/<arch>/v2.0,
        // registers that folder under the name DotNetBuilder, and registers mwcomutil.dll from the
        // runtime folder. The group carries the DOT_NET_BUILDER_ERROR_MESSAGE text and a
        // DisplayCommandErrorHandler, and only the group is passed to the condition check.
        Collection<Command> dotNetCommands = new ArrayList<Command>();
        String dotNetPath = buildPath("toolbox", "dotnetbuilder", "bin", arch, "v2.0");
        dotNetCommands.add(commandFactory.createInstallAssemblyFilesCommand(dotNetPath,
                "MWArray.dll",
                "WebFiguresService.dll"));
        dotNetCommands.add(commandFactory.createRegisterAssemblyFolderCommand("DotNetBuilder",
                dotNetPath));
        dotNetCommands.add(commandFactory.createRegisterDllsCommand(runtimePath, "mwcomutil.dll"));
        addIfOnWindowsAndAllConditionsSatisfied(arch, productList, commands,
                commandFactory.createAssemblyFrameworkCommand(InstallResourceKeys.DOT_NET_BUILDER_ERROR_MESSAGE.getString(),
                        new DisplayCommandErrorHandler(),
                        dotNetCommands.toArray(new Command[dotNetCommands.size()])),
                ProductConditions.DOT_NET_BUILDER);
    }

    private void addDistributedComputingToolboxPostInstall(String arch,
                                                           Collection<Product> productList,
                                                           Collection<Command> commands,
                                                           CommandFactory commandFactory) {
        // Registers two assemblies from toolbox/distcomp/bin/<arch>. DotnetUtilities.dll is also
        // in the engine's set, and like that step this one requires WIN64.
        addIfOnWindowsAndAllConditionsSatisfied(arch, productList, commands,
                commandFactory.createRegisterAssemblyFilesCommand(buildPath("toolbox", "distcomp", "bin", arch),
                        MW_ASSEMBLY_GROUP_NAME,
                        "DotnetUtilities.dll", "HpcServerSoaClient.dll"),
                ProductConditions.DISTRIBUTED_COMPUTING_TOOLBOX,
                ArchConditions.WIN64);
    }

    private void addDistributedComputingToolboxPreInstall(String arch,
                                                          Collection<Product> productList,
                                                          Collection<Command> commands,
                                                          CommandFactory commandFactory,
                                                          ServiceFactory serviceFactory) {
        addIfOnWindowsAndAllConditionsSatisfied(arch, productList, commands,
                commandFactory.createRemoveServicesCommand(
                        serviceFactory.createNamedService("mpich2_smpd"),
                        serviceFactory.createNamedService("mdced")),
                ProductConditions.DISTRIBUTED_COMPUTING_TOOLBOX);
    }

    private void addDataAcquisitionToolbox(String arch, Collection<Product> productList, Collection<Command> commands, CommandFactory commandFactory) {
        // Registers mwwinsound.dll from toolbox/daq/daq/private when the data acquisition product
        // is chosen.
        addIfOnWindowsAndAllConditionsSatisfied(arch, productList, commands,
                commandFactory.createRegisterDllsCommand(buildPath("toolbox", "daq", "daq", "private"),
                        "mwwinsound.dll"),
                ProductConditions.DATA_ACQUISITION_TOOLBOX);
    }

    private static void addStopMatlabPreloaderCommand(CommandFactory commandFactory,
                                                      ServiceFactory serviceFactory,
                                                      Collection<Command> commands) {
        // The stop command for the preloader task is added unconditionally during pre-install,
        // even when MATLAB itself is not among the products.
        Service preloaderService = serviceFactory.createScheduledTask(new MatlabPreloaderScheduledTaskParameters());
        commands.add(commandFactory.createStopServicesCommand(preloaderService));
    }

    private static void addInstallMatlabPreloaderCommand(String arch,
                                                         Collection<Product> productList,
                                                         Collection<Command> commands,
                                                         CommandFactory commandFactory,
                                                         ServiceFactory serviceFactory,
                                                         Properties properties) {
        // The install command is always created but added only when MATLAB is chosen, the
        // distributed computing engine is not, and createAccelTask is true. Boolean.valueOf is
        // true only for "true" in any case, so an absent property counts as true, while "yes" or
        // "1" disables the task.
        Service preloaderService = serviceFactory.createScheduledTask(new MatlabPreloaderScheduledTaskParameters());
        Command installMatlabPreloaderCommand = commandFactory.createInstallServicesCommand(preloaderService);
        if (ProductConditions.MATLAB.isSatisfied(arch, productList)
                && !ProductConditions.MATLAB_DISTRIBUTED_COMPUTING_ENGINE.isSatisfied(arch, productList)
                && Boolean.valueOf(properties.getProperty(CREATE_ACCEL_TASK, "true"))) {
            commands.add(installMatlabPreloaderCommand);
        }
    }

    /**
     * Appends each part followed by File.separator. buildPath("bin", "x") therefore gives "bin", a
     * separator, "x" and a trailing separator, and every caller receives a path ending in a
     * separator.
     */
    private static String buildPath(String... path) {
        StringBuilder builder = new StringBuilder();
        for (String part : path) {
            builder.append(part).append(File.separator);
        }
        return builder.toString();
    }

    private void addCompilerRequiredNote(AvailableProduct[] availableProducts, Collection<String> notes, String platform) {
        addCompilerNote(availableProducts, ResourceKeys.SETUP_COMPILER_REQUIRED, PRODUCTS_REQUIRING_COMPILER, notes, platform);
    }

    private void addCompilerRecommendedNote(AvailableProduct[] availableProducts, Collection<String> notes, String platform) {
        addCompilerNote(availableProducts, ResourceKeys.SETUP_COMPILER_RECOMMENDED, PRODUCTS_RECOMMENDING_COMPILER, notes, platform);
    }

    private void addCompilerNote(AvailableProduct[] availableProducts,
                                 ResourceKeys key,
                                 int[] products,
                                 Collection<String> notes, String platform) {
        // For each product number in array order, every installable available product with that
        // number has its name and version appended after a <br> tag. No name is appended when the
        // WIN32 arch condition holds for the platform and the full available-product list. The
        // note is added only if at least one name was appended.
        boolean shouldAdd = false;
        StringBuilder builder = new StringBuilder();
        for (int product : products) {
            for (AvailableProduct availableProduct : availableProducts) {
                if (productWasInstalledAndMatchesProductNumber(product, availableProduct) && !ArchConditions.WIN32.isSatisfied(platform, Arrays.asList(availableProducts))) {
                    builder.append("<br>").append(availableProduct.getNameAndVersion());
                    shouldAdd = true;
                }
            }
        }
        if (shouldAdd) {
            // The key's pattern is filled with the next note number, the release, the compiler
            // link and the joined names. The result is then used as the pattern in addNote, where
            // the note number is supplied again as argument 0.
            addNote(notes, key.getString(notes.size() + 1,
                    RELEASE_STRING,
                    getCompilerLink(),
                    builder.toString()));
        }
    }

    private void addSimulinkNote(AvailableProduct[] availableProducts, Collection<String> notes, String platform) {

        // Returns early when WIN32 holds, so no Simulink notes are added there.
        if (ArchConditions.WIN32.isSatisfied(platform, Arrays.asList(availableProducts))) {
            return;
        }
        if (containsProduct(availableProducts, SIMULINK)) {
            // The subclass receives the next free number. Each text it returns is then passed
            // through addNote, which numbers it by the list size at the moment it is added.
            String[] simulinkNotes = getSimulinkNotes(notes.size() + 1, RELEASE_STRING, getCompilerLink());
            for (String note : simulinkNotes) {
                addNote(notes, note);
            }
        }
    }

    /**
     * Receives the first free note number, the release and the compiler link; the returned texts
     * are added in array order.
     */
    protected abstract String[] getSimulinkNotes(int noteNumber, String release, String compilerLink);

    private static void addMATLABCompilerNote(AvailableProduct[] availableProducts, Collection<String> notes) {
        // Added near the end of the list, after the MDCS note, whenever the compiler product is
        // installable. It does not depend on the compiler-required note.
        if (containsProduct(availableProducts, COMPILER)) {
            addNote(notes, ResourceKeys.SETUP_COMPILER.getString());
        }
    }

    private static void addMDCSNote(AvailableProduct[] availableProducts, Collection<String> notes, HyperlinkProvider hyperlinkProvider) {
        if (containsProduct(availableProducts, MATLAB_DISTRIBUTED_COMPUTING_SERVER)) {
            // The pattern receives the note number as argument 0 and the link for the "dc"
            // location as argument 1.
            addNote(notes, ResourceKeys.SETUP_MDCE.getString(), hyperlinkProvider.getCustomLink(DISTRIBUTED_COMPUTING_LOCATION_IDENTIFIER));
        }
    }

    private static void addLicenseManagerNote(File installerImageRoot, AvailableProduct[] availableProducts, InstallOption[] installOptions, Collection<String> notes) {
        // Chooses between two texts depending on whether a license service option is selected;
        // both get the installer image root's absolute path as argument 1. This is the first note
        // added, so when present it is numbered 1.
        if (containsProduct(availableProducts, LICENSE_MANAGER)) {
            if (licenseManagerServiceSelected(installOptions)) {
                addNote(notes, ResourceKeys.SETUP_LMSERVICE_ARCH.getString(), installerImageRoot.getAbsolutePath());
            } else {
                addNote(notes, ResourceKeys.SETUP_LMFILES_ARCH.getString(), installerImageRoot.getAbsolutePath());
            }
        }
    }

    /**
     * Returns true as soon as one option has type LICENSE_SERVICE and is selected; an empty array
     * gives false.
     */
    private static boolean licenseManagerServiceSelected(InstallOption[] installOptions) {
        for (InstallOption installOption : installOptions) {
            if (InstallOptionType.LICENSE_SERVICE.equals(installOption.getType()) && installOption.isSelected()) {
                return true;
            }
        }
        return false;
    }

    private void addRealTimeWindowsTargetNote(AvailableProduct[] availableProducts, Collection<String> notes) {
        if (containsProduct(availableProducts, REAL_TIME_WINDOWS_TARGET)) {
            addNote(notes, ResourceKeys.SETUP_RTWIN.getString());
        }
    }

    private String getCompilerLink() {
        return ResourceKeys.SETUP_COMPILER_ARCH.getString();
    }

    /**
     * Linear search that stops at the first installable product with the given number; an empty
     * array returns false.
     */
    private static boolean containsProduct(AvailableProduct[] availableProducts, int product) {
        for (AvailableProduct installProduct : availableProducts) {
            if (productWasInstalledAndMatchesProductNumber(product, installProduct)) {
                return true;
            }
        }
        return false;
    }

    private static boolean productWasInstalledAndMatchesProductNumber(int product, AvailableProduct installProduct) {
        // A product whose canInstall() is false never matches, even when its number is right.
        return installProduct.canInstall() && installProduct.getProductNumber() == product;
    }

    /**
     * Builds the MessageFormat arguments with the next note number first, then the given strings.
     * With two notes already present and one path argument, the pattern sees {0}=3 and {1}=path.
     * The number is an Integer, so MessageFormat formats it as a number.
     */
    private static void addNote(Collection<String> notes, String format, String... arguments) {
        Collection<Object> messageArguments = new ArrayList<Object>();
        messageArguments.add(notes.size() + 1);
        messageArguments.addAll(Arrays.asList(arguments));
        notes.add(MessageFormat.format(format, messageArguments.toArray()));
    }

    private String getStartMenuFolder(String arch, InstallerRequirements installerRequirements) {
        // The folder is "MATLAB", a separator and the release-and-version string, passed through
        // add32BitQualifierIfOn64BitMachine.
        return add32BitQualifierIfOn64BitMachine(arch, "MATLAB" + File.separator + getReleaseAndVersionString(), installerRequirements);
    }

    /**
     * Supplies the text used in the shortcut label, the start menu folder and the uninstall entry
     * name.
     */
    protected abstract String getReleaseAndVersionString();
}
