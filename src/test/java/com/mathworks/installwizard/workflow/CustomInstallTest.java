package com.mathworks.installwizard.workflow;

import com.google.inject.Injector;
import com.mathworks.install.InstallConfiguration;
import com.mathworks.install.InstallOption;
import com.mathworks.install.InstallOptionType;
import com.mathworks.install.Installer;
import com.mathworks.install.InstallerBuilder;
import com.mathworks.install.ValidatedFik;
import com.mathworks.installwizard.WizardTestSupport;
import com.mathworks.installwizard.model.InstallModelFactory;
import com.mathworks.installwizard.resources.ResourceKeys;
import com.mathworks.instutil.Platform;
import com.mathworks.instutil.logging.AppLogger;
import com.mathworks.wizard.ExitStatus;
import com.mathworks.wizard.ui.Response;
import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import static com.mathworks.installwizard.WizardTestSupport.installBehindKeyCheck;
import static com.mathworks.installwizard.WizardTestSupport.installerInjector;
import static com.mathworks.installwizard.WizardTestSupport.properties;
import static com.mathworks.installwizard.WizardTestSupport.run;
import static com.mathworks.installwizard.WizardTestSupport.writeThreeProductSource;
import static com.mathworks.installwizard.WizardTestSupport.writeTwoProductSource;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The custom install (the path a mode=silent run takes): product selection with the product.*
 * properties, the dependency and controlling-product checks, and the symbolic-link option.
 */
public class CustomInstallTest {
    private static final String NL = System.lineSeparator();

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private File folder;

    /**
     * This assigns the folder field as a side effect; assertions after a run read whichever folder
     * the last call named.
     */
    private Properties silent(final String folderName, final String... products) {
        folder = new File(temp.getRoot(), folderName);
        // Each product.<name>=true property selects one product.
        final Properties properties = properties("mode", "silent", "destinationFolder", folder.getPath());
        for (final String product : products) {
            properties.setProperty("product." + product, "true");
        }
        return properties;
    }

    @Test
    public void silentRunInstallsOnlyTheSelectedProduct() throws Exception {
        final File source = writeTwoProductSource(temp.newFolder("source"));
        final Injector injector = installerInjector(silent("install", "Base_Product"), source);
        try (WizardTestSupport.Console console = new WizardTestSupport.Console()) {
            assertEquals(ExitStatus.SUCCESS, installBehindKeyCheck(injector, source, new ValidatedFik("key", true)));
            assertTrue(console.out().contains("Product Selection"));
        }
        assertTrue(new File(folder, "toolbox/base/base.m").isFile());
        assertFalse(new File(folder, "toolbox/toolkit").exists());
    }

    /**
     * Base and add-on selected, the toolkit that the add-on requires not: the question is asked;
     * NO (the default) goes on, YES goes back. The toolkit alone misses the controlling base.
     */
    @Test
    public void missingRequiredProductAsksAndMissingControllingProductStops() throws Exception {
        final File source = writeThreeProductSource(temp.newFolder("source"));
        final String question = ResourceKeys.DEPENDENCIES_MESSAGE.getString(NL + WizardTestSupport.TOOLKIT + " 1.0");
        try (WizardTestSupport.Console console = new WizardTestSupport.Console()) {
            // YES answers the missing-toolkit question by going back, so the run fails and
            // installs nothing.
            final Injector yes = installerInjector(silent("install", "Base_Product", "Add_On_Pack"), source, Response.YES);
            assertEquals(ExitStatus.FAILED, installBehindKeyCheck(yes, source, new ValidatedFik("key", true)));
            assertTrue(console.err().contains(question + " -> yes"));
            assertFalse(new File(folder, "toolbox/addon/addon.m").exists());

            // NO is the default answer. The same folder is reused, which works because the YES run
            // installed nothing.
            final Injector no = installerInjector(silent("install", "Base_Product", "Add_On_Pack"), source);
            assertEquals(ExitStatus.SUCCESS, installBehindKeyCheck(no, source, new ValidatedFik("key", true)));
            assertTrue(console.err().contains(question + " -> no"));
            assertTrue(new File(folder, "toolbox/addon/addon.m").isFile());
            // The install goes on without the toolkit, even though the add-on requires it.
            assertFalse(new File(folder, "toolbox/toolkit").exists());
        }
        final File other = writeTwoProductSource(temp.newFolder("other"));
        try (WizardTestSupport.Console console = new WizardTestSupport.Console()) {
            // A separate folder keeps the earlier installation out of this run. Toolkit alone
            // lacks the controlling base and stops.
            final Injector injector = installerInjector(silent("other-install", "Tool_Kit"), other);
            assertEquals(ExitStatus.FAILED, installBehindKeyCheck(injector, other, new ValidatedFik("key", true)));
            assertTrue(console.err().contains(
                    ResourceKeys.CONTROLLING_PRODUCTS_MESSAGE.getString(NL + WizardTestSupport.BASE + " 1.0")));
        }
    }

