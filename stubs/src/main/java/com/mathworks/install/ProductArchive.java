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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Small working replacement of the install engine's product archive: one zip file of an
 * installation source, a component of one product. Its entry product.properties (UTF-8) names the
 * product: name, number, version (required), controlling (true/false, default false) and requires
 * (product numbers, comma separated, default none). Every other entry that is not a folder is a
 * file to install at the same path under the installation folder; files under bin/ are made
 * executable. Zips with the same number and version are components of one product; a zip without
 * product.properties is no product archive.
 */
public final class ProductArchive {
    private static final String PRODUCT_PROPERTIES = "product.properties";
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
     * The product archives among the zip files of the folders, each once, in name order within
     * each folder; the archives that cannot be read are added, with the reason, to unreadable.
     */
    public static List<ProductArchive> read(final File[] folders, final Collection<String> unreadable) {
        final List<ProductArchive> read = new ArrayList<>();
        final Set<File> seen = new HashSet<>();
        for (final File folder : folders) {
            final File[] zips = folder.listFiles((dir, name) -> name.toLowerCase(Locale.ROOT).endsWith(".zip"));
            if (zips == null) {
                continue;
            }
            Arrays.sort(zips);
            for (final File zip : zips) {
                if (zip.isFile() && seen.add(zip.toPath().toAbsolutePath().normalize().toFile())) {
                    try {
                        final ProductArchive archive = read(zip);
                        if (archive != null) {
                            read.add(archive);
                        }
                    } catch (final IOException e) {
                        unreadable.add(zip.getName() + " (" + e.getMessage() + ")");
                    }
                }
            }
        }
        return read;
    }

    /**
     * Returns null for a zip without product.properties.
     */
    private static ProductArchive read(final File file) throws IOException {
        try (ZipFile zip = new ZipFile(file)) {
            final ZipEntry propertiesEntry = zip.getEntry(PRODUCT_PROPERTIES);
            if (propertiesEntry == null) {
                return null;
            }
            final Properties properties = new Properties();
            try (InputStream in = zip.getInputStream(propertiesEntry)) {
                properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
            final long byteSize = zip.stream().filter(ProductArchive::isFileToInstall)
                    .mapToLong(entry -> Math.max(0, entry.getSize())).sum();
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
            for (final ZipEntry entry : Collections.list(zip.entries())) {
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

    public File getFile() {
        return file;
    }

    public int getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public boolean isControlling() {
        return controlling;
    }

    public Set<Integer> getRequiredProducts() {
        return requiredProducts;
    }

    /**
     * The bytes of the files to install.
     */
    public long getByteSize() {
        return byteSize;
    }
}
