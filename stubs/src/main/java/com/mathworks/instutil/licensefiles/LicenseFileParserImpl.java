package com.mathworks.instutil.licensefiles;

/**
 * Small working replacement for the install utilities: recognises the lines of a license file.
 */
public class LicenseFileParserImpl {

    /**
     * True for a SERVER line: the keyword SERVER (any case) followed by at least the server's
     * host name, for example "SERVER myhost 0123456789ab 27000".
     */
    public boolean containsServerLine(final String line) {
        final String[] words = line.trim().split("\\s+");
        return words.length >= 2 && words[0].equalsIgnoreCase("SERVER");
    }
}
