package com.mathworks.internal.dws.client.v3;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.rmi.RemoteException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Stand-in for the download service's client. It answers from a local folder named by the setting
 * dwsFolder (an input property, else a system property); there is no fixed address. The product
 * archives are the zip files in that folder and in its subfolder named after the architecture,
 * each with an entry product.properties naming its product (name, number, version, requires: the
 * required product numbers, comma separated), as in an installation source's archives folder; a
 * zip without it is passed over. Several zip files of one product and version are its components. The answers
 * give file: URLs to those zip files. Without the setting every request fails.
 */
@Singleton
public final class DownloadService {
    /**
     * The setting that names the download folder.
     */
    public static final String FOLDER_SETTING = "dwsFolder";

    private static final String PRODUCT_ENTRY = "product.properties";
    private static final String NAME = "name";
    private static final String NUMBER = "number";
    private static final String VERSION = "version";
    private static final String REQUIRES = "requires";
    private static final String TRANSPORT = "file:";
    private static final String ZIP = ".zip";

    private final String folderSetting;

    @Inject
    public DownloadService(final Properties properties) {
        this.folderSetting = properties.getProperty(FOLDER_SETTING, System.getProperty(FOLDER_SETTING));
    }

    /**
     * Prepares the client; it fails only when the setting names a folder that is not there.
     */
    public void connect(final String clientString) throws RemoteException {
        if (folderSetting != null && !new File(folderSetting).isDirectory()) {
            throw new RemoteException("The download folder " + folderSetting + " does not exist.");
        }
    }

