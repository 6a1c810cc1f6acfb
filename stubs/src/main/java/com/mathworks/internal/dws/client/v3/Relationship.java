package com.mathworks.internal.dws.client.v3;

/**
 * Stand-in for a download service relationship: the product it belongs to requires the product
 * whose base code it names.
 */
public final class Relationship {
    private final String uniqueId;
    private final String relatedSoftwareProduct;

    public Relationship(final String uniqueId, final String relatedSoftwareProduct) {
        this.uniqueId = uniqueId;
        this.relatedSoftwareProduct = relatedSoftwareProduct;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public String getRelatedSoftwareProduct() {
        return relatedSoftwareProduct;
    }
}
