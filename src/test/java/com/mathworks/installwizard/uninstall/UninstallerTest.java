package com.mathworks.installwizard.uninstall;

import com.google.inject.Injector;
import com.mathworks.install.ValidatedFik;
import com.mathworks.installwizard.WizardTestSupport;
import com.mathworks.installwizard.resources.ResourceKeys;
import com.mathworks.instutil.InstutilResourceKeys;
import com.mathworks.wizard.ExitStatus;
import com.mathworks.wizard.Workflow;
import com.mathworks.wizard.ui.Response;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static com.mathworks.installwizard.WizardTestSupport.injector;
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
 * The uninstaller through its own wiring (UninstallerLauncher's modules, source path = the
 * installed folder), on a folder that the installer wrote behind the key check.
 */
public class UninstallerTest {
    /**
     * Product lists in messages begin with the platform line separator before each product.
     */
    private static final String NL = System.lineSeparator();

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * The folder is written by the installer's own wiring behind the key check, so the uninstaller
     * sees a real installation.
     */
    private File installed(final File source) throws Exception {
        final File folder = new File(temp.getRoot(), "install");
        try (WizardTestSupport.Console console = new WizardTestSupport.Console()) {
            assertEquals(ExitStatus.SUCCESS, installBehindKeyCheck(
                    installerInjector(properties("destinationFolder", folder.getPath()), source), source,
                    new ValidatedFik("key", true)));
        }
        return folder;
    }

    private static ExitStatus uninstall(final Injector injector) {
        return run(injector, injector.getInstance(Workflow.class));
    }

    @Test
    public void removesTheSelectedProductRegeneratesPathdefAndDeletesPreferences() throws Exception {
        final File folder = installed(writeTwoProductSource(temp.newFolder("source")));
        // Preferences live under home/.installwizard/<release>. user.home points at the temp home
        // so that prefs=true deletes only this folder.
        final File preferences = new File(temp.newFolder("home"), ".installwizard/" + InstutilResourceKeys.RELEASE.getString());
        assertTrue(preferences.mkdirs() && new File(preferences, "settings.prf").createNewFile());
        final String home = System.getProperty("user.home");
        System.setProperty("user.home", preferences.getParentFile().getParent());
        try (WizardTestSupport.Console console = new WizardTestSupport.Console()) {
            assertEquals(ExitStatus.SUCCESS, uninstall(injector(new UninstallerLauncher().getModules(),
                    properties("mode", "silent", "product.Tool_Kit", "true", "prefs", "true"), folder)));
            assertTrue(console.out().contains("Uninstall Complete"));
            // Deactivation is refused, yet the uninstall still ends in SUCCESS.
            assertTrue(console.awaitErr("Deactivation refused"));
        } finally {
            // Restored even on failure, because user.home is process-wide.
            System.setProperty("user.home", home);
        }
        // The toolkit's files and its .phl are removed, the base product and bin stay, and
        // pathdef.m is rewritten without the toolkit.
        assertFalse(new File(folder, "toolbox/toolkit").exists());
        assertFalse(new File(folder, "toolbox/local/path/toolkit.phl").exists());
        assertTrue(new File(folder, "toolbox/base/base.m").isFile());
        assertTrue(new File(folder, "bin/matlab").isFile());
        final String pathdef = new String(Files.readAllBytes(new File(folder, "toolbox/local/pathdef.m").toPath()),
                StandardCharsets.UTF_8);
        assertTrue(pathdef, pathdef.contains("toolbox/base"));
        assertFalse(pathdef, pathdef.contains("toolbox/toolkit"));
        assertFalse(preferences.exists());
    }

    @Test
    public void removingARequiredProductAsksAndYesStops() throws Exception {
        final File folder = installed(writeThreeProductSource(temp.newFolder("source")));
        try (WizardTestSupport.Console console = new WizardTestSupport.Console()) {
            // YES to the dependency question stops the uninstall, and the add-on's required
            // toolkit stays in place.
            assertEquals(ExitStatus.FAILED, uninstall(injector(new UninstallerLauncher().getModules(),
                    properties("mode", "silent", "product.Tool_Kit", "true"), folder, Response.YES)));
            assertTrue(console.err().contains(ResourceKeys.DEPENDENCIES_MESSAGE_UNINSTALL.getString(
                    NL + WizardTestSupport.ADD_ON + " 1.0")));
        }
        assertTrue(new File(folder, "toolbox/toolkit/kit.m").isFile());
    }

    @Test
    public void removingAControllingProductOthersNeedStops() throws Exception {
        final File folder = installed(writeTwoProductSource(temp.newFolder("source")));
        try (WizardTestSupport.Console console = new WizardTestSupport.Console()) {
            assertEquals(ExitStatus.FAILED, uninstall(injector(new UninstallerLauncher().getModules(),
                    properties("mode", "silent", "product.Base_Product", "true"), folder)));
            // The first argument lists the products that need the controlling one, and the second
            // names the controlling product itself.
            assertTrue(console.err().contains(ResourceKeys.UNINSTALLER_CONTROLLING_PRODUCTS_MESSAGE.getString(
                    NL + WizardTestSupport.TOOLKIT + " 1.0", WizardTestSupport.BASE + " 1.0")));
        }
        assertTrue(new File(folder, "toolbox/base/base.m").isFile());
    }
}
