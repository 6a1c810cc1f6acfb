package com.mathworks.instutil.logging;

import com.google.inject.Singleton;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Small working replacement for the install utilities: the program's log. Messages go to
 * stderr and to a new log file in the temp folder; debug messages go only to the file.
 */
@Singleton
public class AppLogger {
    private final File logFile;
    private final PrintWriter writer;

    public AppLogger() {
        try {
            logFile = Files.createTempFile("installwizard_", ".log").toFile();
            writer = new PrintWriter(Files.newBufferedWriter(logFile.toPath(), StandardCharsets.UTF_8), true);
        } catch (final IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public synchronized void logMsg(final String message) {
        System.err.println(message);
        writer.println(message);
    }

    public synchronized void debugMsg(final String message) {
        writer.println(message);
    }

    /**
     * The absolute path of the log file.
     */
    public String getPath() {
        return logFile.getAbsolutePath();
    }
}
