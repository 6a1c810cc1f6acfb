/*
 * Runs ValidateLicenseFileStep directly over license files written to a temporary folder, with a
 * Machine double whose Ethernet text holds two quoted addresses. validate returns the step's own
 * boolean result, and the contents model, shared across the calls in one test, receives the text
 * that was read. The tests cover the line-format rules, the HostID comment checks against the
 * machine, and a folder, a missing file or no path at all.
 */
package com.mathworks.installwizard.command;

import com.mathworks.installwizard.command.CommandDoubles.Ui;
import com.mathworks.installwizard.resources.ResourceKeys;
import com.mathworks.instutil.InstutilResourceKeys;
import com.mathworks.instutil.logging.AppLogger;
import com.mathworks.wizard.model.Model;
import com.mathworks.wizard.model.ModelImpl;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The license file checks: the format rules, then the HostID comment against this machine. Every
 * message makes the step go back unless a warning is answered yes, so a step that passes with a
 * no-answering UI has shown nothing.
 */
public class ValidateLicenseFileStepTest {
    private static final AppLogger LOGGER = new AppLogger();
    /**
     * Two quoted addresses, the second in upper case; a HostID of 0123456789ab in the file matches
     * it, so the comparison ignores case.
     */
    private static final String ETHERNET = "\"aabbccddeeff\" \"0123456789AB\"";
    private static final String HOST_WARNING = "showWarningMessage " + ResourceKeys.ERROR_HOSTID_TITLE.getString() + ": ";
    /**
     * One INCREMENT entry continued with a backslash onto a tab-indented second line.
     */
    private static final String FEATURE = "INCREMENT MATLAB MLM 99 permanent uncounted \\\n\tABCDEF0123 SN=12345\n";

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * JUnit makes a new test object for each test, so this starts empty in every test and keeps
     * what the last call in that test read.
     */
    private final Model<String> contents = new ModelImpl<>();

    private boolean validate(final Ui ui, final String path) {
        return new ValidateLicenseFileStep(new ModelImpl<>(path), contents, null, ui.ui, LOGGER,
                CommandDoubles.machine(ETHERNET)).forwardVisitStep();
    }

    private String write(final String text) throws IOException {
        final File file = temp.newFile();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }

    @Test
    public void incrementMustStartItsLineAndBackslashPathsOnlyWhereAllowed() throws IOException {
        // Comments, DAEMON and VENDOR lines may hold backslash paths, including an OPTIONS value.
        // The INCREMENT line here follows two spaces and still counts as starting its line.
        final String allowed = "# LicenseNo: 12345 HostID: ANY\n# INCREMENT lines follow\n"
                + "DAEMON MLM C:\\flexlm\\daemon\n# old file was C:\\licenses\\old.dat\n"
                + "VENDOR MLM OPTIONS=C:\\flexlm\\mlm.opt\nVENDOR MLM C:\\flexlm\\mlm.exe\n  " + FEATURE;
        // A UI that answers no would make any message fail the step, so passing shows that nothing
        // was shown.
        assertTrue(validate(new Ui(false), write(allowed)));

        // Each bad line breaks one rule: INCREMENT not first on its line, a backslash path on a
        // USE_SERVER line, and a comment after a VENDOR path.
        for (final String bad : new String[]{"FEATURE MATLAB INCREMENT 99", "USE_SERVER C:\\flexlm\\license.dat",
                                             "VENDOR MLM C:\\flexlm\\vendor # a comment"}) {
            final Ui badUi = new Ui(true);
            final String path = write(allowed + bad + "\n");
            assertFalse(bad, validate(badUi, path));
            assertEquals(bad, singletonList("showErrorMessage " + ResourceKeys.ERROR_TITLE_LICENSEFILE_FORMAT.getString()
                    + ": " + ResourceKeys.ERROR_LICENSEFILE_FORMAT.getString(path)), badUi.shown);
            // The whole file text is stored even when the format check fails.
            assertEquals(allowed + bad + "\n", contents.get());
        }
    }

    @Test
    public void missingHostIdIsWarnedAboutAndTheAnswerDecides() throws IOException {
        // No HostID at all and the placeholder YOUR_HOSTID both count as missing and give the same
        // warning.
        for (final String text : new String[]{"# LicenseNo: 12345\n" + FEATURE,
                                              "# LicenseNo: 12345 HostID: YOUR_HOSTID\n" + FEATURE}) {
            for (final boolean answer : new boolean[]{true, false}) {
                final Ui ui = new Ui(answer);
                assertEquals(text, answer, validate(ui, write(text)));
                assertEquals(text, singletonList(HOST_WARNING + ResourceKeys.WARNING_HOSTID_MISSING.getString()), ui.shown);
            }
        }
    }

    @Test
    public void ethernetHostIdMustMatchThisMachineUnlessTheFileHasAServerLine() throws IOException {
        assertTrue(validate(new Ui(false), write("# LicenseNo: 12345 HostID: 0123456789ab\n" + FEATURE)));

        final String other = "# LicenseNo: 12345 HostID: 112233445566\n";
        for (final boolean answer : new boolean[]{true, false}) {
            final Ui ui = new Ui(answer);
            assertEquals(answer, validate(ui, write(other + FEATURE)));
            // The warning quotes the machine's whole Ethernet text and the HostID found in the
            // file.
            assertEquals(singletonList(HOST_WARNING + ResourceKeys.ERROR_HOSTID.getString(ETHERNET, "112233445566")),
                    ui.shown);
        }

        // With a SERVER line, the mismatched HostID is accepted without a question.
        assertTrue(validate(new Ui(false), write(other + "SERVER licensehost 112233445566 27000\n" + FEATURE)));
    }

    @Test
    public void aFolderOrAMissingFileIsRefusedAndNoPathIsNotChecked() throws IOException {
        final String error = "showErrorMessage " + InstutilResourceKeys.ERROR_LICENSEFILE_TITLE.getString() + ": ";
        final String folder = temp.newFolder().getPath();
        final Ui ui = new Ui(true);
        assertFalse(validate(ui, folder));
        assertEquals(singletonList(error + InstutilResourceKeys.ERROR_LICENSEFILE_FOLDER.getString(folder)), ui.shown);

        final Ui missing = new Ui(true);
        assertFalse(validate(missing, new File(folder, "license.dat").getPath()));
        assertEquals(1, missing.shown.size());
        // The exception's own text varies, so only the prefix formatted with an empty detail is
        // compared.
        assertTrue(missing.shown.get(0),
                missing.shown.get(0).startsWith(error + InstutilResourceKeys.ERROR_LICENSEFILE_EXCEPTION.getString("")));

        // A null path passes without a check, and contents stays empty because no file was read.
        assertTrue(validate(new Ui(false), null));
        assertNull(contents.get());
    }
}
