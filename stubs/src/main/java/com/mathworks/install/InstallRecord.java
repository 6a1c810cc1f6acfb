package com.mathworks.install;

import com.mathworks.install.resources.InstallResourceKeys;
import com.mathworks.instutil.IO;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Small working replacement of the install engine's record of an installation: the UTF-8 file
 * uninstall/install_record.txt in the installation folder, written by install after each product,
 * read by the uninstaller, deleted with its last product. Tab-separated lines
 * "product NUMBER VERSION CONTROLLING REQUIRED(comma separated) ARCH NAME", each followed by the
 * "file PATH" lines of its files (relative, / separated); empty lines and # lines are ignored.
 */
final class InstallRecord {
    private static final String PATH = "uninstall/install_record.txt";
    private static final String PRODUCT = "product\t";
    private static final String FILE = "file\t";

    private InstallRecord() {
    }

    /**
     * The products recorded in the folder; none when it has no record.
     */
    static List<LocalProduct> read(final File folder) throws IOException {
        final List<LocalProduct> products = new ArrayList<>();
        final File recordFile = new File(folder, PATH);
        if (!recordFile.isFile()) {
            return products;
        }
        LocalProduct current = null;
        int lineNumber = 0;
        for (final String line : Files.readAllLines(recordFile.toPath(), StandardCharsets.UTF_8)) {
            lineNumber++;
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            final String[] fields = line.split("\t", 7);
            try {
                if (line.startsWith(FILE) && current != null) {
                    current.getFiles().add(line.substring(FILE.length()));
                } else if (line.startsWith(PRODUCT) && fields.length == 7) {
                    current = new LocalProduct(Integer.parseInt(fields[1]), fields[6], fields[2],
                            Boolean.parseBoolean(fields[3]), LocalProduct.parseNumbers(fields[4]), fields[5]);
                    products.add(current);
                } else {
                    throw new IOException("line " + lineNumber + " of " + recordFile + " is no record line");
                }
            } catch (final NumberFormatException e) {
                throw new IOException("line " + lineNumber + " of " + recordFile + " holds a bad number", e);
            }
        }
        return products;
    }

    /**
     * As read, failing with the message to show when the record cannot be read.
     */
    static List<LocalProduct> readReadable(final File folder) throws InvalidInstallationFolderException {
        try {
            return read(folder);
        } catch (final IOException e) {
            throw new InvalidInstallationFolderException(
                    InstallResourceKeys.UNREADABLE_RECORD.getString(folder.getAbsolutePath(), e.getMessage()));
        }
    }

    /**
     * Writes the products with their files; with no products the record and its folder, if left
     * empty, are deleted.
     */
    static void write(final File folder, final List<LocalProduct> products) throws IOException {
        final Path recordFile = new File(folder, PATH).toPath();
        if (products.isEmpty()) {
            new IO().recursivelyDeleteFileAndParents(recordFile.toFile(), folder);
            return;
        }
        final List<String> lines = new ArrayList<>();
        lines.add("# Products installed in this folder and their files; read by the uninstaller.");
        for (final LocalProduct product : products) {
            lines.add(PRODUCT + product.getProductNumber() + '\t' + product.getVersion() + '\t'
                    + product.isControlling() + '\t'
                    + product.getRequiredProducts().stream().map(String::valueOf).collect(Collectors.joining(","))
                    + '\t' + product.getArchitecture() + '\t' + product.getName());
            for (final String file : product.getFiles()) {
                lines.add(FILE + file);
            }
        }
        Files.createDirectories(recordFile.getParent());
        Files.write(recordFile, lines, StandardCharsets.UTF_8);
    }

    /**
     * Records a product installed from archives with its files and those recorded for an earlier
     * install of the same product number, whose entry it replaces.
     */
    static void put(final List<LocalProduct> products, final LocalProduct installed, final Collection<String> files) {
        final LocalProduct entry = new LocalProduct(installed.getProductNumber(), installed.getName(),
                installed.getVersion(), installed.isControlling(), installed.getRequiredProducts(),
                installed.getArchitecture());
        for (final LocalProduct earlier : products) {
            if (earlier.getProductNumber() == installed.getProductNumber()) {
                entry.getFiles().addAll(earlier.getFiles());
            }
        }
        products.removeIf(earlier -> earlier.getProductNumber() == installed.getProductNumber());
        entry.getFiles().addAll(files);
        products.add(entry);
    }
}
