/*
 * Collects, as the install runs, the component each extracted file belongs to, and on finish
 * writes every file path claimed more than once to a new temp text file. addComponent sets the
 * current component, and each later addFile is recorded under it, so the component must be set
 * before its files arrive.
 */
package com.mathworks.installwizard;

import com.mathworks.install.status.InstallStatusObserverAdapter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;

/**
 * An install observer used to record file entries and components, as the install is performed.
 */
public final class ArchiveExaminer extends InstallStatusObserverAdapter {

    /**
     * Maps each file path, relative to the destination folder, to the components that wrote it in
     * arrival order; the same component adding a path twice also counts twice.
     */
    private Map<String, List<String>> fileMap = new HashMap<String, List<String>>();
    private String currentComponent;
    private File destinationFolder;



    /**
     * Create observer that writes to a temp file of this type called mw_duplicate_component_entries*.txt
     * @param destinationFolder destination folder used to resolve destination file paths to relative Paths.
     */
    public ArchiveExaminer(final File destinationFolder) {
        this.destinationFolder = destinationFolder;
    }



    public void addComponent(final String name) {
        currentComponent = name;
    }

    public void addFile(final File file) {
        // Every occurrence of the destination path text is removed from the absolute path, so
        // destination /d and file /d/bin/x give /bin/x.
        final String shortFileName = file.getAbsolutePath().replace(destinationFolder.getAbsolutePath(), "");
        if (fileMap.containsKey(shortFileName)) {
            fileMap.get(shortFileName).add(currentComponent);
        } else {
            final List<String> value = new ArrayList<String>();
            value.add(currentComponent);
            fileMap.put(shortFileName, value);
        }
    }


    /**
     * IO errors are printed and not rethrown, and the writer is closed in every case.
     */
    public void finished() {
        Writer writer = null;
        try {
            final File tempFile = File.createTempFile("mw_duplicate_component_entries", ".txt");
            writer = new FileWriter(tempFile);
            writer.write(getStringToWrite());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(writer);
        }
    }

    private String getStringToWrite() {
        final StringBuilder rv = new StringBuilder();
        for (String key : fileMap.keySet()) {
            appendElementForKey(rv, key);
        }
        return rv.toString();
    }

    /**
     * Only paths with more than one component are written: the path followed by a colon, then one
     * tab-indented line per component with .zip removed. Paths appear in HashMap iteration order.
     */
    private void appendElementForKey(StringBuilder rv, String key) {
        final List<String> components = fileMap.get(key);
        if (components.size() > 1) {
            appendFileElement(rv, key);
            appendComponents(rv, components);
        }
    }

    private static void appendComponents(final StringBuilder rv, final List<String> components) {
        appendComponent(rv, components.get(0));
        for (int i = 1; i < components.size(); i++) {
            appendComponent(rv, components.get(i));
        }
    }

    private static void appendFileElement(final StringBuilder rv, final String key) {
        rv.append(key).append(':').append(System.getProperty("line.separator"));
    }

    private static StringBuilder appendComponent(final StringBuilder rv, final String component) {
        //strip off the ".zip" from the component name.
        return rv.append('\t').append(component.replace(".zip", "")).append(System.getProperty("line.separator"));
    }
}