    @Test
    public void symbolicLinksAreMadeInTheFolderGiven() throws Exception {
        final File links = new File(temp.getRoot(), "links");
        try (WizardTestSupport.Console console = new WizardTestSupport.Console()) {
            assertEquals(ExitStatus.SUCCESS, runCustomOptionsWithLinksIn(links.getPath()));
        }
        final Path link = new File(links, "matlab").toPath();
        assertTrue(Files.isSymbolicLink(link));
        // The link points at the absolute path of bin/matlab in the installation folder.
        assertEquals(new File(folder, "bin/matlab").toPath().toAbsolutePath(), Files.readSymbolicLink(link));
    }

    @Test
    public void relativeLinkFolderStopsWithTheFolderError() throws Exception {
        try (WizardTestSupport.Console console = new WizardTestSupport.Console()) {
            // A relative link folder is refused before anything is installed, as the check below
            // shows.
            assertEquals(ExitStatus.FAILED, runCustomOptionsWithLinksIn("relative/links"));
            assertTrue(console.err().contains(ResourceKeys.DIRECTORY_INVALID_DRIVE.getString("relative/links")));
        }
        assertFalse(new File(folder, "bin/matlab").exists());
    }

    /**
     * No input property selects the symbolic-link option or names its folder, so the test builds
     * the installer behind the key check (InstallerBuilder from the installer's own injector),
     * selects the SYMBOLIC_LINK option the installer offers for the base product (number 1, the
     * MATLAB links), sets its context to the link folder, and runs the wizard from
     * InstallWorkflowFactory.createCustomOptionsWorkflow, as ProductSelectionWorkflow would branch.
     */
    private ExitStatus runCustomOptionsWithLinksIn(final String linkFolder) throws Exception {
        final File source = writeTwoProductSource(temp.newFolder("source"));
        // Created here, unlike silent(), which only names the folder.
        folder = temp.newFolder("install");
        final Injector injector = installerInjector(new Properties(), source);
        // The symbolic-link option is exercised on Linux only. Elsewhere the test is skipped
        // rather than failed.
        Assume.assumeTrue(injector.getInstance(Platform.class).isLinux());
        final ValidatedFik fik = new ValidatedFik("key", true);
        final InstallerBuilder builder = injector.getInstance(InstallerBuilder.class);
        // The archives must be read before buildInstaller can offer products and options.
        builder.startReadingArchives(new File[]{new File(source, "archives")});
        final Installer installer = builder.buildInstaller(fik, injector.getInstance(InstallConfiguration.class));
        final InstallOption[] options = installer.getInstallOptionsForCurrentProductSelection();
        boolean offered = false;
        for (final InstallOption option : options) {
            // Every offered SYMBOLIC_LINK option is selected and pointed at the folder; offered
            // requires at least one.
            if (InstallOptionType.SYMBOLIC_LINK.equals(option.getType())) {
                option.setSelected(true);
                option.setContext(linkFolder);
                offered = true;
            }
        }
        assertTrue(offered);
        final InstallModelFactory models = injector.getInstance(InstallModelFactory.class);
        return run(injector, injector.getInstance(InstallWorkflowFactory.class).createCustomOptionsWorkflow(
                installer, folder, models.createContext(), new Properties(), fik, options,
                models.createDownloadManager(injector.getInstance(AppLogger.class))));
    }
}
