package com.mathworks.instutil;

import java.io.File;

/**
 * Small working replacement for the install utilities: questions about folders that may not
 * exist yet.
 */
public class FolderUtils {

    public boolean firstExistingDirectoryExists(final File folder) {
        return getFirstExistingDirectory(folder) != null;
    }

    /**
     * The folder itself when it exists, else its nearest existing parent folder; null when there
     * is none.
     */
    public File getFirstExistingDirectory(final File folder) {
        File candidate = folder.getAbsoluteFile();
        while (candidate != null && !candidate.isDirectory()) {
            candidate = candidate.getParentFile();
        }
        return candidate;
    }

    /**
     * The path of the parent folder; a path without a parent is returned as it is.
     */
    public String getParent(final File file) {
        final String parent = file.getParent();
        return parent != null ? parent : file.getPath();
    }
}
