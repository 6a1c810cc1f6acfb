/*
 * Rebuilds toolbox/local/pathdef.m under an install folder by merging the entries of any existing
 * pathdef.m with lines read from the .phl files in toolbox/local/path, then wrapping them in the
 * top and bottom parts of the template pathdef.m. generatePathdef runs the steps in a fixed order:
 * the old file is read first so its entries keep their place ahead of new ones, .phl lines are
 * added next, grouped by file prefix, and the template is read last, just before the write. A
 * PathdefContent instance holds that shared state, drops entries equal to an earlier one (ignoring
 * case where the system does) or naming a folder that is not a directory, and renders the final
 * text. When no .phl files are found, pathdef.m is deleted instead.
 */
package com.mathworks.installwizard;

import com.mathworks.install.InstallFlowControlHandler;
import com.mathworks.install.command.Command;
import com.mathworks.instutil.IO;
import com.mathworks.instutil.IOObserver;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;

import org.apache.commons.io.IOCase;

/**
 * Generate a pathdef.m file from phl files
 */
final class PathdefGenerator implements Command {
    static final String TOOLBOX_LOCAL_DIR = "toolbox"+File.separator+"local";
    static final String PATH_DIR = TOOLBOX_LOCAL_DIR+File.separator+"path";
    static final String TEMPLATE_DIR = TOOLBOX_LOCAL_DIR+File.separator+"template";
    static final String PATHDEF_TEMPLATE_FILE = TEMPLATE_DIR+File.separator+"pathdef.m";
    static final String PATHDEF_FILE = TOOLBOX_LOCAL_DIR+File.separator+"pathdef.m";

    static final String BEGIN_MARKER = "%%% BEGIN ENTRIES %%%";
    static final String END_MARKER = "%%% END ENTRIES %%%";
    static final String TOP_MARKER = "PLEASE FILL IN ONE DIRECTORY";

    static final String LINE_SEPARATOR = System.getProperty("line.separator");

    private final IO io;

    PathdefGenerator(final IO io) {
        this.io = io;
    }


    /**
     * An IOException from generation goes to the handler's exitImmediately instead of propagating;
     * InterruptedException still propagates.
     */
    public void execute(final String arch, final File destinationFolder, final InstallFlowControlHandler handler) throws IOException, InterruptedException {
        try {
            generatePathdef(destinationFolder);
        } catch (final IOException e) {
            handler.exitImmediately(e);
        }
    }

    /**
     * Undo runs the same regeneration, so the file reflects whichever .phl files exist at that
     * moment, or is deleted when none do; IO errors are ignored here.
     */
    public void undo(final String arch, final File destinationFolder, final InstallFlowControlHandler handler) throws IOException, InterruptedException {
        try {
            generatePathdef(destinationFolder);
        } catch (final IOException e) {
            // ignore
        }
    }

    private void generatePathdef(final File destinationFolder) throws InterruptedException, IOException {
        final File pathdef = new File(destinationFolder, PATHDEF_FILE);
        final PathdefContent pathdefContent = new PathdefContent(destinationFolder);
        // Existing entries go in before any .phl entries, so they come first in the
        // insertion-ordered set and win the duplicate checks.
        readPathdefFileIfExists(pathdef, pathdefContent);

        final Collection<File> phlFiles = new ArrayList<File>();
        if (getPhlFiles(destinationFolder, phlFiles))
        {
            readPhlFiles(phlFiles, pathdefContent);
            // A missing template throws FileNotFoundException here, before anything is written, so
            // the existing pathdef.m is left as it was.
            readTemplateFile(destinationFolder, pathdefContent);
            writePathdefFile(pathdef, pathdefContent);
        }
        else
        {
            // Reached when the path folder has no .phl files or cannot be listed; pathdef.m is
            // then deleted rather than regenerated.
            io.recursivelyDeleteFileAndParents(pathdef, destinationFolder);
        }
    }

    private void readPathdefFileIfExists(final File pathdefFile, final PathdefContent pathdefContent) throws IOException {
        if (pathdefFile.isFile()) {
            readPathdefFile(pathdefFile, pathdefContent);
        }
    }

    private void readPathdefFile(final File file, final PathdefContent pathdefContent) throws IOException {
        // Skips every line up to and including the one holding BEGIN_MARKER; if the marker is
        // absent the iterator is exhausted and no entries are read.
        final Iterator<String> itr = io.readLinesFromFile(file, new ArrayList<>()).iterator();
        while (itr.hasNext() && !(itr.next().contains(BEGIN_MARKER)));
        while (itr.hasNext()) {
            // Trimming and turning forward slashes into the platform separator puts old entries in
            // the same form as those built by readPhlFile, so duplicates are recognised.
            String entry = itr.next().trim().replace('/', File.separatorChar);
            StringBuffer entryBuffer = new StringBuffer(entry);
            // lastIndexOf finds the final comma before the ellipsis, e.g. on a Unix system
            // "matlabroot,'/a:',..." becomes "matlabroot,'/a:', ...", matching the suffix
            // readPhlFile writes and the patterns normalizePathToCurrentPlatform replaces.
            final int continuation = entryBuffer.lastIndexOf(",...");
            if (continuation != -1) {
                // The continuation marker "..." must be separated from the preceding comma.
                entry = entryBuffer.insert(continuation + 1, ' ').toString();
            }
            // The END_MARKER test comes after the edits, so the marker line itself is never added
            // and every later line is ignored.
            if (entry.contains(END_MARKER)) {
                break;
            }
            // Every line between the markers, blank or comment lines included, is offered to
            // addPath, which may still drop it as a duplicate or a missing folder.
            pathdefContent.addPath(entry);
        }
    }

