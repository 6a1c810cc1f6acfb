/*
 * Each factory method returns a Command that does nothing until execute or undo is called with the
 * installation folder. Most methods wrap a description function in PrintedCommand, which builds
 * its text from that folder at call time and prints it. The symbolic link command acts on the file
 * system. The assembly framework command runs its children in array order and catches only
 * IOException, so an InterruptedException leaves the loop at once.
 */
package com.mathworks.install.command;

import com.mathworks.install.DisplayCommandErrorHandler;
import com.mathworks.install.InstallFlowControlHandler;
import com.mathworks.install.InstallOption;
import com.mathworks.install.service.Service;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Small working replacement of the install engine's command factory. Commands that would change
 * Windows or Mac system settings (uninstaller entry, application registration, shortcuts, DLL and
 * assembly registration, system folder files, services and scheduled tasks, the system path, OLE
 * automation) only print on standard output what they would do. Symbolic links are made for real.
 * The classpath command does nothing at all: nothing here needs a Java classpath file.
 */
public class CommandFactory {

    public Command createRegisterUninstallerCommand(final String name, final String version, final String release,
                                                    final String displayName, final String uninstaller,
                                                    final String icon) {
        return new PrintedCommand(root -> "add the uninstaller entry \"" + displayName + "\" (" + name + " " + version
                + ", " + release + ") running " + new File(root, uninstaller) + " with the icon " + new File(root, icon));
    }

    public Command createRegisterApplicationCommand() {
        return new PrintedCommand(root -> "register the application at " + root + " in the Windows registry");
    }

    /**
     * Does nothing in either direction.
     */
    public Command createGenerateClasspathCommand() {
        return new Command() {
            @Override
            public void execute(final String arch, final File root, final InstallFlowControlHandler handler) {
            }

            @Override
            public void undo(final String arch, final File root, final InstallFlowControlHandler handler) {
            }
        };
    }

    public Command createStartMenuShortcutCommand(final String folder, final String program, final String displayName,
                                                  final String startMenuFolder, final String release) {
        return new PrintedCommand(root -> "add the Start menu shortcut \"" + displayName + "\" in \"" + startMenuFolder
                + "\" to " + new File(new File(root, folder), program) + " (" + release + ")");
    }

    public Command createDesktopShortcutCommand(final String folder, final String program, final String displayName,
                                                final String release) {
        return new PrintedCommand(root -> "add the desktop shortcut \"" + displayName + "\" to "
                + new File(new File(root, folder), program) + " (" + release + ")");
    }

    public Command createStopServicesCommand(final Service... services) {
        return new PrintedCommand(root -> "stop " + describe(services, root));
    }

    public Command createRemoveServicesCommand(final Service... services) {
        return new PrintedCommand(root -> "remove " + describe(services, root));
    }

    public Command createInstallServicesCommand(final Service... services) {
        return new PrintedCommand(root -> "install " + describe(services, root));
    }

    /**
     * Links NAME in the option's context folder to ROOT/bin/NAME; undo removes that link.
     */
    public Command createSymbolicLinkCommand(final InstallOption symbolicLinkOption, final String name) {
        return new SymbolicLinkCommand(symbolicLinkOption, name);
    }

    public Command createInstallFilesToSystemDirectoryCommand(final String folder, final String... files) {
        return new PrintedCommand(root -> "install " + String.join(", ", files) + " from " + new File(root, folder)
                + " into the system folder");
    }

    public Command createCopyFilesToSystemDirectoryCommand(final String folder, final String... files) {
        return new PrintedCommand(root -> "copy " + String.join(", ", files) + " from " + new File(root, folder)
                + " into the system folder");
    }

    public Command createRegisterSystemDllsCommand(final String... dlls) {
        return new PrintedCommand(root -> "register " + String.join(", ", dlls) + " in the system folder");
    }

    public Command createRegisterDllsCommand(final String folder, final String... dlls) {
        return new PrintedCommand(root -> "register the DLLs " + describeFiles(dlls) + " in " + new File(root, folder));
    }

    public Command createRegister32BitDllsCommand(final String folder, final String... dlls) {
        return new PrintedCommand(root -> "register the 32-bit DLLs " + describeFiles(dlls) + " in "
                + new File(root, folder));
    }

    public Command createRegisterAssemblyFilesCommand(final String folder, final String groupName,
                                                      final String... assemblies) {
        return new PrintedCommand(root -> "register the assemblies " + String.join(", ", assemblies) + " in "
                + new File(root, folder) + " in the group " + groupName);
    }

