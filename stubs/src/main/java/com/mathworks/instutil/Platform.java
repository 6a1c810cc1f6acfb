package com.mathworks.instutil;

import com.google.inject.ImplementedBy;

/**
 * Small working replacement for the install utilities: the operating system and architecture
 * of the running machine.
 */
@ImplementedBy(PlatformImpl.class)
public interface Platform {
    boolean isWindows();

    boolean isMac();

    boolean isLinux();

    String getArchString();

    Arch getArch();

    /**
     * The folder holding the native libraries below the given folder: folder/bin/arch.
     */
    String getNativeLibraryPath(String folder);
}
