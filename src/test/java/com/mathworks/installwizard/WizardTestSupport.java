/*
 * Gives the tests three things. First, installation sources written as zip archives, each holding
 * product.properties and the given files. Second, Guice injectors that combine a program's modules
 * with WizardModule, optionally replacing the WizardUI binding with one that gives a fixed answer.
 * Third, a Console that tees System.out and System.err into buffers. A test writes a source,
 * builds an injector, and runs the wizard inside a try-with-resources Console, so the streams are
 * restored even when an assertion fails. installBehindKeyCheck starts the installer at the
 * build-installer workflow with a key the test makes itself.
 */
package com.mathworks.installwizard;

import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;
import com.google.inject.util.Modules;
import com.mathworks.install.InstallerBuilder;
import com.mathworks.install.ValidatedFik;
import com.mathworks.installwizard.model.InstallModelFactory;
import com.mathworks.installwizard.workflow.InstallWorkflowFactory;
import com.mathworks.instutil.logging.AppLogger;
import com.mathworks.wizard.ExitStatus;
import com.mathworks.wizard.WizardModule;
import com.mathworks.wizard.WizardRunner;
import com.mathworks.wizard.Workflow;
import com.mathworks.wizard.model.ModelImpl;
import com.mathworks.wizard.ui.ConsoleWizardUI;
import com.mathworks.wizard.ui.MessageType;
import com.mathworks.wizard.ui.OptionType;
import com.mathworks.wizard.ui.Response;
import com.mathworks.wizard.ui.WizardUI;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Test data and wiring shared by the tests: product archives written in a temporary folder, the
 * programs' own modules with the framework's windowless module, and the console captured.
 */
public final class WizardTestSupport {
    /**
     * The product names written into the archives, which tests also use in assertions.
     */
    public static final String BASE = "Base Product";
    public static final String TOOLKIT = "Tool Kit";
    public static final String ADD_ON = "Add-On Pack";

    private WizardTestSupport() {
    }

