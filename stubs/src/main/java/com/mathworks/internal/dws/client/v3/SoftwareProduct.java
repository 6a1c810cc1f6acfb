package com.mathworks.internal.dws.client.v3;

/**
 * Stand-in for a downloadable product: its number, name and version, the ids of its components and
 * of its relationships. The unique id has the form "product::BASECODE::version".
 */
public final class SoftwareProduct {
    private final String uniqueId;
    private final int productNumber;
    private final String legalName;
    private final String versionNumber;
    private final ArrayOfString componentIds;
    private final ArrayOfString relationshipIds;

    public SoftwareProduct(final String uniqueId, final int productNumber, final String legalName,
                           final String versionNumber, final ArrayOfString componentIds,
                           final ArrayOfString relationshipIds) {
        this.uniqueId = uniqueId;
        this.productNumber = productNumber;
        this.legalName = legalName;
        this.versionNumber = versionNumber;
        this.componentIds = componentIds;
        this.relationshipIds = relationshipIds;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public int getProductNumber() {
        return productNumber;
    }

    public String getLegalName() {
        return legalName;
    }

    public String getVersionNumber() {
        return versionNumber;
    }

    public ArrayOfString getComponentIds() {
        return componentIds;
    }

    public ArrayOfString getRelationshipIds() {
        return relationshipIds;
    }
}
