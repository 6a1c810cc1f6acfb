/*
 * Supplies the product table's headers and cells. The column count depends on whether the product
 * model reports any downloadable product. Each source cell asks the download manager for that
 * product's download size, which picks between the download label and the local label. A column
 * index outside the two known ones gives an empty string for both the header and the value.
 */
package com.mathworks.installwizard.model;

import com.mathworks.install.AvailableProduct;
import com.mathworks.installwizard.command.DownloadManager;
import com.mathworks.installwizard.resources.ResourceKeys;
import com.mathworks.wizard.model.ProductModel;
import com.mathworks.wizard.model.ProductTableFormat;

/**
 * The product table: each product's name and version and, when any product has to be downloaded,
 * where it comes from (local, or download with its size in megabytes).
 */
final class AvailableProductTableFormat implements ProductTableFormat<AvailableProduct> {
    private static final int PRODUCT_COLUMN = 0;
    private static final int SOURCE_COLUMN = 1;

    private final ProductModel<AvailableProduct> productModel;
    private final DownloadManager downloadManager;

    AvailableProductTableFormat(final ProductModel<AvailableProduct> productModel,
                                final DownloadManager downloadManager) {
        this.productModel = productModel;
        this.downloadManager = downloadManager;
    }

    public int getColumnCount() {
        // With no downloadable product the count is 1, so only the product column is in range and
        // no source cell is asked for.
        return productModel.isAnyDownloadableProductAvailable() ? 2 : 1;
    }

    public String getColumnName(final int column) {
        switch (column) {
            case PRODUCT_COLUMN:
                return ResourceKeys.PRODUCT_HEADER.getString();
            case SOURCE_COLUMN:
                return ResourceKeys.SOURCE_HEADER.getString();
            default:
                return "";
        }
    }

    public Object getColumnValue(final AvailableProduct product, final int column) {
        switch (column) {
            case PRODUCT_COLUMN:
                return product.getNameAndVersion();
            case SOURCE_COLUMN:
                return getSource(product);
            default:
                return "";
        }
    }

    private String getSource(final AvailableProduct product) {
        // A size of zero or less means there is nothing to fetch, so the product is shown as
        // local.
        final long downloadSize = downloadManager.getDownloadSize(product);
        // Any positive size shows the download label, even a small one: 5,767,168 bytes divided by
        // 1,048,576 gives 5, and every size from 1 to 1,048,575 bytes shows as 0 megabytes.
        if (downloadSize > 0) {
            // Whole megabytes, rounded down as elsewhere in the wizard.
            return ResourceKeys.DOWNLOAD.getString(downloadSize / (1024 * 1024));
        }
        return ResourceKeys.LOCAL.getString();
    }

    /**
     * The same name is given for every column, so an assistive tool hears the product rather than
     * the text of the source cell.
     */
    public String getAccessibleName(final AvailableProduct product, final int column) {
        return product.getNameAndVersion();
    }
}
