package com.mathworks.internal.dws.client.v3;

/**
 * Stand-in for the download service's answer to an update request: the products, their
 * components and relationships, and the servers to download the components from.
 */
public final class Updates {
    private final SoftwareProduct[] products;
    private final SoftwareProductComponent[] components;
    private final Relationship[] relationships;
    private final Server[] servers;

    public Updates(final SoftwareProduct[] products, final SoftwareProductComponent[] components,
                   final Relationship[] relationships, final Server[] servers) {
        this.products = products;
        this.components = components;
        this.relationships = relationships;
        this.servers = servers;
    }

    public SoftwareProduct[] getProducts() {
        return products;
    }

    public SoftwareProductComponent[] getComponents() {
        return components;
    }

    public Relationship[] getRelationships() {
        return relationships;
    }

    public Server[] getServers() {
        return servers;
    }
}