    private void readPhlFiles(final Collection<File> fileNames, final PathdefContent pathdefContent) throws IOException {
        final Collection<String> matlabEntries = new ArrayList<String>();
        final Collection<String> simulinkEntries = new ArrayList<String>();
        final Collection<String> stateflowEntries = new ArrayList<String>();
        final Collection<String> otherEntries = new ArrayList<String>();

        // Entries are bucketed by file-name prefix so that matlab entries precede simulink, then
        // stateflow, then all others; within a bucket they follow the order listFiles returned.
        for (final File file : fileNames)
        {
            final String fileName = file.getName();
            if(fileName.startsWith("matlab"))
            {
                readPhlFile(file, matlabEntries);
            }
            else if(fileName.startsWith("simulink"))
            {
                readPhlFile(file, simulinkEntries);
            }
            else if(fileName.startsWith("stateflow"))
            {
                readPhlFile(file, stateflowEntries);
            }
            else
            {
                readPhlFile(file, otherEntries);
            }
        }

        pathdefContent.addAllPaths(matlabEntries);
        pathdefContent.addAllPaths(simulinkEntries);
        pathdefContent.addAllPaths(stateflowEntries);
        pathdefContent.addAllPaths(otherEntries);
    }

    /**
     * Returns false when the path folder is missing or unreadable (listFiles gives null) or holds
     * no file ending in the lower-case ".phl"; only then is output left empty.
     */
    private static boolean getPhlFiles(final File destinationFolder, final Collection<File> output) {
        final File pathDir = new File(destinationFolder, PATH_DIR);
        final File[] fileList = pathDir.listFiles(new FilenameFilter() {
            public boolean accept(final File dir, final String name) {
                return name.endsWith(".phl");
            }
        });
        if(fileList != null && fileList.length != 0) {
            output.addAll(Arrays.asList(fileList));
            return true;
        }
        return false;
    }

    private void readPhlFile(final File file, final Collection<String> output) throws IOException {
        final Collection<String> entries = io.readLinesFromFile(file, new ArrayList<String>());
        for (final String string : entries) {
            // Each line is trimmed and its slashes turned into the platform separator; blank lines
            // are skipped.
            final String entry = string.trim().replace('/', File.separatorChar);
            if (!"".equals(entry)) {
                // Each entry becomes a MATLAB string argument: on Unix the line
                // "toolbox/matlab/general" yields "matlabroot,'/toolbox/matlab/general:', ...",
                // and on Windows the slashes become backslashes and the separator ';'.
                output.add("matlabroot,'" + File.separator + entry + File.pathSeparator + "', ...");
            }
        }
    }

    private void readTemplateFile(final File destinationFolder, final PathdefContent pathdefContent) throws IOException {
        final File templateFile = new File(destinationFolder, PATHDEF_TEMPLATE_FILE);
        if (!templateFile.isFile()) {
            throw new FileNotFoundException("Template-file file " + templateFile + "not found");
        }

        // Lines before the first one containing TOP_MARKER form the top; the marker line itself is
        // consumed and dropped, and everything after it forms the bottom. Without the marker the
        // whole template goes to the top and the bottom stays empty.
        final Iterator<String> itr = io.readLinesFromFile(templateFile, new ArrayList<String>()).iterator();
        while (itr.hasNext()) {
            final String line = itr.next();
            if (line.contains(TOP_MARKER)) {
                break;
            }
            pathdefContent.addLineToTop(line);
        }
        while (itr.hasNext()) {
            pathdefContent.addLineToBottom(itr.next());
        }
    }

    private void writePathdefFile(final File pathdefFile, final PathdefContent pathdefContent) throws IOException, InterruptedException {
        // The text is encoded with getBytes(), that is, in the platform default charset.
        final ByteArrayInputStream inputStream = new ByteArrayInputStream(pathdefContent.getLines().getBytes());
        io.createFileFromStream(inputStream, pathdefFile, 0, 0444, new IOObserver[0]);
    }


    /**
     * Accumulates the three sections of the output; entries is a LinkedHashSet, so exact repeats
     * are dropped and the order of addPath calls is kept.
     */
    private static class PathdefContent {
        private final Collection<String> top = new ArrayList<String>();
        private final Collection<String> entries = new LinkedHashSet<String>();
        private final Collection<String> bottom = new ArrayList<String>();
        private final File destinationFolder;

        PathdefContent(final File destinationFolder) {
            this.destinationFolder = destinationFolder;
        }

