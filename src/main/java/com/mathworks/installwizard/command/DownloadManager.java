package com.mathworks.installwizard.command;

import com.mathworks.install.AvailableProduct;
import com.mathworks.install.Product;
import com.mathworks.instutil.IOObserver;
import com.mathworks.internal.dws.client.v3.Relationship;
import com.mathworks.internal.dws.client.v3.Server;
import com.mathworks.internal.dws.client.v3.SoftwareProduct;
import com.mathworks.internal.dws.client.v3.SoftwareProductComponent;

import java.io.File;
import java.io.IOException;

/**
 * Knows the products that can be downloaded for an install, their sizes and dependencies, and
 * downloads their archives into the install folder.
 */
public interface DownloadManager {
    void configure(SoftwareProduct[] products, SoftwareProductComponent[] components, Relationship[] relationships,
                   Server[] servers);

    AvailableProduct[] createDownloadableProducts();

    long getDownloadSize(Product product);

    long getUncompressedByteSize(AvailableProduct product);

    /**
     * Counts only the products that will be installed.
     */
    long getBytesToBeDownloaded(AvailableProduct... products);

    /**
     * Counts every product given.
     */
    long getBytesToBeDownloaded(Product[] products);

    /**
     * The archives go into a folder inside the given install folder.
     */
    File getArchivesFolder(File installFolder);

    boolean couldNotConnect();

    void notifyCouldNotConnect();

    long getBytesDownloaded();

    Product[] getDependencies(Product product);

    /**
     * Can throw InterruptedException, so a download can be stopped part way.
     */
    void download(Product product, File installFolder, IOObserver observer) throws IOException, InterruptedException;
}
