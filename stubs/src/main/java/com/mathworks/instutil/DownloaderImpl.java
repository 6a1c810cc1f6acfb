package com.mathworks.instutil;

import com.mathworks.webproxy.ProxyConfiguration;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

/**
 * Small working replacement for the install utilities: downloads through URLConnection (file:
 * and http: URLs). The proxy configuration is not used; connections follow the JVM's own proxy
 * settings.
 */
public class DownloaderImpl implements Downloader {
    private static final int BUFFER_SIZE = 8192;

    private final URLConnectionFactory urlConnectionFactory;
    private final FolderUtils folderUtils;

    public DownloaderImpl(final URLConnectionFactory urlConnectionFactory, final FolderUtils folderUtils) {
        this.urlConnectionFactory = urlConnectionFactory;
        this.folderUtils = folderUtils;
    }

    /**
     * A file whose MD5 checksum does not match is deleted and reported as an IOException.
     */
    public long download(final ProxyConfiguration proxyConfiguration, final URL url, final File destination,
                         final String md5, final IOObserver observer) throws IOException, InterruptedException {
        final MessageDigest digest = md5Digest();
        long total = 0;
        try (InputStream in = urlConnectionFactory.createURLConnection(url).getInputStream()) {
            Files.createDirectories(Paths.get(folderUtils.getParent(destination.getAbsoluteFile())));
            try (OutputStream out = Files.newOutputStream(destination.toPath())) {
                final byte[] buffer = new byte[BUFFER_SIZE];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    digest.update(buffer, 0, count);
                    total += count;
                    observer.updateBytes(count);
                }
            }
        }
        if (md5 != null && !md5.trim().isEmpty()) {
            final String actual = HexFormat.of().formatHex(digest.digest());
            if (!actual.equalsIgnoreCase(md5.trim())) {
                Files.deleteIfExists(destination.toPath());
                throw new IOException("MD5 checksum of " + url + " is " + actual + ", expected " + md5.trim());
            }
        }
        return total;
    }

    private static MessageDigest md5Digest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (final NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
