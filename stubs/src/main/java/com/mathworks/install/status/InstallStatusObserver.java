package com.mathworks.install.status;

import java.io.File;

/**
 * Small working replacement of the install engine's progress observer: told of each product,
 * component and file, of the units of work done, of downloads, and of the install phases.
 */
public interface InstallStatusObserver {
    void addProduct(String productName);

    void removeProduct(String productName);

    void addComponent(String componentName);

    void addFile(File file);

    void updateUnits(long unitsPerformed);

    void confirm();

    void reset();

    void updateUnitsRemaining(long unitsRemaining);

    void downloadingProduct(String productName, long completeDownloadSizeInBytes);

    void updateDownloadUnits(String productName, long downloadUnits, long totalDownloadUnits);

    void finishedDownloading(long totalCompressedBytesDownloaded);

    void preInstall();

    void postInstall();

    void finished();
}
