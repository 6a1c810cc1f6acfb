package com.mathworks.instutil;

import java.io.File;
import java.util.Locale;

/**
 * Small working replacement for the install utilities: reads the platform from the os.name and
 * os.arch system properties each time it is asked.
 */
public class PlatformImpl implements Platform {

    public boolean isWindows() {
        return osName().startsWith("windows");
    }

    public boolean isMac() {
        return osName().startsWith("mac") || osName().startsWith("darwin");
    }

    public boolean isLinux() {
        return osName().startsWith("linux");
    }

    public String getArchString() {
        return getArch().getString();
    }

    /**
     * A 64-bit os.arch (one containing "64") gives the 64-bit architecture; a Mac is always
     * maci64 and any system that is neither Windows nor a Mac counts as Linux.
     */
    public Arch getArch() {
        final boolean is64Bit = System.getProperty("os.arch", "").contains("64");
        if (isWindows()) {
            return is64Bit ? Arch.WIN64 : Arch.WIN32;
        } else if (isMac()) {
            return Arch.MACI64;
        } else {
            return is64Bit ? Arch.GLNXA64 : Arch.GLNX86;
        }
    }

    public String getNativeLibraryPath(final String folder) {
        return new File(new File(folder, "bin"), getArchString()).getPath();
    }

    private static String osName() {
        return System.getProperty("os.name", "").toLowerCase(Locale.ENGLISH);
    }
}