    /**
     * True when the folder holds a product whose number is one of the given ones.
     */
    public boolean checkForUpdates(final BitVer[] bitVers, final String arch) throws RemoteException {
        final Set<Integer> wanted = new LinkedHashSet<>();
        for (final BitVer bitVer : bitVers) {
            wanted.add(bitVer.getProductNumber());
        }
        for (final ProductEntry product : readProducts(arch)) {
            if (wanted.contains(product.number)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Everything the folder offers for the architecture. The key and the release do not narrow
     * the answer here: the key was checked before, and the installer keeps only the products the
     * key may update.
     */
    public Updates getUpdates(final String fik, final String release, final String arch) throws RemoteException {
        final File folder = getFolder();
        final List<SoftwareProduct> products = new ArrayList<>();
        final List<SoftwareProductComponent> components = new ArrayList<>();
        final Map<String, Relationship> relationships = new LinkedHashMap<>();
        for (final ProductEntry product : readProducts(arch)) {
            final List<String> componentIds = new ArrayList<>();
            for (final File archive : product.archives) {
                final String path = folder.toURI().relativize(archive.toURI()).getRawPath();
                components.add(new SoftwareProductComponent(path, path, archive.getName(), archive.length(),
                                                            new ArrayOfLong(unpackedSize(archive)), md5(archive)));
                componentIds.add(path);
            }
            final List<String> relationshipIds = new ArrayList<>();
            for (final String required : product.requires) {
                final String id = "requires::" + product.number + "::" + required;
                relationships.put(id, new Relationship(id, required));
                relationshipIds.add(id);
            }
            products.add(new SoftwareProduct("product::" + product.number + "::" + product.version, product.number,
                                             product.name, product.version,
                                             new ArrayOfString(componentIds.toArray(new String[0])),
                                             new ArrayOfString(relationshipIds.toArray(new String[0]))));
        }
        return new Updates(products.toArray(new SoftwareProduct[0]),
                           components.toArray(new SoftwareProductComponent[0]),
                           relationships.values().toArray(new Relationship[0]),
                           new Server[]{new Server(TRANSPORT, folder.toURI().getRawPath())});
    }

    private File getFolder() throws RemoteException {
        if (folderSetting == null) {
            throw new RemoteException("No download folder is set (the setting " + FOLDER_SETTING + ").");
        }
        final File folder = new File(folderSetting).getAbsoluteFile();
        if (!folder.isDirectory()) {
            throw new RemoteException("The download folder " + folder + " does not exist.");
        }
        return folder;
    }

    /**
     * The products of the zip files in the folder and its architecture subfolder, one per product
     * number and version, in file name order.
     */
    private Collection<ProductEntry> readProducts(final String arch) throws RemoteException {
        final File folder = getFolder();
        final Map<String, ProductEntry> products = new LinkedHashMap<>();
        for (final File archive : listArchives(folder, new File(folder, arch))) {
            final Properties description = readDescription(archive);
            if (description == null) {
                continue;
            }
            final String number = description.getProperty(NUMBER, "").trim();
            final String version = description.getProperty(VERSION, "").trim();
            ProductEntry product = products.get(number + "::" + version);
            if (product == null) {
                try {
                    product = new ProductEntry(Integer.parseInt(number), description.getProperty(NAME, "").trim(),
                                               version, description.getProperty(REQUIRES, ""));
                } catch (final NumberFormatException e) {
                    throw new RemoteException("The archive " + archive + " names no product number.", e);
                }
                products.put(number + "::" + version, product);
            }
            product.archives.add(archive);
        }
        return products.values();
    }

    private static List<File> listArchives(final File... folders) {
        final List<File> archives = new ArrayList<>();
        for (final File folder : folders) {
            final File[] files = folder.listFiles((dir, name) -> name.toLowerCase().endsWith(ZIP));
            if (files != null) {
                Arrays.sort(files);
                for (final File file : files) {
                    if (file.isFile()) {
                        archives.add(file);
                    }
                }
            }
        }
        return archives;
    }

    /**
     * Returns null for a zip without product.properties, which is no product archive.
     */
    private static Properties readDescription(final File archive) throws RemoteException {
        try (ZipFile zip = new ZipFile(archive)) {
            final ZipEntry entry = zip.getEntry(PRODUCT_ENTRY);
            if (entry == null) {
                return null;
            }
            final Properties description = new Properties();
            try (Reader in = new InputStreamReader(zip.getInputStream(entry), StandardCharsets.UTF_8)) {
                description.load(in);
            }
            return description;
        } catch (final IOException e) {
            throw new RemoteException("Cannot read the archive " + archive + ".", e);
        }
    }

    /**
     * The bytes of the files that the archive installs.
     */
    private static long unpackedSize(final File archive) throws RemoteException {
        long size = 0;
        try (ZipFile zip = new ZipFile(archive)) {
            final Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                final ZipEntry entry = entries.nextElement();
                if (!entry.isDirectory() && !PRODUCT_ENTRY.equals(entry.getName())) {
                    size += Math.max(0, entry.getSize());
                }
            }
        } catch (final IOException e) {
            throw new RemoteException("Cannot read the archive " + archive + ".", e);
        }
        return size;
    }

    private static String md5(final File archive) throws RemoteException {
        try (InputStream in = Files.newInputStream(archive.toPath())) {
            final MessageDigest digest = MessageDigest.getInstance("MD5");
            final byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                digest.update(buffer, 0, count);
            }
            return HexFormat.of().formatHex(digest.digest());
        } catch (final IOException | NoSuchAlgorithmException e) {
            throw new RemoteException("Cannot read the archive " + archive + ".", e);
        }
    }

    /**
     * One product of the folder and the zip files that hold it.
     */
    private static final class ProductEntry {
        private final int number;
        private final String name;
        private final String version;
        private final List<String> requires = new ArrayList<>();
        private final List<File> archives = new ArrayList<>();

        ProductEntry(final int number, final String name, final String version, final String requires) {
            this.number = number;
            this.name = name;
            this.version = version;
            for (final String required : requires.split(",")) {
                if (!required.trim().isEmpty()) {
                    this.requires.add(required.trim());
                }
            }
        }
    }
}
