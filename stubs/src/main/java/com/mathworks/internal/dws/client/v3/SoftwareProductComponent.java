package com.mathworks.internal.dws.client.v3;

/**
 * Stand-in for a downloadable component: one archive file, where it lies on the server, its sizes
 * and its MD5 checksum.
 */
public final class SoftwareProductComponent {
    private final String uniqueId;
    private final String componentPath;
    private final String fileName;
    private final long size;
    private final ArrayOfLong sizeOnDisk;
    private final String md5CheckSum;

    public SoftwareProductComponent(final String uniqueId, final String componentPath, final String fileName,
                                    final long size, final ArrayOfLong sizeOnDisk, final String md5CheckSum) {
        this.uniqueId = uniqueId;
        this.componentPath = componentPath;
        this.fileName = fileName;
        this.size = size;
        this.sizeOnDisk = sizeOnDisk;
        this.md5CheckSum = md5CheckSum;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public String getComponentPath() {
        return componentPath;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * The size of the archive to download, in bytes.
     */
    public long getSize() {
        return size;
    }

    /**
     * The sizes of the unpacked contents, in bytes; the first is the whole.
     */
    public ArrayOfLong getSizeOnDisk() {
        return sizeOnDisk;
    }

    public String getMd5CheckSum() {
        return md5CheckSum;
    }
}
