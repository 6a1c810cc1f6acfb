/*
 * Starts both programs through their main methods in silent mode and checks the exit status and
 * the captured console. Offline with the license agreed, the installer prints the agreement and
 * then fails on the key "12345-67890" with the invalid-key message. With the license declined, it
 * fails without printing the key prompt. The uninstaller, with no installation found, fails with
 * the no-products error title.
 */
package com.mathworks.installwizard;

import com.mathworks.installwizard.resources.ResourceKeys;
import com.mathworks.installwizard.uninstall.UninstallerLauncher;
import com.mathworks.wizard.ExitStatus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

import static com.mathworks.installwizard.WizardTestSupport.writeTwoProductSource;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Both programs started through their own main, as the README starts them.
 */
public class LauncherTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void installerStopsAtTheKeyCheckOrAtADeclinedAgreement() throws Exception {
        final File archives = new File(writeTwoProductSource(temp.newFolder("source")), "archives");
        try (WizardTestSupport.Console console = new WizardTestSupport.Console()) {
            // Options are passed as name-value pairs, just as on a command line.
            Launcher.main(new String[]{"-mode", "silent", "-connectionMode", "offline", "-agreeToLicense", "yes",
                    "-fileInstallationKey", "12345-67890", "-archives", archives.getPath()});
            // main sets the exit status that getExitStatus reads afterwards.
            assertEquals(ExitStatus.FAILED.getExitCode(), Launcher.getExitStatus());
            assertTrue(console.out().contains("License Agreement"));
            assertTrue(console.err().contains(ResourceKeys.FIK_ERROR_INVALID.getString()));
        }
        try (WizardTestSupport.Console console = new WizardTestSupport.Console()) {
            Launcher.main(new String[]{"-mode", "silent", "-connectionMode", "offline", "-agreeToLicense", "no",
                    "-fileInstallationKey", "12345-67890", "-archives", archives.getPath()});
            assertEquals(ExitStatus.FAILED.getExitCode(), Launcher.getExitStatus());
            // No "File Installation Key" text shows that the wizard stopped at the declined
            // agreement, before the key step.
            assertFalse(console.out().contains("File Installation Key"));
        }
    }

    @Test
    public void uninstallerInAFolderWithoutAnInstallationShowsTheNoProductsError() {
        try (WizardTestSupport.Console console = new WizardTestSupport.Console()) {
            // Only the mode is given, so the uninstaller looks where it starts and finds no
            // products.
            UninstallerLauncher.main(new String[]{"-mode", "silent"});
            assertEquals(ExitStatus.FAILED.getExitCode(), UninstallerLauncher.getExitStatus());
            assertTrue(console.err().contains(ResourceKeys.ERROR_UNINSTALL_NOPRODUCTS_TITLE.getString()));
        }
    }
}
