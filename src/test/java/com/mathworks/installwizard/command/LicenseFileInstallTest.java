/*
 * Runs a full typical install from a generated two-product source behind a key check with a key
 * built with false, and points the licensePath setting at a license file written into the
 * temporary folder. One test shows a well-formed file passing and ending up, with the same text,
 * as licenses/license.lic under the destination. The other shows a malformed file failing the run
 * with the format error before any product file is laid down. Console output is captured around
 * each run so the tests can search what was printed.
 */
package com.mathworks.installwizard.command;

import com.mathworks.install.ValidatedFik;
import com.mathworks.installwizard.WizardTestSupport;
import com.mathworks.installwizard.resources.ResourceKeys;
import com.mathworks.wizard.ExitStatus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static com.mathworks.installwizard.WizardTestSupport.installBehindKeyCheck;
import static com.mathworks.installwizard.WizardTestSupport.installerInjector;
import static com.mathworks.installwizard.WizardTestSupport.properties;
import static com.mathworks.installwizard.WizardTestSupport.writeTwoProductSource;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A typical install with a key that cannot activate: the license file named by licensePath is
 * checked by ValidateLicenseFileStep and installed as the client license file.
 */
public class LicenseFileInstallTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Shared by both tests; it creates the fixed names "source" and "license.dat" in the temporary
     * folder, so it can be called only once per test because TemporaryFolder refuses to create a
     * name that already exists.
     */
    private ExitStatus installWithLicense(final File folder, final String licenseText) throws Exception {
        final File source = writeTwoProductSource(temp.newFolder("source"));
        final File license = temp.newFile("license.dat");
        Files.write(license.toPath(), licenseText.getBytes(StandardCharsets.UTF_8));
        return installBehindKeyCheck(installerInjector(properties("destinationFolder", folder.getPath(),
                "licensePath", license.getPath()), source), source, new ValidatedFik("key", false));
    }

    @Test
    public void validLicenseFileIsInstalled() throws Exception {
        final File folder = new File(temp.getRoot(), "install");
        // HostID ANY passes the host check without a question, and the INCREMENT keyword starts
        // its line, so the format rules accept this text.
        final String text = "# HostID: ANY\nINCREMENT MATLAB MLM 99 permanent uncounted HOSTID=ANY\n";
        try (WizardTestSupport.Console console = new WizardTestSupport.Console()) {
            assertEquals(ExitStatus.SUCCESS, installWithLicense(folder, text));
            // The console is read before the try block closes it; "License File" in standard
            // output shows that the license step took part in the run.
            assertTrue(console.out().contains("License File"));
        }
        // The text is compared after the run finishes, so the installed license must hold exactly
        // the bytes that were written.
        assertEquals(text, new String(Files.readAllBytes(new File(folder, "licenses/license.lic").toPath()),
                StandardCharsets.UTF_8));
    }

    @Test
    public void badlyFormedLicenseFileStopsWithTheFormatError() throws Exception {
        final File folder = new File(temp.getRoot(), "install");
        try (WizardTestSupport.Console console = new WizardTestSupport.Console()) {
            // This line starts with FEATURE and has INCREMENT later in it, which breaks the rule
            // that INCREMENT must start its line, so the run fails and the error names the
            // license.dat path.
            assertEquals(ExitStatus.FAILED, installWithLicense(folder, "FEATURE INCREMENT MATLAB MLM 99\n"));
            assertTrue(console.err().contains(ResourceKeys.ERROR_LICENSEFILE_FORMAT.getString(
                    new File(temp.getRoot(), "license.dat").getPath())));
        }
        // A product file of the typical install is absent, so the format error stopped the run
        // before installation.
        assertFalse(new File(folder, "toolbox/base/base.m").exists());
    }
}
