package com.mathworks.installwizard;

import com.google.inject.Injector;
import com.mathworks.install.InstallConfiguration;
import com.mathworks.install.Installer;
import com.mathworks.install.InstallerBuilder;
import com.mathworks.install.ValidatedFik;
import com.mathworks.install.resources.InstallResourceKeys;
import com.mathworks.installwizard.model.InstallModelFactory;
import com.mathworks.installwizard.resources.ResourceKeys;
import com.mathworks.wizard.ExitStatus;
import com.mathworks.wizard.model.BackgroundTask;
import com.mathworks.wizard.model.TaskStatusObserver;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import static com.mathworks.installwizard.WizardTestSupport.installBehindKeyCheck;
import static com.mathworks.installwizard.WizardTestSupport.installerInjector;
import static com.mathworks.installwizard.WizardTestSupport.properties;
import static com.mathworks.installwizard.WizardTestSupport.writeTwoProductSource;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The typical offline install, entered behind the key check with the test's own key.
 */
public class TypicalInstallTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void typicalInstallPutsEveryFileInPlaceWritesPathdefAndFinishes() throws Exception {
        final File source = writeTwoProductSource(temp.newFolder("source"));
        final File folder = new File(temp.getRoot(), "install");
        final Injector injector = installerInjector(properties("destinationFolder", folder.getPath()), source);
        try (WizardTestSupport.Console console = new WizardTestSupport.Console()) {
            assertEquals(ExitStatus.SUCCESS, installBehindKeyCheck(injector, source, new ValidatedFik("key", true)));
            // Progress reaches 100% on the console before the wizard finishes.
            assertTrue(console.out().contains("100%"));
            // awaitErr waits for the text, because the activation refusal can be printed after the
            // run returns.
            assertTrue(console.awaitErr("Activation refused"));
        }
        for (final String file : new String[]{"toolbox/base/base.m", "bin/matlab", "toolbox/toolkit/kit.m"}) {
            assertTrue(file, new File(folder, file).isFile());
        }
        final String pathdef = new String(Files.readAllBytes(new File(folder, "toolbox/local/pathdef.m").toPath()),
                StandardCharsets.UTF_8);
        // The base product's folder comes before the toolkit's in the pathdef.
        assertTrue(pathdef, pathdef.indexOf("toolbox/base") < pathdef.indexOf("toolbox/toolkit"));
        // The template placeholder is replaced by the real entries.
        assertFalse(pathdef.contains("PLEASE FILL IN"));
    }

    /**
     * The install task as the installation workflow makes it, followed by two status observers.
     */
    @Test
    public void everyStatusObserverIsToldThePercentComplete() throws Exception {
        final File source = writeTwoProductSource(temp.newFolder("source"));
        final Injector injector = installerInjector(new Properties(), source);
        final InstallerBuilder builder = injector.getInstance(InstallerBuilder.class);
        builder.startReadingArchives(new File[]{new File(source, "archives")});
        final Installer installer = builder.buildInstaller(new ValidatedFik("key", true),
                injector.getInstance(InstallConfiguration.class));
        final BackgroundTask task = injector.getInstance(InstallModelFactory.class)
                .createInstallTask(installer, temp.newFolder("install"));
        final List<Integer> first = new ArrayList<>();
        final List<Integer> second = new ArrayList<>();
        task.addStatusObserver(percents(first));
        task.addStatusObserver(percents(second));
        // The task is run directly, without the wizard, so only the observers see its progress.
        assertTrue(task.call());
        assertTrue(first.toString(), first.contains(100));
        // Both observers must get the same sequence of percentages, not just the first one added.
        assertEquals(first, second);
    }

    private static TaskStatusObserver percents(final List<Integer> percents) {
        return new TaskStatusObserver() {
            @Override
            public void updateCurrentStatus(final String status) {
            }

            @Override
            public void updateOverallStatus(final String status) {
            }

            @Override
            public void updatePercentComplete(final int percent) {
                percents.add(percent);
            }

            @Override
            public void updateTimeRemainingInSeconds(final long seconds) {
            }
        };
    }

    @Test
    public void relativeFolderStopsWithTheFolderError() throws Exception {
        final File source = writeTwoProductSource(temp.newFolder("source"));
        final Injector injector = installerInjector(properties("destinationFolder", "relative/folder"), source);
        try (WizardTestSupport.Console console = new WizardTestSupport.Console()) {
            assertEquals(ExitStatus.FAILED, installBehindKeyCheck(injector, source, new ValidatedFik("key", true)));
            // A relative folder is rejected with the invalid-drive message, which is formatted
            // with the folder exactly as given.
            assertTrue(console.err().contains(ResourceKeys.DIRECTORY_INVALID_DRIVE.getString("relative/folder")));
        }
    }

    @Test
    public void unwritableFolderStopsWithTheFolderError() throws Exception {
        final File source = writeTwoProductSource(temp.newFolder("source"));
        // The test relies on /proc existing and not being writable.
        final Injector injector = installerInjector(properties("destinationFolder", "/proc"), source);
        try (WizardTestSupport.Console console = new WizardTestSupport.Console()) {
            assertEquals(ExitStatus.FAILED, installBehindKeyCheck(injector, source, new ValidatedFik("key", true)));
            assertTrue(console.err().contains(ResourceKeys.FOLDER_CANNOT_WRITE.getString("/proc")));
        }
    }

    /**
     * The folder's install record cannot be read: the overwrite-impossible check stops the run at
     * the folder with its message; bat mode replaces that check, so the install itself begins (and
     * the engine then fails on the record).
     */
    @Test
    public void batModeGoesPastTheOverwriteImpossibleCheck() throws Exception {
        final File source = writeTwoProductSource(temp.newFolder("source"));
        final File folder = temp.newFolder("install");
        // An install record with a line that cannot be parsed makes the folder look like an
        // installation that cannot be read.
        new File(folder, "uninstall").mkdir();
        Files.write(new File(folder, "uninstall/install_record.txt").toPath(),
                "not a record line\n".getBytes(StandardCharsets.UTF_8));
        // The message is built with an empty second argument, as the check reports it.
        final String message = InstallResourceKeys.UNREADABLE_RECORD.getString(folder.getAbsolutePath(), "");
        final String installing = ResourceKeys.STATUS_ACCESSIBLE.getString();
        try (WizardTestSupport.Console console = new WizardTestSupport.Console()) {
            assertEquals(ExitStatus.FAILED, installBehindKeyCheck(installerInjector(
                    properties("destinationFolder", folder.getPath()), source), source, new ValidatedFik("key", true)));
            assertTrue(console.err().contains(message));
            // The run stops before the install begins, so the installing status never appears.
            assertFalse(console.out().contains(installing));
        }
        try (WizardTestSupport.Console console = new WizardTestSupport.Console()) {
            // The exit status is not checked here, because the install itself then fails on the
            // record.
            installBehindKeyCheck(installerInjector(properties("destinationFolder", folder.getPath(), "bat", "true"),
                    source), source, new ValidatedFik("key", true));
            assertFalse(console.err().contains(message));
            assertTrue(console.out().contains(installing));
        }
    }
}