    /**
     * Writes a product archive: product.properties, then each "path=content" file.
     */
    public static void writeArchive(final File archives, final String zipName, final String name, final int number,
                                    final boolean controlling, final String requires, final String... files)
            throws IOException {
        // Creates the folder for the first archive. For later archives the folder already exists,
        // and the call just returns false.
        archives.mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(archives, zipName)))) {
            // Example: BASE, 1, true, "" gives the lines name=Base Product, number=1, version=1.0,
            // controlling=true and an empty requires. requires holds a product number, as the
            // toolkit's "1" names the base.
            put(zip, "product.properties", "name=" + name + "\nnumber=" + number + "\nversion=1.0\ncontrolling="
                    + controlling + "\nrequires=" + requires + "\n");
            for (final String file : files) {
                // The split is at the first '=', so the content may contain '=' but the path may
                // not. Example: "toolbox/base/base.m=% base" gives that path and "% base". A
                // string without '=' makes substring throw StringIndexOutOfBoundsException.
                final int split = file.indexOf('=');
                put(zip, file.substring(0, split), file.substring(split + 1));
            }
        }
    }

    private static void put(final ZipOutputStream zip, final String path, final String content) throws IOException {
        // Each entry is opened, written as UTF-8 bytes and closed before the next one starts.
        zip.putNextEntry(new ZipEntry(path));
        zip.write(content.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    /**
     * An installation source with two products: the controlling base product (number 1, with the
     * pathdef template) and a toolkit (number 2) that requires it. Returns the source folder.
     */
    public static File writeTwoProductSource(final File source) throws IOException {
        final File archives = new File(source, "archives");
        // The template carries the same markers and placeholder as PathdefGeneratorTest's.
        // matlab.phl lists toolbox/base, so the installed pathdef gets that folder.
        writeArchive(archives, "base.zip", BASE, 1, true, "",
                "toolbox/local/template/pathdef.m=function p = pathdef\n%%% BEGIN ENTRIES %%%\n"
                        + "PLEASE FILL IN ONE DIRECTORY\n%%% END ENTRIES %%%\nend\n",
                "toolbox/local/path/matlab.phl=toolbox/base\n",
                "toolbox/base/base.m=% base\n",
                "bin/matlab=#!/bin/sh\n");
        // The toolkit is not controlling and requires product number 1, the base.
        writeArchive(archives, "toolkit.zip", TOOLKIT, 2, false, "1",
                "toolbox/local/path/toolkit.phl=toolbox/toolkit\n",
                "toolbox/toolkit/kit.m=% kit\n");
        return source;
    }

    /**
     * The two-product source plus an add-on (number 3, not controlling) that requires the toolkit.
     */
    public static File writeThreeProductSource(final File source) throws IOException {
        writeTwoProductSource(source);
        // The add-on requires number 2, so selecting it also pulls in the toolkit and, through the
        // toolkit, the base.
        writeArchive(new File(source, "archives"), "addon.zip", ADD_ON, 3, false, "2",
                "toolbox/addon/addon.m=% addon\n");
        return source;
    }

    /**
     * The installer's own modules (as the Launcher builds them) with the windowless framework.
     */
    public static Injector installerInjector(final Properties properties, final File source) {
        // Guice's createInjector fails when two modules bind the same key. So the Launcher's
        // modules and WizardModule must not bind the same types here; the override variant below
        // is the way to replace a binding.
        return Guice.createInjector(Modules.combine(new Launcher().getModules()),
                new WizardModule(properties, source.getAbsolutePath()));
    }

    public static Injector injector(final Module[] programModules, final Properties properties, final File source) {
        // The same wiring for any program's modules, such as the uninstaller's.
        return Guice.createInjector(Modules.combine(programModules), new WizardModule(properties, source.getAbsolutePath()));
    }

    /**
     * As installerInjector, but every question (getResponseToQuestion) gets the given answer.
     */
    public static Injector installerInjector(final Properties properties, final File source, final Response answer) {
        return injector(new Launcher().getModules(), properties, source, answer);
    }

    /**
     * As injector, but the console UI is replaced by one that gives the given answer to every
     * question (getResponseToQuestion), printing the question to stderr as the console UI does.
     */
    public static Injector injector(final Module[] programModules, final Properties properties, final File source,
                                    final Response answer) {
        // Modules.override lets the WizardUI binding in the inner module replace the one from the
        // program modules or WizardModule.
        return Guice.createInjector(Modules.override(Modules.combine(programModules),
                new WizardModule(properties, source.getAbsolutePath())).with(new AbstractModule() {
            @Override
            protected void configure() {
                bind(WizardUI.class).toInstance(new AnsweringUI(answer));
            }
        }));
    }

    /**
     * Enters the installer behind the key check, at createBuildInstallerWorkflow, with a key that
     * the test makes itself, and runs the wizard from there.
     */
    public static ExitStatus installBehindKeyCheck(final Injector injector, final File source, final ValidatedFik fik) {
        // Reading of the source's archives folder is started on the injector's InstallerBuilder
        // before the workflow is built.
        injector.getInstance(InstallerBuilder.class).startReadingArchives(new File[]{new File(source, "archives")});
        final InstallModelFactory modelFactory = injector.getInstance(InstallModelFactory.class);
        // The workflow gets empty properties, the install type string "Typical", a new context,
        // and a new download manager wrapped in a ModelImpl.
        final Workflow workflow = injector.getInstance(InstallWorkflowFactory.class).createBuildInstallerWorkflow(
                new Properties(), fik, "Typical", modelFactory.createContext(),
                new ModelImpl<>(modelFactory.createDownloadManager(injector.getInstance(AppLogger.class))));
        return run(injector, workflow);
    }

    public static ExitStatus run(final Injector injector, final Workflow workflow) {
        // Returns the runner's exit status, which the tests compare with ExitStatus values.
        return injector.getInstance(WizardRunner.class).run(workflow);
    }

    public static Properties properties(final String... namesAndValues) {
        final Properties properties = new Properties();
        // Names and values alternate. Example: properties("a", "1", "b", "2") sets a=1 and b=2. An
        // odd count makes the last name read past the array and throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            properties.setProperty(namesAndValues[i], namesAndValues[i + 1]);
        }
        return properties;
    }

    /**
     * The console UI with another answer to the questions that offer options.
     */
    private static final class AnsweringUI implements WizardUI {
        /**
         * Every method but getResponseToQuestion is passed to this console UI unchanged.
         */
        private final WizardUI console = new ConsoleWizardUI();
        private final Response answer;

        AnsweringUI(final Response answer) {
            this.answer = answer;
        }

        @Override
        public void showErrorMessage(final String title, final String message) {
            console.showErrorMessage(title, message);
        }

        @Override
        public boolean showWarningMessage(final String title, final String message) {
            return console.showWarningMessage(title, message);
        }

        @Override
        public void showInformationMessage(final String title, final String message) {
            console.showInformationMessage(title, message);
        }

        @Override
        public boolean getResponseToYesNoQuestion(final String title, final String message, final MessageType type) {
            return console.getResponseToYesNoQuestion(title, message, type);
        }

        @Override
        public Response getResponseToQuestion(final String title, final String message, final MessageType type,
                                              final OptionType options) {
            // Prints the title, the message and the answer as the lower-cased constant name, so
            // tests can see in stderr which question was answered.
            System.err.println(title + ": " + message + " -> " + answer.name().toLowerCase());
            return answer;
        }

        @Override
        public void closeAndDispose() {
            console.closeAndDispose();
        }
    }

    /**
     * Captures what the wizard prints while it is open, still passing it on to the console.
     */
    public static final class Console implements AutoCloseable {
        /**
         * Captured when the Console is made, and put back by close. Consoles that are nested must
         * be closed in reverse order for the first streams to return.
         */
        private final PrintStream originalOut = System.out;
        private final PrintStream originalErr = System.err;
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        private final ByteArrayOutputStream err = new ByteArrayOutputStream();

        public Console() {
            // Autoflush is on, so each println reaches the buffer at once and out() sees it.
            System.setOut(new PrintStream(new Tee(out, originalOut), true));
            System.setErr(new PrintStream(new Tee(err, originalErr), true));
        }

        /**
         * Takes the same lock as Tee while it writes into the buffers, so a read does not run
         * during a write from another thread.
         */
        public synchronized String out() {
            return out.toString(StandardCharsets.UTF_8);
        }

        public synchronized String err() {
            return err.toString(StandardCharsets.UTF_8);
        }

        /**
         * Waits up to five seconds for text that a background task prints on stderr.
         */
        public boolean awaitErr(final String text) throws InterruptedException {
            // 50 tries with 100 ms between them make about five seconds. The method returns at
            // once when the text is already there.
            for (int i = 0; i < 50 && !err().contains(text); i++) {
                Thread.sleep(100);
            }
            return err().contains(text);
        }

        @Override
        public void close() {
            // Once the streams are restored, later output is neither captured nor teed.
            System.setOut(originalOut);
            System.setErr(originalErr);
        }

        /**
         * An inner class, not a static nested one, so it can lock on the enclosing Console.
         */
        private final class Tee extends OutputStream {
            private final OutputStream copy;
            private final OutputStream console;

            Tee(final OutputStream copy, final OutputStream console) {
                this.copy = copy;
                this.console = console;
            }

            @Override
            public void write(final int b) throws IOException {
                // Only the buffer write is under the lock. The write to the real console happens
                // outside it, so a slow console does not block out() and err().
                synchronized (Console.this) {
                    copy.write(b);
                }
                console.write(b);
            }

            @Override
            public void write(final byte[] b, final int off, final int len) throws IOException {
                synchronized (Console.this) {
                    copy.write(b, off, len);
                }
                console.write(b, off, len);
            }
        }
    }
}
