package com.mathworks.install;

import com.mathworks.install.status.InstallStatusObserver;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Small working replacement of the install engine's product archive: one zip file of an
 * installation source, a component of one product.
 * <p>
 * The zip's entry {@code product.properties} (UTF-8, java.util.Properties syntax) names the
 * product:
 * <pre>
 * name=Quarry Base          the product's name (required)
 * number=1                  its product number, a whole number (required)
 * version=1.0               its version, dotted numbers (required)
 * controlling=true          whether it is a controlling product (optional, default false)
 * requires=1,7              the product numbers it requires, comma separated (optional, default none)
 * </pre>
 * Every other entry that is not a folder is a file to install, at the same path relative to the
 * installation folder; files under {@code bin/} are made executable. Several zips with the same
 * number and version are components of one product; the first one read gives the name, the
 * controlling flag and the requirements. A zip without {@code product.properties} is no product
 * archive.
 */
final class ProductArchive {
    static final String PRODUCT_PROPERTIES = "product.properties";
    private static final String BIN = "bin/";

    private final File file;
    private final int number;
    private final String name;
    private final String version;
    private final boolean controlling;
    private final Set<Integer> requiredProducts;
    private final long byteSize;

    private ProductArchive(final File file, final int number, final String name, final String version,
                           final boolean controlling, final Set<Integer> requiredProducts, final long byteSize) {
        this.file = file;
        this.number = number;
        this.name = name;
        this.version = version;
        this.controlling = controlling;
        this.requiredProducts = requiredProducts;
        this.byteSize = byteSize;
    }

    /**
     * Returns null for a zip without {@code product.properties}.
     */
    static ProductArchive read(final File file) throws IOException {
        try (ZipFile zip = new ZipFile(file)) {
            final ZipEntry propertiesEntry = zip.getEntry(PRODUCT_PROPERTIES);
            if (propertiesEntry == null) {
                return null;
            }
            final Properties properties = new Properties();
            try (InputStream in = zip.getInputStream(propertiesEntry)) {
                properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
            long byteSize = 0;
            for (final Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements(); ) {
                final ZipEntry entry = entries.nextElement();
                if (isFileToInstall(entry)) {
                    byteSize += Math.max(0, entry.getSize());
                }
            }
            try {
                return new ProductArchive(file,
                        Integer.parseInt(getRequired(properties, "number").trim()),
                        getRequired(properties, "name").trim(),
                        getRequired(properties, "version").trim(),
                        Boolean.parseBoolean(properties.getProperty("controlling", "false").trim()),
                        LocalProduct.parseNumbers(properties.getProperty("requires", "")),
                        byteSize);
            } catch (final NumberFormatException e) {
                throw new IOException(PRODUCT_PROPERTIES + " holds a product number that is not a whole number: "
                        + e.getMessage(), e);
            }
        }
    }

    private static String getRequired(final Properties properties, final String key) throws IOException {
        final String value = properties.getProperty(key);
        if (value == null || value.trim().isEmpty()) {
            throw new IOException(PRODUCT_PROPERTIES + " has no " + key);
        }
        return value;
    }

    private static boolean isFileToInstall(final ZipEntry entry) {
        return !entry.isDirectory() && !PRODUCT_PROPERTIES.equals(entry.getName());
    }

    /**
     * Writes the archive's files into the folder, telling the observers of each file and its
     * bytes, and adds their relative paths to installedFiles.
     */
    void extract(final File folder, final InstallFlowControlHandler handler, final InstallStatusObserver[] observers,
                 final Collection<String> installedFiles) throws IOException, InterruptedException {
        final Path root = folder.toPath().toAbsolutePath().normalize();
        try (ZipFile zip = new ZipFile(file)) {
            for (final Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements(); ) {
                final ZipEntry entry = entries.nextElement();
                if (!isFileToInstall(entry)) {
                    continue;
                }
                handler.checkTaskState();
                final Path target = root.resolve(entry.getName()).normalize();
                if (!target.startsWith(root) || target.equals(root)) {
                    throw new IOException(file.getName() + " holds an entry outside the installation folder: "
                            + entry.getName());
                }
                Files.createDirectories(target.getParent());
                final long bytes;
                try (InputStream in = zip.getInputStream(entry)) {
                    bytes = Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
                }
                if (entry.getTime() != -1) {
                    target.toFile().setLastModified(entry.getTime());
                }
                if (entry.getName().startsWith(BIN)) {
                    target.toFile().setExecutable(true, false);
                }
                installedFiles.add(root.relativize(target).toString().replace(File.separatorChar, '/'));
                for (final InstallStatusObserver observer : observers) {
                    observer.addFile(target.toFile());
                    observer.updateUnits(bytes);
                }
            }
        }
    }

    File getFile() {
        return file;
    }

    int getNumber() {
        return number;
    }

    String getName() {
        return name;
    }

    String getVersion() {
        return version;
    }

    boolean isControlling() {
        return controlling;
    }

    Set<Integer> getRequiredProducts() {
        return requiredProducts;
    }

    /**
     * The bytes of the files to install.
     */
    long getByteSize() {
        return byteSize;
    }
}
