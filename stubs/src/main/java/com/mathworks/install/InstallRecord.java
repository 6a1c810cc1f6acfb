package com.mathworks.install;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Small working replacement of the install engine's record of an installation: the file
 * {@code uninstall/install_record.txt} in the installation folder, written by install after each
 * product and read by the uninstaller; it is deleted when its last product is uninstalled.
 * <p>
 * UTF-8 text, one item a line, fields separated by a tab:
 * <pre>
 * product  NUMBER  VERSION  CONTROLLING (true/false)  REQUIRED NUMBERS (comma separated)  ARCH  NAME
 * file     PATH (relative to the installation folder, / separated)
 * </pre>
 * Each {@code file} line belongs to the {@code product} line above it. Empty lines and lines
 * starting with {@code #} are ignored.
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
     * Writes the products with their files; with no products the record and its folder, if left
     * empty, are deleted.
     */
    static void write(final File folder, final List<LocalProduct> products) throws IOException {
        final Path recordFile = new File(folder, PATH).toPath();
        if (products.isEmpty()) {
            Files.deleteIfExists(recordFile);
            final File recordFolder = recordFile.getParent().toFile();
            final String[] left = recordFolder.list();
            if (left != null && left.length == 0) {
                Files.delete(recordFolder.toPath());
            }
            return;
        }
        final List<String> lines = new ArrayList<>();
        lines.add("# Products installed in this folder and their files; read by the uninstaller.");
        for (final LocalProduct product : products) {
            final List<String> required = new ArrayList<>();
            for (final Integer number : product.getRequiredProducts()) {
                required.add(number.toString());
            }
            lines.add(PRODUCT + product.getProductNumber() + '\t' + product.getVersion() + '\t'
                    + product.isControlling() + '\t' + String.join(",", required) + '\t'
                    + product.getArchitecture() + '\t' + product.getName());
            for (final String file : product.getFiles()) {
                lines.add(FILE + file);
            }
        }
        Files.createDirectories(recordFile.getParent());
        Files.write(recordFile, lines, StandardCharsets.UTF_8);
    }

    /**
     * A record entry for a product installed from archives, with its files and those recorded for
     * an earlier install of the same product number, which it replaces.
     */
    static void put(final List<LocalProduct> products, final LocalProduct installed, final String architecture,
                    final Iterable<String> files) {
        final LocalProduct entry = new LocalProduct(installed.getProductNumber(), installed.getName(),
                installed.getVersion(), installed.isControlling(), new LinkedHashSet<>(installed.getRequiredProducts()),
                architecture);
        for (final LocalProduct earlier : new ArrayList<>(products)) {
            if (earlier.getProductNumber() == installed.getProductNumber()) {
                entry.getFiles().addAll(earlier.getFiles());
                products.remove(earlier);
            }
        }
        for (final String file : files) {
            entry.getFiles().add(file);
        }
        products.add(entry);
    }
}
