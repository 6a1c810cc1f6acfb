package com.mathworks.install;

import com.google.inject.Inject;
import com.mathworks.instutil.Platform;

import java.io.File;

/**
 * Small working replacement of the install engine's default folder: the configuration's default
 * installation folder inside the platform's folder for applications (/usr/local on Linux,
 * /Applications on a Mac, the Program Files folder on Windows).
 */
public class DefaultDirectoryProvider {
    private final Platform platform;

    @Inject
    public DefaultDirectoryProvider(final Platform platform) {
        this.platform = platform;
    }

    public String getDefaultDirectory(final InstallConfiguration config) {
        return new File(getApplicationsFolder(), config.getDefaultInstallationDirectory(platform)).getPath();
    }

    private String getApplicationsFolder() {
        if (platform.isWindows()) {
            final String programFiles = System.getenv("ProgramFiles");
            return programFiles != null ? programFiles : "C:\\Program Files";
        }
        return platform.isMac() ? "/Applications" : "/usr/local";
    }
}
