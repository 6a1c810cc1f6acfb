package com.mathworks.instutil;

/**
 * Small working replacement for the install utilities: the architectures the installer knows,
 * each with the folder name used for it (for example "glnxa64").
 */
public enum Arch {
    WIN32("win32"),
    WIN64("win64"),
    MACI64("maci64"),
    GLNX86("glnx86"),
    GLNXA64("glnxa64");

    private final String string;

    Arch(final String string) {
        this.string = string;
    }

    public String getString() {
        return string;
    }
}
