package com.mathworks.instutil;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Set;

/**
 * Small working replacement for the install utilities: file and folder operations on java.io
 * and java.nio.
 */
public class IO {

    /**
     * Deletes the folder with everything in it; a folder that does not exist is left alone.
     */
    public void deleteDirectory(final File directory) throws IOException {
        FileUtils.deleteDirectory(directory);
    }

    public boolean isAbsolute(final String path) {
        return new File(path).isAbsolute();
    }

    /**
     * True when the folder, or for a folder not made yet its nearest existing parent, is a
     * folder this process may write into.
     */
    public boolean canWriteToFolder(final String folder) {
        File existing = new File(folder).getAbsoluteFile();
        while (existing != null && !existing.exists()) {
            existing = existing.getParentFile();
        }
        if (existing == null || !existing.isDirectory()) {
            return false;
        }
        // Trying is the only answer that holds for every user, root included.
        try {
            Files.delete(Files.createTempFile(existing.toPath(), "write", ".tmp"));
            return true;
        } catch (final IOException e) {
            return false;
        }
    }

    public boolean exists(final String path) {
        return new File(path).exists();
    }

    /**
     * Makes the folder and its missing parents; true when the folder exists afterwards.
     */
    public boolean mkdirs(final String folder) {
        final File file = new File(folder);
        return file.mkdirs() || file.isDirectory();
    }

    /**
     * The whole content behind the URL as UTF-8 text.
     */
    public String getResourceFromFile(final URL url) throws IOException {
        return IOUtils.toString(url, StandardCharsets.UTF_8);
    }

    /**
     * Deletes the file, then each parent folder that is left empty, stopping below stopAt.
     */
    public void recursivelyDeleteFileAndParents(final File file, final File stopAt) throws IOException {
        if (file.exists()) {
            Files.delete(file.toPath());
        }
        final File stop = stopAt.getAbsoluteFile();
        File parent = file.getAbsoluteFile().getParentFile();
        while (parent != null && !parent.equals(stop) && isEmptyDirectory(parent)) {
            Files.delete(parent.toPath());
            parent = parent.getParentFile();
        }
    }

    /**
     * Adds each line of the file to the given collection and returns it.
     */
    public <C extends Collection<String>> C readLinesFromFile(final File file, final C lines) throws IOException {
        lines.addAll(FileUtils.readLines(file, Charset.defaultCharset()));
        return lines;
    }

    /**
     * Writes the stream into the file (replacing it, read-only or not), then tells the observers
     * its size. A lastModified above zero is set as the file's time; the mode (for example 0444)
     * sets the POSIX permissions, or only the write flag where the file system has none.
     */
    public void createFileFromStream(final InputStream inputStream, final File file, final long lastModified,
                                     final int mode, final IOObserver[] observers) throws IOException, InterruptedException {
        FileUtils.forceMkdirParent(file);
        file.setWritable(true);
        final long bytes = Files.copy(inputStream, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        for (final IOObserver observer : observers) {
            observer.updateBytes(bytes);
        }
        if (lastModified > 0) {
            file.setLastModified(lastModified);
        }
        try {
            final Set<PosixFilePermission> permissions = EnumSet.noneOf(PosixFilePermission.class);
            for (final PosixFilePermission permission : PosixFilePermission.values()) {
                // OWNER_READ is 0400, then one bit lower for each next value.
                if ((mode & (0400 >> permission.ordinal())) != 0) {
                    permissions.add(permission);
                }
            }
            Files.setPosixFilePermissions(file.toPath(), permissions);
        } catch (final UnsupportedOperationException e) {
            file.setWritable((mode & 0200) != 0);
        }
    }

    private static boolean isEmptyDirectory(final File folder) {
        final String[] children = folder.list();
        return children != null && children.length == 0;
    }
}
