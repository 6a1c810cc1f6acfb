package com.mathworks.install.status;

import java.io.File;

/**
 * Small working replacement of the install engine's observer adapter: every callback does nothing,
 * so subclasses override only what they need.
 */
public class InstallStatusObserverAdapter implements InstallStatusObserver {
    public void addProduct(final String productName) {
    }

    public void removeProduct(final String productName) {
    }

    public void addComponent(final String componentName) {
    }

    public void addFile(final File file) {
    }

    public void updateUnits(final long unitsPerformed) {
    }

    public void confirm() {
    }

    public void reset() {
    }

    public void updateUnitsRemaining(final long unitsRemaining) {
    }

    public void downloadingProduct(final String productName, final long completeDownloadSizeInBytes) {
    }

    public void updateDownloadUnits(final String productName, final long downloadUnits, final long totalDownloadUnits) {
    }

    public void finishedDownloading(final long totalCompressedBytesDownloaded) {
    }

    public void preInstall() {
    }

    public void postInstall() {
    }

    public void finished() {
    }
}
