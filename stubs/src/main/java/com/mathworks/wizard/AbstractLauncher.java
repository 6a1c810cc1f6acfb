package com.mathworks.wizard;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;

/**
 * Stand-in for the wizard framework: starts a wizard without a window. The arguments become the
 * input properties: "-name value" pairs, a bare "-flag" (value "true"), and "-inputFile FILE", a
 * file of name=value lines. The injector is built from the launcher's modules, any extra modules
 * and the framework's WizardModule (source path: the working directory); the bound Workflow then
 * runs on a worker thread.
 */
public abstract class AbstractLauncher {
    private static final String INPUT_FILE = "inputFile";

    private final CountDownLatch finished = new CountDownLatch(1);
    private volatile ExitStatus exitStatus = ExitStatus.FAILED;

    protected abstract Module[] getModules();

    /**
     * Adds arguments to a copy of the command line before it is read; by default nothing.
     */
    protected void addAdditionalArguments(final Collection<String> args) {
    }

    public void launchStandalone(final String[] args) {
        launchStandalone(args, new Module[0]);
    }

    public void launchStandalone(final String[] args, final Module[] extraModules) {
        final List<String> arguments = new ArrayList<>(Arrays.asList(args));
        addAdditionalArguments(arguments);
        final Thread wizard = new Thread(() -> {
            try {
                exitStatus = runWizard(arguments, extraModules);
            } catch (final IOException | RuntimeException e) {
                e.printStackTrace();
            } finally {
                finished.countDown();
            }
        }, "wizard");
        wizard.setDaemon(true);
        wizard.start();
    }

    /**
     * Blocks until the wizard has ended, prints its exit status and returns its exit code.
     */
    public int waitForExitCode() {
        try {
            finished.await();
        } catch (final InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        final ExitStatus status = finished.getCount() == 0 ? exitStatus : ExitStatus.FAILED;
        System.out.println("Exit status: " + status + " (" + status.getExitCode() + ")");
        return status.getExitCode();
    }

    private ExitStatus runWizard(final List<String> arguments, final Module[] extraModules) throws IOException {
        final List<Module> modules = new ArrayList<>(Arrays.asList(getModules()));
        modules.addAll(Arrays.asList(extraModules));
        modules.add(new WizardModule(parseArguments(arguments), System.getProperty("user.dir")));
        final Injector injector = Guice.createInjector(modules);
        return injector.getInstance(WizardRunner.class).run(injector.getInstance(Workflow.class));
    }

    private static Properties parseArguments(final List<String> arguments) throws IOException {
        final Properties properties = new NormalizedProperties();
        for (int i = 0; i < arguments.size(); i++) {
            final String argument = arguments.get(i);
            if (!argument.startsWith("-") || argument.length() == 1) {
                throw new IllegalArgumentException("Unexpected argument: " + argument);
            }
            final String name = argument.substring(1);
            final boolean hasValue = i + 1 < arguments.size() && !arguments.get(i + 1).startsWith("-");
            if (INPUT_FILE.equalsIgnoreCase(name)) {
                if (!hasValue) {
                    throw new IllegalArgumentException("-" + INPUT_FILE + " needs a file name");
                }
                readInputFile(new File(arguments.get(++i)), properties);
            } else {
                properties.setProperty(name, hasValue ? arguments.get(++i) : "true");
            }
        }
        return properties;
    }

    /**
     * Reads name=value lines; blank lines and lines starting with # are skipped.
     */
    private static void readInputFile(final File inputFile, final Properties properties) throws IOException {
        for (final String line : Files.readAllLines(inputFile.toPath(), StandardCharsets.UTF_8)) {
            final String trimmed = line.trim();
            if (trimmed.isEmpty() || trimmed.startsWith("#")) {
                continue;
            }
            final int equals = trimmed.indexOf('=');
            if (equals <= 0) {
                throw new IllegalArgumentException("Not a name=value line in " + inputFile + ": " + line);
            }
            properties.setProperty(trimmed.substring(0, equals).trim(), trimmed.substring(equals + 1).trim());
        }
    }
}