        PathdefContent addLineToTop(final String line) {
            top.add(line);
            return this;
        }

        PathdefContent addLineToBottom(final String line) {
            bottom.add(line);
            return this;
        }

        PathdefContent addAllPaths(final Collection<String> paths) {
            for (final String path : paths) {
                addPath(path);
            }
            return this;
        }

        PathdefContent addPath(final String pathFromFile) {
            // normalize the separator first so entries from either platform compare equal
            final String newPath = normalizePathToCurrentPlatform(pathFromFile);
            // Equal entries, ignoring case where the system does, are rejected before the
            // existence check, so the first spelling seen is the one kept.
            if (isDuplicateEntry(newPath)) {
                return this;
            }

            // An entry naming a folder that is not a directory is dropped without any message.
            if (entryExists(newPath)) {
                entries.add(newPath);
            }
            return this;
        }

        /**
         * Replaces the ':' or ';' path separator before the trailing continuation with the
         * path separator of the current platform.
         */
        private static String normalizePathToCurrentPlatform(final String newPath) {
            // On Windows "matlabroot,'\a:', ..." becomes "matlabroot,'\a;', ...". replaceAll
            // treats its first argument as a regular expression, where each '.' matches any
            // character, so the pattern fits any three characters after the space.
            return newPath.replaceAll(":', ...", File.pathSeparator + "'," + " ..." )
                          .replaceAll(";', ...", File.pathSeparator + "',"  + " ..." );
        }

        /**
         * Two paths are duplicates if they are equal, ignoring case on systems whose file names
         * are case-insensitive.
         */
        private boolean isDuplicateEntry(final String newPath) {
            // Linear scan over every stored entry, so adding n entries costs on the order of n
            // squared comparisons.
            for (final String existingPath : entries) {
                if (IOCase.SYSTEM.checkEquals(newPath, existingPath)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Renders top, then entries, then bottom, ending every line, the last included, with the
         * system line separator.
         */
        String getLines() {
            final Collection<String> allLines = new ArrayList<String>(top);
            allLines.addAll(entries);
            allLines.addAll(bottom);

            final StringBuilder result = new StringBuilder();
            for (final String line : allLines) {
                result.append(line).append(LINE_SEPARATOR);
            }
            return result.toString();
        }

        /**
         * Only matlabroot-relative and absolute entries are checked against the disk; anything
         * else, such as comments, blank lines or template text, counts as existing.
         */
        private boolean entryExists(final String entry) {
            String absolutePath = null;
            if (startsWithMatlabRoot(entry)) {
                final int commaQuote = entry.indexOf(",'");
                final int terminatingQuote = getIndexOfEntrySeparator(entry, commaQuote);
                final String path;
                // When the quote is directly followed by the path separator, as in
                // "matlabroot,':', ...", path is empty and the install folder itself is checked.
                if (entry.charAt(commaQuote + 2) == File.pathSeparatorChar) {
                    path = "";
                } else {
                    // For "matlabroot,'/a/b:', ..." on Unix, commaQuote is 10, so the text from
                    // index 13 up to ":'," gives "a/b", resolved as destinationFolder/a/b.
                    path = entry.substring(commaQuote + 3, terminatingQuote);
                }
                absolutePath = destinationFolder.getAbsolutePath() + File.separator + path;
            } else if(isAbsolute(entry)) {
                // For an absolute entry such as "'/opt/x:', ..." the text between the opening
                // quote and the separator gives /opt/x.
                final int terminatingQuote = getIndexOfEntrySeparator(entry, 1);
                absolutePath = entry.substring(1, terminatingQuote);
            }

            final boolean exists;
            if (absolutePath != null) {
                // Doubled single quotes, MATLAB's escape inside a quoted string, are collapsed
                // back to one before the disk is checked.
                absolutePath = absolutePath.replaceAll("''", "'");
                exists = new File(absolutePath).isDirectory();
            } else {
                exists = true;
            }
            return exists;
        }

        private static boolean isAbsolute(String entry) {
            return startsWithDriveLetter(entry) || isUNCPath(entry) || isUnixFullPath(entry);
        }

        private static boolean isUnixFullPath(String entry) {
            return entry.startsWith("'/");
        }

        private static boolean startsWithMatlabRoot(String entry) {
            return entry.startsWith("matlabroot,");
        }

        private static boolean isUNCPath(String entry) {
            // Matches an entry that opens with a quote and two backslashes, the start of a UNC
            // path.
            return entry.startsWith("'\\\\");
        }

        private static boolean startsWithDriveLetter(String entry) {
            // Looks for ":\" at index 2, as in "'C:\dir;', ...", where the quote is index 0 and
            // the drive letter index 1.
            return entry.startsWith(":\\", 2);
        }

        /**
         * Finds the path separator followed by a quote and comma that closes the quoted path,
         * searching from searchStart; -1 when it is absent.
         */
        private static int getIndexOfEntrySeparator(final String entry, final int searchStart) {
            return entry.indexOf(File.pathSeparator +"',", searchStart);
        }

    }
}
