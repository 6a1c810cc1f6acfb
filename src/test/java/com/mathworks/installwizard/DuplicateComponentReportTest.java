/*
 * Checks that an install run with componentDupes=true writes exactly one duplicate-component
 * report. It notes the report files already in java.io.tmpdir, then installs a two-product source
 * with a second base archive that again delivers base.m. Afterwards it reads and deletes only the
 * files that appeared during the run. The single new report must name the path followed by both
 * components.
 */
package com.mathworks.installwizard;

import com.mathworks.install.ValidatedFik;
import com.mathworks.wizard.ExitStatus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.mathworks.installwizard.WizardTestSupport.installBehindKeyCheck;
import static com.mathworks.installwizard.WizardTestSupport.installerInjector;
import static com.mathworks.installwizard.WizardTestSupport.properties;
import static com.mathworks.installwizard.WizardTestSupport.writeArchive;
import static com.mathworks.installwizard.WizardTestSupport.writeTwoProductSource;
import static org.junit.Assert.assertEquals;

/**
 * With componentDupes=true the install writes the duplicate-component report (ArchiveExaminer) to
 * java.io.tmpdir.
 */
public class DuplicateComponentReportTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private static List<File> reports() {
        final File[] found = new File(System.getProperty("java.io.tmpdir")).listFiles(
                (dir, name) -> name.startsWith("mw_duplicate_component_entries") && name.endsWith(".txt"));
        // File.listFiles returns null when the folder cannot be listed. The test then counts that
        // as no reports rather than failing with a NullPointerException.
        return found == null ? Arrays.<File>asList() : Arrays.asList(found);
    }

    @Test
    public void fileDeliveredByTwoComponentsOfAProductIsReported() throws Exception {
        final File source = writeTwoProductSource(temp.newFolder("source"));
        // a second component of the base product (same number and version) delivers base.m again
        writeArchive(new File(source, "archives"), "base_extra.zip", WizardTestSupport.BASE, 1, true, "",
                "toolbox/base/base.m=% base again\n");
        final File folder = new File(temp.getRoot(), "install");
        // java.io.tmpdir is shared, so reports left by earlier runs are set aside and not counted.
        final List<File> before = reports();
        try (WizardTestSupport.Console console = new WizardTestSupport.Console()) {
            assertEquals(ExitStatus.SUCCESS, installBehindKeyCheck(installerInjector(properties(
                    "destinationFolder", folder.getPath(), "componentDupes", "true"), source), source,
                    new ValidatedFik("key", true)));
        }
        // The report uses the platform line separator. The path line ends in a colon, and each
        // component name follows on its own tab-indented line.
        final String nl = System.lineSeparator();
        final List<String> written = new ArrayList<>();
        for (final File file : reports()) {
            if (!before.contains(file)) {
                written.add(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                // The file is deleted, so a later run does not take it as one of its own reports.
                file.delete();
            }
        }
        assertEquals(Collections.singletonList("/toolbox/base/base.m:" + nl + "\tbase" + nl + "\tbase_extra" + nl),
                written);
    }
}
