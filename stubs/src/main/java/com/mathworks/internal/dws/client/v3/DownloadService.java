package com.mathworks.internal.dws.client.v3;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.mathworks.install.ProductArchive;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.rmi.RemoteException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for the download service's client. It answers from a local folder named by the input
 * property dwsFolder; there is no fixed address. The product archives are the zip files in that
 * folder and in its subfolder named after the architecture, read as those of an installation
 * source ({@link ProductArchive}); the answers give file: URLs to them. Without the setting every
 * request fails.
 */
@Singleton
public final class DownloadService {
    private static final String FOLDER_SETTING = "dwsFolder";

    private final String folderSetting;

    @Inject
    public DownloadService(final Properties properties) {
        this.folderSetting = properties.getProperty(FOLDER_SETTING);
    }

    /**
     * Prepares the client; it fails only when the setting names a folder that is not there.
     */
    public void connect(final String clientString) throws RemoteException {
        if (folderSetting != null) {
            getFolder();
        }
    }

    /**
     * True when the folder holds a product whose number is one of the given ones.
     */
    public boolean checkForUpdates(final BitVer[] bitVers, final String arch) throws RemoteException {
        final List<ProductArchive> archives = readArchives(getFolder(), arch);
        return Arrays.stream(bitVers).anyMatch(bitVer ->
                archives.stream().anyMatch(archive -> archive.getNumber() == bitVer.getProductNumber()));
    }

    /**
     * Everything the folder offers for the architecture. The key and the release do not narrow
     * the answer here: the key was checked before, and the installer keeps only the products the
     * key may update.
     */
    public Updates getUpdates(final String fik, final String release, final String arch) throws RemoteException {
        final File folder = getFolder();
        final Map<String, List<ProductArchive>> byProduct = new LinkedHashMap<>();
        for (final ProductArchive archive : readArchives(folder, arch)) {
            byProduct.computeIfAbsent(archive.getNumber() + "::" + archive.getVersion(), key -> new ArrayList<>())
                    .add(archive);
        }
        final List<SoftwareProduct> products = new ArrayList<>();
        final List<SoftwareProductComponent> components = new ArrayList<>();
        final Map<String, Relationship> relationships = new LinkedHashMap<>();
        for (final List<ProductArchive> archives : byProduct.values()) {
            final ProductArchive product = archives.get(0);
            final List<String> componentIds = new ArrayList<>();
            for (final ProductArchive archive : archives) {
                final File file = archive.getFile();
                final String path = folder.toURI().relativize(file.toURI()).getRawPath();
                components.add(new SoftwareProductComponent(path, path, file.getName(), file.length(),
                                                            new ArrayOfLong(archive.getByteSize()), md5(file)));
                componentIds.add(path);
            }
            final List<String> relationshipIds = new ArrayList<>();
            for (final Integer required : product.getRequiredProducts()) {
                final String id = "requires::" + product.getNumber() + "::" + required;
                relationships.put(id, new Relationship(id, required.toString()));
                relationshipIds.add(id);
            }
            products.add(new SoftwareProduct("product::" + product.getNumber() + "::" + product.getVersion(),
                                             product.getNumber(), product.getName(), product.getVersion(),
                                             new ArrayOfString(componentIds.toArray(new String[0])),
                                             new ArrayOfString(relationshipIds.toArray(new String[0]))));
        }
        return new Updates(products.toArray(new SoftwareProduct[0]),
                           components.toArray(new SoftwareProductComponent[0]),
                           relationships.values().toArray(new Relationship[0]),
                           new Server[]{new Server("file:", folder.toURI().getRawPath())});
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

    private static List<ProductArchive> readArchives(final File folder, final String arch) throws RemoteException {
        final Collection<String> unreadable = new ArrayList<>();
        final List<ProductArchive> archives = ProductArchive.read(new File[]{folder, new File(folder, arch)}, unreadable);
        if (!unreadable.isEmpty()) {
            throw new RemoteException("Cannot read the archives " + String.join(", ", unreadable) + ".");
        }
        return archives;
    }

    private static String md5(final File archive) throws RemoteException {
        try {
            final MessageDigest digest = MessageDigest.getInstance("MD5");
            try (InputStream in = new DigestInputStream(Files.newInputStream(archive.toPath()), digest)) {
                in.transferTo(OutputStream.nullOutputStream());
            }
            return HexFormat.of().formatHex(digest.digest());
        } catch (final IOException | NoSuchAlgorithmException e) {
            throw new RemoteException("Cannot read the archive " + archive + ".", e);
        }
    }
}
