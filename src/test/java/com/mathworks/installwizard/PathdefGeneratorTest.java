/*
 * Runs PathdefGenerator.execute and undo on a temporary installation root. Before each test a
 * template is written with the entry markers and a placeholder line. Each test writes .phl files
 * that list folders, creates those folders, and runs the generator with a handler that fails on
 * any call. It then compares pathdef.m, either whole or as its matlabroot entry lines alone. The
 * tests cover the product order, the merge with entries already present, and undo.
 */
package com.mathworks.installwizard;

import com.mathworks.install.InstallFlowControlHandler;
import com.mathworks.instutil.IO;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The pathdef.m written from the phl files in an installation folder.
 */
public class PathdefGeneratorTest {
    /**
     * Fails the test on any call: generating the pathdef must neither fail nor ask anything.
     */
    private static final InstallFlowControlHandler HANDLER = (InstallFlowControlHandler) Proxy.newProxyInstance(
            InstallFlowControlHandler.class.getClassLoader(), new Class<?>[]{InstallFlowControlHandler.class},
            (proxy, method, args) -> {
                // Any request from the generator, such as an error report or a question, fails the
                // test and shows the method's name and arguments.
                throw new AssertionError(method.getName() + Arrays.toString(args));
            });

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private final PathdefGenerator generator = new PathdefGenerator(new IO());
    private File root;
    private File pathdef;

    @Before
    public void writeTemplate() throws IOException {
        root = temp.getRoot();
        // The output goes into toolbox/local, beside the template folder.
        pathdef = new File(root, "toolbox/local/pathdef.m");
        // The placeholder line between the markers is what the tests expect the entries to
        // replace.
        write("toolbox/local/template/pathdef.m", "function p = pathdef", "%%% BEGIN ENTRIES %%%",
                "PLEASE FILL IN ONE DIRECTORY", "%%% END ENTRIES %%%", "end");
    }

    @Test
    public void phlEntriesGoInTheTemplateMatlabFirstThenSimulinkThenStateflowThenTheRest() throws Exception {
        phl("aero", "toolbox/aero");
        phl("stateflow", "toolbox/stateflow");
        // The two folders of one phl file keep their listed order in the output.
        phl("simulink", "toolbox/simulink", "toolbox/simulink/blocks");
        phl("matlab", "toolbox/matlab/core");
        generator.execute("pathdef", root, HANDLER);
        assertEquals(Arrays.asList("function p = pathdef", "%%% BEGIN ENTRIES %%%", entry("toolbox/matlab/core"),
                entry("toolbox/simulink"), entry("toolbox/simulink/blocks"), entry("toolbox/stateflow"),
                entry("toolbox/aero"), "%%% END ENTRIES %%%", "end"), Files.readAllLines(pathdef.toPath()));
    }

    @Test
    public void existingEntriesComeFirstOnceAndThoseWhoseFolderIsGoneAreDropped() throws Exception {
        phl("matlab", "toolbox/matlab", "toolbox/removed");
        phl("aero", "toolbox/aero");
        // The folder is deleted after its phl was written, so the phl names a folder that is gone.
        // delete succeeds because the folder is empty.
        new File(root, "toolbox/removed").delete();
        // The existing aero entry is written without the space before the dots, and toolbox/gone
        // is never created.
        write("toolbox/local/pathdef.m", "function p = pathdef", "%%% BEGIN ENTRIES %%%",
                entry("toolbox/aero").replace(", ...", ",..."), entry("toolbox/gone"), "%%% END ENTRIES %%%", "end");
        generator.execute("pathdef", root, HANDLER);
        // aero comes first as an existing entry and appears only once, although its phl lists it
        // too. toolbox/gone and toolbox/removed are dropped because their folders are missing.
        assertEquals(Arrays.asList(entry("toolbox/aero"), entry("toolbox/matlab")), entries());
    }

    @Test
    public void undoRegeneratesFromTheRemainingPhlFilesAndDeletesThePathdefWhenNoneRemain() throws Exception {
        phl("matlab", "toolbox/matlab");
        phl("aero", "toolbox/aero");
        generator.execute("pathdef", root, HANDLER);

        // The phl and its folder both go, so undo must rebuild the file from matlab.phl alone.
        new File(root, "toolbox/local/path/aero.phl").delete();
        new File(root, "toolbox/aero").delete();
        generator.undo("pathdef", root, HANDLER);
        assertEquals(Arrays.asList(entry("toolbox/matlab")), entries());

        new File(root, "toolbox/local/path/matlab.phl").delete();
        // With no phl file left, undo deletes pathdef.m instead of writing an empty entry list.
        generator.undo("pathdef", root, HANDLER);
        assertFalse(pathdef.exists());
    }

    private void phl(final String name, final String... folders) throws IOException {
        write("toolbox/local/path/" + name + ".phl", folders);
        for (final String folder : folders) {
            // Each folder is created, since entries whose folder is missing are dropped.
            new File(root, folder).mkdirs();
        }
    }

    private void write(final String path, final String... lines) throws IOException {
        final File file = new File(root, path);
        // Creates the missing parent folders, such as toolbox/local/path, before the file is
        // written.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), Arrays.asList(lines));
    }

    private List<String> entries() throws IOException {
        // Only the entry lines are kept, so the comparison ignores the function line, the markers
        // and the end line.
        return Files.readAllLines(pathdef.toPath()).stream().filter(line -> line.startsWith("matlabroot"))
                .collect(Collectors.toList());
    }

    private static String entry(final String folder) {
        // Example: on Linux, entry("toolbox/aero") gives "matlabroot,'/toolbox/aero:', ...". On
        // Windows it uses backslashes and a semicolon.
        return "matlabroot,'" + File.separator + folder.replace('/', File.separatorChar) + File.pathSeparator + "', ...";
    }
}