    public Command createInstallAssemblyFilesCommand(final String folder, final String... assemblies) {
        return new PrintedCommand(root -> "install the assemblies " + String.join(", ", assemblies) + " from "
                + new File(root, folder));
    }

    public Command createRegisterAssemblyFolderCommand(final String name, final String folder) {
        return new PrintedCommand(root -> "register the assembly folder " + new File(root, folder) + " as " + name);
    }

    public Command createInsertPathIntoSystemPathCommand(final String folder, final String program) {
        return new PrintedCommand(root -> "put " + new File(root, folder) + " on the system path (for " + program + ")");
    }

    public Command createOLEAutomationCommand(final String dll, final String folder, final String version) {
        return new PrintedCommand(root -> "register OLE automation with " + new File(new File(root, folder), dll)
                + " for version " + version);
    }

    /**
     * Runs the commands in order; a failing one is reported through the error handler with the
     * message, and the others still run.
     */
    public Command createAssemblyFrameworkCommand(final String errorMessage, final DisplayCommandErrorHandler errorHandler,
                                                  final Command[] commands) {
        return new Command() {
            @Override
            public void execute(final String arch, final File root, final InstallFlowControlHandler handler)
                    throws InterruptedException {
                for (final Command command : commands) {
                    try {
                        command.execute(arch, root, handler);
                    } catch (final IOException e) {
                        errorHandler.handleError(errorMessage, e, handler);
                    }
                }
            }

            @Override
            public void undo(final String arch, final File root, final InstallFlowControlHandler handler)
                    throws InterruptedException {
                for (final Command command : commands) {
                    try {
                        command.undo(arch, root, handler);
                    } catch (final IOException e) {
                        errorHandler.handleError(errorMessage, e, handler);
                    }
                }
            }
        };
    }

    private static String describe(final Service[] services, final File root) {
        return Arrays.stream(services).map(service -> "the service \"" + service.getDisplayName() + "\" ("
                + service.getLocation(root) + ")").collect(Collectors.joining(", "));
    }

    private static String describeFiles(final String[] files) {
        return files.length == 0 ? "of the folder" : String.join(", ", files);
    }

    /**
     * Prints what it would do, given the installation folder.
     */
    private static final class PrintedCommand implements Command {
        private static final String NOT_DONE = " (not done: this install engine makes no Windows or Mac system changes)";

        private final Function<File, String> description;

        PrintedCommand(final Function<File, String> description) {
            this.description = description;
        }

        @Override
        public void execute(final String arch, final File root, final InstallFlowControlHandler handler) {
            System.out.println("Would " + description.apply(root) + NOT_DONE);
        }

        @Override
        public void undo(final String arch, final File root, final InstallFlowControlHandler handler) {
            System.out.println("Would undo: " + description.apply(root) + NOT_DONE);
        }
    }

    /**
     * A link in the folder the option's context names (its default when empty) to a program in the
     * installation's bin folder. A missing program gets no link; a link that cannot be made is
     * reported as an alert and the install goes on.
     */
    private static final class SymbolicLinkCommand implements Command {
        private final InstallOption option;
        private final String name;

        SymbolicLinkCommand(final InstallOption option, final String name) {
            this.option = option;
            this.name = name;
        }

        @Override
        public void execute(final String arch, final File root, final InstallFlowControlHandler handler) {
            final Path target = getTarget(root);
            final Path link = getLink();
            if (!Files.exists(target)) {
                System.out.println("No link " + link + " made: " + target + " does not exist");
                return;
            }
            try {
                if (Files.isSymbolicLink(link)) {
                    Files.delete(link);
                }
                Files.createSymbolicLink(link, target);
                System.out.println("Linked " + link + " to " + target);
            } catch (final IOException e) {
                handler.alert("The symbolic link " + link + " to " + target + " could not be made: " + e);
            }
        }

        @Override
        public void undo(final String arch, final File root, final InstallFlowControlHandler handler) throws IOException {
            final Path link = getLink();
            if (Files.isSymbolicLink(link) && Files.readSymbolicLink(link).equals(getTarget(root))) {
                Files.delete(link);
            }
        }

        private Path getTarget(final File root) {
            return new File(new File(root, "bin"), name).toPath().toAbsolutePath();
        }

        private Path getLink() {
            final String context = option.getContext();
            final String folder = context == null || context.isEmpty() ? option.getDefaultContext() : context;
            return new File(folder, name).toPath().toAbsolutePath();
        }
    }
}
